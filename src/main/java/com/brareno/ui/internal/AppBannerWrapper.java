package com.brareno.ui.internal;

import com.brareno.core.model.AppBanner;
import com.brareno.ui.widget.image.PPUrlImage;

/**
 * A banner with its image, or a null image when the banner has no image URL.
 */
public class AppBannerWrapper {
	public final AppBanner appBanner;
	public final PPUrlImage urlImage;

	public AppBannerWrapper(AppBanner appBanner, PPUrlImage urlImage) {
		this.appBanner = appBanner;
		this.urlImage = urlImage;
	}
}
