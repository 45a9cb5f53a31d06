/*
 * Downloads an image from a URL and hands out the current drawable: the loading icon until the
 * download ends, then the bitmap, or the default icon if it fails. getIcon scales the result to a
 * square of pp_img_profile_small unless custom coordinates were set. getPromotionBannerImg keeps
 * the bitmap's own size, and on a timeout it calls onTimeOut and allows a retry. Both methods
 * share the loading flag, so whichever runs first starts the download, and another starts only
 * after a timeout clears the flag.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.ui.internal.ResourceUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;

public class PPUrlImage implements PPImage{
	
	final AtomicReference<BitmapDrawable> loadingIcon;
	final BitmapDrawable defaultIcon;
	private AtomicBoolean loading = new AtomicBoolean(false);
	private AtomicBoolean isloadingCompleted = new AtomicBoolean(false);
	final String imgUrl;
	/**
	 * Null means defaultImgCoord is used; the value is read when the image arrives, so it must be
	 * set before the download completes.
	 */
	int[] customImgCoord = null;
	
	final static int[] defaultImgCoord = new int[] { PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_small")), 
													 PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_small")) };

	public PPUrlImage(BitmapDrawable loadingIcon, BitmapDrawable defaultIcon, String imUrl) {
		this.loadingIcon = new AtomicReference<BitmapDrawable>(loadingIcon);
		this.defaultIcon = defaultIcon;
		imgUrl = imUrl;
	}
	
	public PPUrlImage setCustomImageCoord(int[] newCoord) {
		customImgCoord = newCoord;
		return this;
	}

	@Override
	public BitmapDrawable getIcon(final PPImageCallback callback) {
		if (!loading.get()) {
			loading.set(true);
			ImageGetter.getImage(new ImageCallbackAdapter()
			{
				@Override
				public void onLoad(Bitmap content)
				{
					isloadingCompleted.set(true);
					int[] imgCoord = defaultImgCoord; 
					if (customImgCoord != null) {
						imgCoord = customImgCoord;
					}
					Bitmap bitmap = ImageGetter.resize(content, null, imgCoord);
					loadingIcon.set(new BitmapDrawable(bitmap));
					if (callback != null) {
						// The callback receives a new BitmapDrawable over the same bitmap, not the
						// drawable stored in loadingIcon.
						callback.onImageLoaded(new BitmapDrawable(bitmap));
					}
				}

				@Override
				public void onError(Throwable e) {
					isloadingCompleted.set(true);
					// fall back to the default icon if the image failed to load
					loadingIcon.set(defaultIcon);
					if (callback != null) {
						callback.onImageLoaded(defaultIcon);
					}
				}

			}, imgUrl, true);
		}

		return loadingIcon.get();
	}
	
	public BitmapDrawable getPromotionBannerImg(final PPImageCallbackTimeOut callback) {
		if (!loading.get()) {
			loading.set(true);
			ImageGetter.getImage(new ImageCallbackAdapter()
			{
				@Override
				public void onLoad(Bitmap content) {
					isloadingCompleted.set(true);
					loadingIcon.set(new BitmapDrawable(content));
					if (callback != null) {
						callback.onImageLoaded(new BitmapDrawable(content));
					}
				}

				@Override
				public void onError(Throwable e) {
					// On a timeout, isloadingCompleted stays false and loading is reset, so the
					// next call starts the download again; any other error finishes loading with
					// the default icon.
					if (e instanceof TimeoutException 
							|| e instanceof SocketTimeoutException 
							|| e instanceof ConnectTimeoutException) {
						if(callback != null) {
							callback.onTimeOut();
						}
						loading.set(false);
					} else {
						isloadingCompleted.set(true);
						loadingIcon.set(defaultIcon);
						if (callback != null) {
							callback.onImageLoaded(defaultIcon);
						}
					}


				}

			}, imgUrl, true);
		}

		return loadingIcon.get();
	}

	/**
	 * True after a successful load or a non-timeout error; after a timeout it stays false.
	 */
	public boolean isLoadingComplete() {
		return isloadingCompleted.get();
	}


}
