package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * An image that may still be loading. getIcon returns a drawable to show at once, never null, and
 * may hand the final one to the callback later.
 */
public interface PPImage {
	BitmapDrawable getIcon(PPImageCallback callback);
}
