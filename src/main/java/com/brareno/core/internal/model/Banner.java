package com.brareno.core.internal.model;

/**
 * An image banner and the page it opens.
 */
public class Banner {

	private String imgUrl;
	private String url;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}
}
