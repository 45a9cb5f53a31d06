package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.internal.Outcome;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.test.TestSupport;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.unity3d.PPFacade;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the flow tests share: log in, a host Activity, the screen the SDK starts, what a list shows. */
final class Flows {

	private Flows() {
	}

	static Member login(String email, String passwd) {
		Outcome<Member> o = new Outcome<>();
		PPCore.getInstance().login(o, email, passwd, false, null);
		return o.get();
	}

	/** Unity's part: the stand-in server, one PPFacade, initialised for the demo app on a host Activity. */
	static PPFacade unity() {
		return unity(host());
	}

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

	/** A rule that keeps what the test prints, to find the UnitySendMessage lines in it. */
	static final class UnityMessages extends ExternalResource {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private final PrintStream stdout = System.out;

		@Override
		protected void before() {
			System.setOut(new PrintStream(out, true));
		}

		@Override
		protected void after() {
			System.setOut(stdout);
			stdout.print(out);
		}

		/** Whether UnitySendMessage reached method, with the message when one is given. */
		boolean sent(String method, String... message) {
			String line = "UnitySendMessage BrareNoManager " + method + " " + (message.length > 0 ? message[0] + "\n" : "");
			return out.toString().contains(line);
		}
	}
}
