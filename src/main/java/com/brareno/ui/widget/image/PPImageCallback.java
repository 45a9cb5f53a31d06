/*
 * Receives the final drawable once a PPImage has finished loading it.
 */
package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

public interface PPImageCallback {
	void onImageLoaded(BitmapDrawable content);
}
