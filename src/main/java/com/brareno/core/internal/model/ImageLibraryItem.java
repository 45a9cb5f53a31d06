package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * A picture the user chose, with the file it is uploaded from and the rotation read from it.
 */
public class ImageLibraryItem {

	private final Bitmap bitmap;
	private final String filePath;
	private final int rotation;

	public ImageLibraryItem(Bitmap bitmap, String filePath, int rotation) {
		this.bitmap = bitmap;
		this.filePath = filePath;
		this.rotation = rotation;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getFilePath() {
		return filePath;
	}
}
