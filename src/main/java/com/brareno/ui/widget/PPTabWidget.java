/*
 * Inflates its layout into itself in the constructor and keeps the image and badge views found
 * there. setImage and setCount change only those two views.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

/**
 * Tab indicator inflated from pp_tabwidget: the tab image with a count badge that is hidden at 0.
 */
public class PPTabWidget extends FrameLayout {

	private final ImageView image;
	private final TextView badge;

	public PPTabWidget(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_tabwidget"), this);
		image = (ImageView) findViewById(ResourceUtil.get_id("iv"));
		badge = (TextView) findViewById(ResourceUtil.get_id("tv"));
		// Starting at 0 hides the badge until a positive count is set.
		setCount(0);
	}

	public void setImage(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	public void setCount(int count) {
		badge.setText(String.valueOf(count));
		// A count of 0 or less hides the badge: setCount(3) shows "3", and setCount(-1) hides it.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
