/*
 * Gives main screens a shared frame: onCreate loads pp_main_screen and inflates the subclass's
 * getContentId layout into its content area. Each resume shows the loading splash and calls init
 * until a subclass calls initFinished, which marks setup done and hides the splash; later resumes
 * only hide it.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PPMainActivity extends PPLoadingActivity {

	AtomicBoolean initComplete = new AtomicBoolean(false);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.get_layout("pp_main_screen"));

		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		LinearLayout lay = (LinearLayout) findViewById(ResourceUtil.get_id("pp_main_screen_content"));

		int contentId = getContentId();
		inflater.inflate(contentId, lay, true);
	}

	abstract int getContentId();

	@Override
	protected void onResume() {
		showLoadingSplash();
		super.onResume();
		if (!initComplete.get()) {
			init();
		} else {
			initFinished();
		}
	}

	void initFinished() {
		initComplete.set(true);

		stopLoadingSplash();
	}

	abstract void init();

	@Override
	public void onBackPressed() {
		// Back leaves straight for the game.
		UIHelper.exitToGame(this);
	}
}
