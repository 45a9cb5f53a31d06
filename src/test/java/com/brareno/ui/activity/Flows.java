package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.test.TestSupport;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.unity3d.PPFacade;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the flow tests share: Unity's part, a host Activity, the screen the SDK starts, what a list shows. */
final class Flows {

	private Flows() {
	}

	/** Unity's part: the stand-in server, one PPFacade, initialised for the demo app on the game's Activity. */
	static PPFacade unity(Activity game) {
		TestSupport.startServer();
		TestSupport.resetWorld();
		PPFacade facade = new PPFacade();
		facade.initializeBrareNo(game, "BrareNoManager", 100, "demo-app-key", "demo-app-secret", false, 1, "KOR", false,
				"LANDSCAPE", "WARN", "PAYGATE", "");
		return facade;
	}

	/** A plain Activity of the game. */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The next Activity the SDK started (from any context), which must be of type; brought up. */
	static <T extends Activity> T next(Class<T> type) {
		Intent i = nextIntent();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static Intent nextIntent() {
		TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static View view(Activity a, String id) {
		return a.findViewById(ResourceUtil.get_id(id));
	}

	static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/** Each row of the list as its adapter draws it: the texts of the ids, joined by spaces. */
	static List<String> rows(ListView lv, String... ids) {
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			StringBuilder s = new StringBuilder();
			for (String id : ids) {
				s.append(s.length() == 0 ? "" : " ").append(((TextView) row.findViewById(ResourceUtil.get_id(id))).getText());
			}
			rows.add(s.toString());
		}
		return rows;
	}

	/** Taps the list's row at pos. */
	static void tap(ListView lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}
}
