/*
 * Empty ImageCallback; subclasses override only the events they need, and other events are
 * ignored.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * ImageCallback whose methods do nothing.
 */
public class ImageCallbackAdapter implements ImageCallback {

	@Override
	public void onPrepare() {
	}

	@Override
	public void onLoad(Bitmap bitmap) {
	}

	@Override
	public void onError(Throwable e) {
	}
}
