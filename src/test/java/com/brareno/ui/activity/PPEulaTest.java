/*
 * Tests that the sign-up dialog's terms link opens the terms screen with its title, that the
 * screen loads the API host's terms page and the local server answers it with 200, and that the
 * right title-bar button closes it. A helper brings up each started screen by building it from the
 * Intent its starter recorded.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.internal.ResourceUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms screen, opened from the sign-up dialog's link. */
@RunWith(RobolectricTestRunner.class)
public class PPEulaTest {

	/** Brings up the next Activity that a started, as Android would. */
	private static Activity next(Activity a) throws ClassNotFoundException {
		// Takes the oldest recorded start, so calls must follow the order the screens were started
		// in. If nothing was started this is null and the next line throws a NullPointerException.
		Intent started = shadowOf(a).getNextStartedActivity();
		Class<? extends Activity> c = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, started).setup().get();
	}

	@Test
	public void signUpTermsLinkShowsTheTermsPageOfTheApiHost() throws Exception {
		int port = TestSupport.startServer();
		PP pp = TestSupport.initSdk(new PPDelegateImpl());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		pp.openSignUp(game, 1);
		// openSignUp starts one screen from the game, and that screen starts the sign-up screen,
		// so two hops are needed.
		Activity signUp = next(next(game));

		signUp.findViewById(ResourceUtil.get_id("pp_diag_signup_eula")).performClick();
		Activity eula = next(signUp);
		assertTrue(eula instanceof PPEula);
		assertEquals("Terms of Service", ((TextView) eula.findViewById(ResourceUtil.get_id("pp_title_text"))).getText().toString());
		String url = shadowOf((WebView) eula.findViewById(ResourceUtil.get_id("pp_eula_webview"))).getLastLoadedUrl();
		// The URL carries the port startServer returned, which shows the SDK loads the page from
		// this local server.
		assertEquals("http://localhost:" + port + "/eula/terms", url);
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

		eula.findViewById(ResourceUtil.get_id("pp_right_button")).performClick();
		assertTrue(eula.isFinishing());
	}
}
