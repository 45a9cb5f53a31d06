package com.brareno.ui.widget.image;

/**
 * Callback for getPromotionBannerImg that is also told when the load times out.
 */
public abstract class PPImageCallbackTimeOut implements PPImageCallback
{
	/**
	 * Called when loading the image times out.
	 */
	protected abstract void onTimeOut();
}
