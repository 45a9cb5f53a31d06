package com.brareno.ui.internal;

/**
 * What one toast banner shows: an image resource (replaced by the image at imgUrl once it has
 * loaded, when imgUrl is set), a message, and whether the logo shows.
 */
public class ExtendedToastInfo {
	public final int imgRes;
	public final String msg;
	public final String imgUrl;
	public final boolean showLogo;

	public ExtendedToastInfo(int imgRes, String msg, String imgUrl, boolean showLogo) {
		this.imgRes = imgRes;
		this.msg = msg;
		this.imgUrl = imgUrl;
		this.showLogo = showLogo;
	}
}
