package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * Receives an image fetched by ImageGetter, on PPCore's handler thread.
 */
public interface ImageCallback {

	void onPrepare();

	void onLoad(Bitmap bitmap);

	void onError(Throwable e);
}
