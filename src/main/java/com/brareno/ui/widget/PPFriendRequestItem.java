/*
 * Row model for a friend-request list that shows a member's nickname and image with no bottom
 * line. It carries the shared button listener and a processing flag that the adapter sets and
 * clears around the request. The item returns itself as the button tag so the listener can recover
 * it and its member id.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;

import com.brareno.core.model.BasicMember;
import com.brareno.ui.widget.image.PPImage;

public class PPFriendRequestItem implements PPCommonButtonItem {

	PPImage icon;
	boolean isProcessing;
	BasicMember item;
	View.OnClickListener listener;
	
	public PPFriendRequestItem(PPImage icon, BasicMember item, View.OnClickListener listener) {
		this.icon = icon;
		this.item = item;
		this.listener = listener;
	}
	
	@Override
	public PPImage getIcon() {
		return icon;
	}

	@Override
	public CharSequence getTopString() {
		return item.getNickname();
	}

	@Override
	public CharSequence getBottomString(Context ctx) {
		return null;
	}

	@Override
	public View.OnClickListener getButtonClickListener() {
		return listener;
	}

	@Override
	public Object getButtonTagInfo() {
		return this;
	}
	
	public long getMemberId() {
		return item.getMemberId();
	}
	
	@Override
	public boolean isProcessing() {
		return isProcessing;
	}

	@Override
	public void setProcessing(boolean isProcessing) {
		this.isProcessing = isProcessing;
	}

	/**
	 * Narrows the long member id to int, so ids beyond int range keep only their low 32 bits.
	 */
	@Override
	public int getItemId() {
		return (int) item.getMemberId();
	}
}
