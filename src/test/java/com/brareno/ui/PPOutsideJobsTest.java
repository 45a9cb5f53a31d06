package com.brareno.ui;

import static com.brareno.test.TestSupport.login;
import static com.brareno.ui.Await.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.brareno.core.ErrorCode;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsService;
import com.brareno.facebook.android.DialogError;
import com.brareno.facebook.android.Facebook;
import com.brareno.facebook.android.FacebookError;
import com.brareno.test.TestSupport;
import com.telnolix.flurry.Flurry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs that go out through the stand-ins of outside services: SNS posting and Flurry. */
@RunWith(RobolectricTestRunner.class)
public class PPOutsideJobsTest {

	private PP pp;

	@Before
	public void setUp() {
		// No delegate is needed here: results come back through callbacks and the log.
		pp = TestSupport.initSdk(null);
	}

	/** Signs in to Facebook as its stand-in asks: the dialog's positive button gives a token. */
	private static SnsServiceToken facebookToken() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-slot array lets the anonymous listener pass the Bundle out. It stays null if the
		// dialog ends any other way, because the other callbacks do nothing.
		Bundle[] values = new Bundle[1];
		new Facebook("YOUR_FB_APP_ID").authorize(act, new String[] { "publish_stream" }, -1, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle v) {
				values[0] = v;
			}

			@Override
			public void onFacebookError(FacebookError e) {
			}

			@Override
			public void onError(DialogError e) {
			}

			@Override
			public void onCancel() {
			}
		});
		// Clicking the positive button of the latest dialog completes the sign-in. The main looper
		// is idled before values[0] is read, so any work posted by the click has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return SnsServiceToken.getFBToken(values[0]);
	}

	@Test
	public void postToSnsOnFacebookAndTwitter() {
		login("alice@example.com", "alice123");
		PPCore core = PPCore.getInstance();
		// With no Facebook token registered yet, postToSns returns false straight away and needs
		// no callback.
		assertFalse(pp.postToSns(SnsService.FB, "Not linked", null));
		SnsServiceToken fb = facebookToken();
		assertTrue(Await.<Boolean>ok(cb -> core.registerSnsToken(cb, fb)));
		assertEquals(SnsService.FB, Await.<SnsService>ok(cb -> pp.postToSns(SnsService.FB, "Stage 2 cleared!", cb)));
		SnsServiceToken twt = ok(cb -> core.getTwitterToken(cb, "newbird", "newbird1"));
		assertTrue(Await.<Boolean>ok(cb -> core.registerSnsToken(cb, twt)));
		assertEquals(SnsService.TWT, Await.<SnsService>ok(cb -> pp.postToSns(SnsService.TWT, "Stage 2 cleared!", cb)));
		Await.<SnsService>fails(ErrorCode.API_ERR_REQ_SNS_DUP_POST, cb -> pp.postToSns(SnsService.TWT, "Stage 2 cleared!", cb));
	}

	@Test
	public void flurryCallsReachFlurryAgent() {
		Flurry flurry = new Flurry();
		// Start, LogString and End come out as onStartSession with the key, logEvent with the
		// text, and onEndSession, in the order the assertion below checks.
		flurry.Start(PPCore.getInstance().getCtx(), "demo-flurry-key");
		flurry.LogString("stage_cleared");
		flurry.End(PPCore.getInstance().getCtx());
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			logged.add(item.msg);
		}
		assertEquals(Arrays.asList("onStartSession demo-flurry-key", "logEvent stage_cleared", "onEndSession"), logged);
	}
}
