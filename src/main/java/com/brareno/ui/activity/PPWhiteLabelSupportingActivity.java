/*
 * Adds a white-label mode, read from the WHITELABEL intent extra, to the title screen. In that
 * mode, closing finishes the screen with RESULT_CODE_FINISH, which PPTitleActivity parents pass up
 * the stack, and tells the delegate the subclass's UI type. Outside that mode, closing falls back
 * to UIHelper.exitToGame.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.UIHelper;

public abstract class PPWhiteLabelSupportingActivity extends
		PPTitleActivity {
	boolean isWhiteLabel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras may be absent, and the flag then stays false.
		if(getIntent().getExtras()!=null) {
			isWhiteLabel = getIntent().getExtras().getBoolean(
					"WHITELABEL", false);
		}
	}

	@Override
	protected void exit(Activity act) {
		exit(act, true);
	}

	protected void exit(Activity act, boolean notifyGame) {
		if (isWhiteLabel) {
			setResult(UIHelper.RESULT_CODE_FINISH);
			finish();
			// Passing notifyGame as false lets a subclass unwind without reporting to the delegate
			// that the UI has gone.
			if(notifyGame) {
				PPImpl.getInstance().getDelegate().onBrareNoDisappear(getWhiteLabelType());
			}
		} else {
			super.exit(act);
		}
	}

	public boolean isWhiteLabel() {
		return isWhiteLabel;
	}

	public void setWhiteLabel(boolean isWhiteLabel) {
		this.isWhiteLabel = isWhiteLabel;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return !isWhiteLabel ? super.onCreateOptionsMenu(menu) : true;
	}

	@Override
	public void onBackPressed() {
		// Back exits the whole flow only on a screen that declares itself the top of it; on other
		// screens it just closes that screen.
		if (isWhiteLabel && isTopOfWhiteLabeling()) {
			exit(this);
		} else {
			super.onBackPressed();
		}
	}

	abstract PPDelegate.UIType getWhiteLabelType();

	abstract boolean isTopOfWhiteLabeling();
}
