/*
 * Adapter of game rows that wraps each App in a PPGameItem, sharing one loading drawable and an
 * image width read from a dimension resource so each image URL is sized to that width. Automatic
 * change notification is off, so callers notify after adding.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.internal.ResourceUtil;

public class PPGameAdapter extends PPCommonAdapter<PPGameItem> {

	Context ctx;
	BitmapDrawable defaultImg;
	int imgWidth;
	
	public PPGameAdapter(Context context) {
		super(context, ResourceUtil.get_layout("pp_row_common"));
		ctx = context;
		this.defaultImg = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), ResourceUtil.get_drawable("pp_loading_icon_game")));
		setNotifyOnChange(false);

		imgWidth = getContext().getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_app"));
	}

	public void add(App app) {
		add(new PPGameItem(app, defaultImg, imgWidth));
	}
	
}
