/*
 * Supplies an achievement's icon. A locked achievement gets the lock icon, and one without an
 * image URL gets the default icon. Otherwise the first call starts a download and returns the
 * current icon, which is the loading icon until the downloaded bitmap replaces it.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.model.Achievement;
import com.brareno.ui.internal.ResourceUtil;

import java.util.concurrent.atomic.AtomicReference;

public class PPAchvImage implements PPImage{
	final AtomicReference<BitmapDrawable> icon;
	final AtomicReference<BitmapDrawable> defaultIcon;
	final AtomicReference<BitmapDrawable> lockIcon;
	private boolean loading = false;
	private Achievement achv;

	public PPAchvImage(BitmapDrawable loadingIcon, BitmapDrawable defaultIcon,
			BitmapDrawable lockIcon, Achievement achv) {
		this.icon = new AtomicReference<BitmapDrawable>(loadingIcon);
		this.defaultIcon = new AtomicReference<BitmapDrawable>(defaultIcon);
		this.lockIcon = new AtomicReference<BitmapDrawable>(lockIcon);
		this.achv = achv;
	}

	@Override
	public BitmapDrawable getIcon(final PPImageCallback callback) {
		if (achv.getStatus() == Achievement.Status.LOCK) { 
			return lockIcon.get();				
		} else if (achv.getImgUrl() != null && achv.getImgUrl().length() >= 1) {
			// The flag is set and never cleared, so later calls, even after an error, start no new
			// download and only return the current icon.
			if (!loading) {
				loading = true;
				ImageGetter.getImage(new ImageCallbackAdapter() {
					public void onLoad(Bitmap content)
					{
						// Scales the bitmap to a square whose side is the pp_img_achv dimension,
						// then stores it and notifies the callback.
						Bitmap bitmap = ImageGetter.resize(content, null, achvImgCoord);
						icon.set(new BitmapDrawable(bitmap));
						if (callback != null) {
							callback.onImageLoaded(icon.get());
						}
					}

					@Override
					public void onError(Throwable e) {
						// No image on UI if failed to load image

					}

				}, achv.getImgUrl(), true);
			}
			return icon.get();				
		} else {
			return defaultIcon.get();
		}
	}
	
	
	/**
	 * Computed when the class loads, from PPCore's context, so PPCore must already hold a context
	 * when this class is first used.
	 */
	final static int[] achvImgCoord = new int[] { PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_achv")), 
	PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_achv")) };

}
