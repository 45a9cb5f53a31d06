package com.brareno.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.internal.Outcome;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.example.UnityHostExample;
import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegateImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardFlowsTest {
	private PP pp;
	private Activity host;

	@Before
	public void setUp() {
		pp = TestSupport.initSdk(new PPDelegateImpl());
		Outcome<Member> o = new Outcome<>();
		PPCore.getInstance().login(o, "alice@example.com", "alice123", false, null);
		o.get();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void probe() {
		pp.openDashboard(host, BrareNoMain.TabId.Game);
		Intent i = shadowOf(host).getNextStartedActivity();
		BrareNoMain main = Robolectric.buildActivity(BrareNoMain.class, i).setup().get();
		TestSupport.idle();
		System.out.println("MAIN" + UnityHostExample.texts(main.getWindow().getDecorView()));
		System.out.println("CUR " + main.getCurrentActivity()+" tab "+main.getTabHost().getCurrentTab()+" tag "+main.getTabHost().getCurrentTabTag()+" view "+main.getTabHost().getCurrentView()+" lam "+main.getLocalActivityManager().getCurrentActivity()+" n "+main.getTabHost().getTabWidget().getTabCount());
		if (main.getCurrentActivity() != null) System.out.println("TAB" + UnityHostExample.texts(main.getCurrentActivity().getWindow().getDecorView()));
	}
}
