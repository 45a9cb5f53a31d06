package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * A picture the user chose, with the file it is uploaded from.
 */
public class ImageLibraryItem {

	private final Bitmap bitmap;
	private final String filePath;

	public ImageLibraryItem(Bitmap bitmap, String filePath, int rotation) {
		this.bitmap = bitmap;
		this.filePath = filePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getFilePath() {
		return filePath;
	}
}
