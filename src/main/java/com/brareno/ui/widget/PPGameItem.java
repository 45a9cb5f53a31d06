/*
 * Row model for an App, with the title on top, a "last played" line from the app's login date, and
 * an icon URL requested at the given pixel width. The one drawable passed in serves as both the
 * loading and the default image.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPGameItem implements PPCommonBaseItem {
	final PPImage icon;
	final App app;

	public PPGameItem(App app, BitmapDrawable icon, int width) {
		this.icon = new PPUrlImage(icon, icon, app.getImageUrl(width));
		this.app = app;
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}

	@Override
	public CharSequence getTopString() {
		return app.getAppTitle();
	}

	@Override
	public CharSequence getBottomString(Context ctx) {
		// Null when there is no login date; otherwise the relative text is formatted again on
		// every call.
		return app.getLoginDt() != null ? ctx.getString(ResourceUtil.get_string("pp_lastplayed"),
				Utility.getLastPlayedTxt(app.getLoginDt())) : null;
	}

	public App getApp() {
		return app;
	}

}
