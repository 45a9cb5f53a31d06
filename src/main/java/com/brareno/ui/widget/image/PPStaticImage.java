package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * An image that is already there: getIcon returns it and never calls back.
 */
public class PPStaticImage implements PPImage {
	private final BitmapDrawable icon;

	public PPStaticImage(BitmapDrawable icon) {
		this.icon = icon;
	}

	@Override
	public BitmapDrawable getIcon(PPImageCallback callback) {
		return icon;
	}
}
