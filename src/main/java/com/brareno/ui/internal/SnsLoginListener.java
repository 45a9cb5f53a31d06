package com.brareno.ui.internal;

/**
 * Told when an SNS login, started to find friends or to post, leads on to the next screen.
 */
public interface SnsLoginListener {
	String getSnsPostContent();

	void onMoveToFindScreen();

	void onMoveToPostScreen();
}
