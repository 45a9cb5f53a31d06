/*
 * A static screen whose image opens a fixed web page through UIHelper.openUrl; it loads no data,
 * so reloadData is empty.
 */
package com.brareno.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

public class PPMainEtc extends PPMainActivity {

	private final String URL = "http://www.games-portal.example/mobileapps/index.html";

	@Override
	void init() {
		// This hides the splash without calling initFinished, so init runs again on every resume.
		stopLoadingSplash();

		ImageView iv = (ImageView) findViewById(ResourceUtil.get_id("pp_main_etc_iv"));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.openUrl(getApplicationContext(), URL);
			}
		});
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_main_etc");
	}

	@Override
	protected void reloadData() {

	}

}
