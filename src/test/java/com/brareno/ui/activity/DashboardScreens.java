package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.test.TestSupport;
import com.brareno.ui.internal.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Beside Flows, for the dashboard's flow tests. Robolectric's TabActivity starts no tab content,
 * so a tab's screen is brought up from its tab's intent, as Android would.
 */
final class DashboardScreens {

	private DashboardScreens() {
	}

	/** The screen of the dashboard's current tab, brought up once it has loaded. */
	static <T extends Activity> T tab(BrareNoMain main, Class<T> type) {
		Intent i = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(type.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, i).setup().get();
		TestSupport.idle();
		return a;
	}

	/** The next Activity the SDK started, brought up once it has loaded. */
	static <T extends Activity> T loaded(Class<T> type) {
		T a = Flows.next(type);
		TestSupport.idle();
		return a;
	}

	static ListView list(Activity a, String id) {
		return (ListView) Flows.view(a, id);
	}

	/** Each row of the list as its adapter draws it: the texts it shows (see texts). */
	static List<String> shown(ListView lv) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows.add(texts(lv.getAdapter().getView(i, null, lv)));
		}
		return rows;
	}

	/** Hands the result of the child screen, once finished, to the screen that started it, as Android would. */
	static void result(Activity child, Activity parent) {
		TestSupport.idleUntil(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		TestSupport.idle();
	}

	/** Taps the button of a list's row (built as the adapter builds it), and lets the SDK work. */
	static void clickInRow(ListView lv, int pos, String id) {
		lv.getAdapter().getView(pos, null, lv).findViewById(ResourceUtil.get_id(id)).performClick();
		TestSupport.idle();
	}

	/** Taps the view and lets the SDK work. */
	static void click(Activity a, String id) {
		Flows.view(a, id).performClick();
		TestSupport.idle();
	}

	/** The texts of the TextViews that v shows, joined by " / ". */
	static String texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return String.join(" / ", out);
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			if (((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
