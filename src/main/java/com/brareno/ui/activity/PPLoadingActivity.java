/*
 * Base for loading screens. It gives every content layout a tiled background, an optional loading
 * overlay and the signed-in user's name, and leaves reloadData to subclasses. Errors take one of
 * two routes: showErrorDialog shows a network or a generic message, while gotoError either returns
 * to the game on an expired token or opens PPError with the UI type to restore. A chain of these
 * activities closes together: onExit sets RESULT_CODE_FINISH and each parent that receives it
 * finishes, while RESULT_CODE_UPDATE makes the parent reload.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Cache;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PPLoadingActivity extends PPBaseActivity {
	/**
	 * Cleared on exit, on error and on pause.
	 */
	AtomicBoolean isLoadingData = new AtomicBoolean(false);

	BroadcastReceiver mediaReceiver = null;

	final int DIAG_ERROR_NETWORK = 911;

	final int DIAG_ERROR_PROCESS = 912;

	private ProgressBar loadingImage;

	protected abstract void reloadData();

	private final int MENU_ID_HOME = 1;
	private final int MENU_ID_EXIT = 2;

	private View loadingLayout;

	protected void showErrorDialog(Throwable e) {
		// API and request failures count as network errors; anything else, including null, gets
		// the generic failure dialog.
		if (e instanceof ApiFailException || e instanceof RequestFailException) {
			showDialog(DIAG_ERROR_NETWORK);
		} else {
			showDialog(DIAG_ERROR_PROCESS);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);

		mediaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Cache.resetExtStoreRoot();
			}
		};

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than the two known ones fall back to the generic failure text.
		int msgId = ResourceUtil.get_string("pp_err_message_fail");

		switch (id) {
		case DIAG_ERROR_NETWORK:
			msgId = ResourceUtil.get_string("pp_error_network_diag");
			break;
		case DIAG_ERROR_PROCESS:
			msgId = ResourceUtil.get_string("pp_err_message_fail");
			break;
		}
		return UIHelper.makeConfirmDiag(this, getString(msgId));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every layout passed here needs a LinearLayout with id "container"; the cast and the
		// background call assume it.
		LinearLayout container = (LinearLayout) findViewById(ResourceUtil.get_id("container"));
		BitmapDrawable bgImage = (BitmapDrawable) getResources().getDrawable(
				ResourceUtil.get_drawable("pp_bg_pattern"));
		bgImage.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		container.setBackgroundDrawable(bgImage);

		// The loading overlay is optional: when the layout lacks it or its progress bar,
		// setLoading does nothing.
		loadingLayout = findViewById(ResourceUtil.get_id("pp_loading_layout"));
		loadingImage = loadingLayout == null ? null : (ProgressBar) loadingLayout
				.findViewById(ResourceUtil.get_id("pp_loading_progress"));

		// 로그인 상태이면 상단에 사용자 이름 표시
		TextView topTitle = (TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"));
		if (topTitle != null && PPCore.getInstance().isLoggedIn()) {
			try {
				// Any failure reading the user name is ignored so the screen still opens.
				topTitle.setText(UIHelper.getUserName(getApplicationContext()));
			} catch (Throwable e) {

			}
		}
	}

	public void stopLoadingSplash() {
		setLoading(false);
	}

	public void showLoadingSplash() {
		setLoading(true);
	}

	/**
	 * Sets the result that makes the parent finish too, through onActivityResult.
	 */
	public void onExit() {
		isLoadingData.set(false);

		setResult(UIHelper.RESULT_CODE_FINISH);
	}

	private void setLoading(boolean loading) {
		if (loadingImage != null)
			if (loading) {
				loadingLayout.setVisibility(View.VISIBLE);
			} else {
				// When the content sits in a ScrollView, a posted runnable scrolls it to the top
				// after layout and only then hides the overlay, so the content first appears at
				// its top.
				final ScrollView v = (ScrollView) findViewById(ResourceUtil.get_id("pp_loaded"));

				if (v != null) {
					v.post(new Runnable() {
						public void run() {
							v.setSmoothScrollingEnabled(false);
							v.fullScroll(View.FOCUS_UP);
							loadingLayout.setVisibility(View.GONE);
						}
					});
				} else {
					loadingLayout.setVisibility(View.GONE);
				}
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes a child's finish request on, so this activity's parent receives no result other
		// than cancelled unless it is set again.
		if (resultCode == UIHelper.RESULT_CODE_FINISH) {
			finish();
		} else if (resultCode == UIHelper.RESULT_CODE_UPDATE) {
			try {
				// Failures during the reload are sent to gotoError.
				reloadData();
			} catch (Throwable e) {
				gotoError(e);
			}
		}
	}

	protected void scrollToTop() {
		final ScrollView v = (ScrollView) findViewById(ResourceUtil.get_id("pp_loaded"));
		if (v != null) {
			v.setSmoothScrollingEnabled(false);
			v.post(new Runnable() {
				public void run() {
					v.fullScroll(View.FOCUS_UP);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_HOME, Menu.NONE, ResourceUtil.get_string("pp_menu_home")).setIcon(
				ResourceUtil.get_drawable("pp_ic_home"));

		menu.add(Menu.NONE, MENU_ID_EXIT, Menu.NONE, ResourceUtil.get_string("pp_menu_exit")).setIcon(
				ResourceUtil.get_drawable("pp_ic_exit"));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_HOME:
			Intent intent = new Intent(this, BrareNoMain.class);
			// CLEAR_TOP removes the activities above an existing BrareNoMain, which then opens on
			// its Game tab.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("DASHBOARD_TAPID", BrareNoMain.TabId.Game);
			startActivity(intent);
			finish();
			break;

		case MENU_ID_EXIT:
			// onExit runs first so that any parent receiving the result finishes as well.
			onExit();
			UIHelper.exitToGame(this);
			break;

		}
		return true;
	}

	public void gotoError(Throwable t) {
		isLoadingData.set(false);

		Log.w("pplus", "error in activity!", t);

		// An expired token returns to the game instead of showing the error page.
		if (t instanceof TokenExpiredException) {
			UIHelper.exitToGame(this);
		} else {
			Intent i = new Intent(this, PPError.class);
			// Passes the exception's class name, or the unknown marker when the throwable is null.
			if (t != null)
				i.putExtra("ERROR_TYPE", t.getClass().getName());
			else
				i.putExtra("ERROR_TYPE", PPError.ERROR_TYPE_UNKNOWN);

			// White-label screens get ACHIEVEMENT when this is PPAchievementMain and LEADERBOARD
			// otherwise; all other screens get DASHBOARD.
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().getBoolean("WHITELABEL", false)) {
				i.putExtra("WHITELABEL", true);

				if (getClass().equals(PPAchievementMain.class)) {
					i.putExtra("UI_TYPE", PPDelegate.UIType.ACHIEVEMENT);
				} else {
					i.putExtra("UI_TYPE", PPDelegate.UIType.LEADERBOARD);
				}
			} else {
				i.putExtra("UI_TYPE", PPDelegate.UIType.DASHBOARD);
			}

			// REORDER_TO_FRONT brings an existing PPError forward rather than stacking a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);

			startActivityForResult(i, UIHelper.REQ_CODE_SHOW_ERROR);
		}
	}

	@Override
	protected void onPause() {
		isLoadingData.set(false);
		super.onPause();
		// Bitmap image 작업 해제
		ImageGetter.resetExecutor();
	}
}
