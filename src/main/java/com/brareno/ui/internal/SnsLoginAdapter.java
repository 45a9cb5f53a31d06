/*
 * No-op SnsLoginListener that returns empty post content, for subclasses to override selectively.
 */
package com.brareno.ui.internal;

public class SnsLoginAdapter implements SnsLoginListener {

	@Override
	public String getSnsPostContent() {
		return "";
	}

	@Override
	public void onMoveToFindScreen() {
	}

	@Override
	public void onMoveToPostScreen() {
	}
}
