package com.brareno.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brareno.ui.internal.UIHelper;

/**
 * Plus SDK에서 사용하는 Activity가 상속받아야 할 abstract Activity.<br>
 * 화면 방향을 onCreate과정에서 설정하고, 설정 변경 시에도 그 방향을 유지한다. 
 */
public abstract class PPBaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the current orientation as soon as the activity is created.
		UIHelper.doRotateScreen(PPBaseActivity.this, UIHelper.getScreenOrientation(this));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = UIHelper.getScreenOrientation(this);
		// The reported orientation is replaced with the value from getScreenOrientation before the
		// superclass sees it.
		if (newConfig.orientation != orientation) {
			newConfig.orientation = orientation;
		}
		super.onConfigurationChanged(newConfig);
	}
}
