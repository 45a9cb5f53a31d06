/*
 * Tests message posting and push through the SDK against the local test server. Posting tests
 * bring up each screen started for a result, then hand its result back to the starter with
 * receiveResult, since Robolectric does not deliver results itself. The Facebook path also goes
 * through sign-in and a feed dialog. Push tests register through GCMRegistrar, send a c2dm RECEIVE
 * broadcast, and check the notification and the gateway screen. They also check that the gateway
 * holds a wake lock and disables the keyguard only while it is in front.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import com.brareno.core.PPConfig;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.stubserver.StubServer;
import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.SnsPostingController;
import com.brareno.unity3d.PPFacade;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Posting to Facebook and Twitter through the posting screens, and push: registering
 * with the push service and a push message's notification and gateway screen, against the
 * stand-in server (Bob is linked to Twitter as bob_twt; the Facebook and GCM stand-ins in stubs/java
 * play the sign-in and push services).
 */
@RunWith(RobolectricTestRunner.class)
public class PostingPushFlowsTest {

	@Rule
	public final TestSupport.UnityMessages unity = new TestSupport.UnityMessages();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts of onPostMessage and onUnregisterDeviceTokenToPushServer calls; each test object
	 * starts them at zero.
	 */
	private int posted, unregistered;

	/** Brings up the Activity that from started for a result. */
	private static <T extends Activity> T started(Activity from, Class<T> type, IntentForResult[] keep) {
		// Waits until from has a started-for-result Activity, takes the oldest, and fails unless
		// it is of type. keep[0] holds the record so the test can send the result back later.
		TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		keep[0] = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), keep[0].intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, keep[0].intent).setup().get();
	}

	private static void accept(String title) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Checks the dialog's title before pressing its positive button, so reaching the wrong
		// dialog fails the test.
		assertEquals(title, shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	@Test
	public void openMessagePostingForTwitterTweetsAndTellsUnity() {
		Activity game = Flows.host();
		PPFacade facade = Flows.unity(game);
		TestSupport.login("bob@example.com", "bob123");
		// The message in the JSON argument shows up in the post screen's edit field.
		facade.openMessagePosting(2, "{\"message\":\"Beat my score!\"}");
		IntentForResult[] toController = new IntentForResult[1], toPost = new IntentForResult[1];
		SnsPostingController controller = started(game, SnsPostingController.class, toController);
		PPPostOnSns post = started(controller, PPPostOnSns.class, toPost);
		assertEquals("Beat my score!", Flows.text(post, "pp_post_sns_edit"));

		Flows.view(post, "pp_right_button").performClick();
		// Pressing post sends the tweet to the server and finishes the post screen. The test waits
		// for the finish before reading the world's tweets.
		TestSupport.idleUntil(post::isFinishing);
		assertEquals("Beat my score!", StubServer.world().tweets.get(0).get("text"));
		// The post screen's result is handed to the controller, which then finishes with RESULT_OK
		// and sends didPostMessage with an empty argument.
		shadowOf(controller).receiveResult(toPost[0].intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		assertTrue(controller.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller).getResultCode());
		assertTrue(unity.sent("didPostMessage", ""));
	}

	@Test
	public void openMessagePostingForFacebookSignsInPostsAndReportsToTheGame() {
		PP pp = TestSupport.initSdk(new PPDelegateImpl() {
			@Override
			public void onPostMessage() {
				posted++;
			}
		});
		TestSupport.login("alice@example.com", "alice123");
		Activity game = Flows.host();
		SnsBundle bundle = new SnsBundle();
		bundle.setMessage("Come play");
		pp.openMessagePosting(game, SnsService.FB, bundle, 7);
		IntentForResult[] toController = new IntentForResult[1], toLogin = new IntentForResult[1], toPost = new IntentForResult[1];
		SnsPostingController controller = started(game, SnsPostingController.class, toController);

		// First comes a PPFbLogin for sign-in, whose dialog is accepted. After its result is
		// handed back, a second PPFbLogin follows for the feed post.
		PPFbLogin login = started(controller, PPFbLogin.class, toLogin);
		accept("Sign in to Facebook");
		assertTrue(login.isFinishing());
		shadowOf(controller).receiveResult(toLogin[0].intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		PPFbLogin feed = started(controller, PPFbLogin.class, toPost);
		// Waits until member 1 has an FB link on the server before checking the feed dialog's
		// message.
		TestSupport.idleUntil(() -> StubServer.world().members.get(1L).sns.containsKey("FB"));
		assertEquals("Come play", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		accept("Facebook feed");
		shadowOf(controller).receiveResult(toPost[0].intent, shadowOf(feed).getResultCode(), shadowOf(feed).getResultIntent());
		// onPostMessage runs once the feed result is handed back.
		TestSupport.idleUntil(() -> posted == 1);
		TestSupport.idle(); // the token registration that the post screen's OK starts ends after the game is told

		assertEquals(Activity.RESULT_OK, shadowOf(controller).getResultCode());
		assertTrue(controller.isFinishing());
	}

	@Test
	public void startGCMServiceHandsTheRegistrationIdToTheServerAndUnregisterTellsTheGame() {
		TestSupport.startServer();
		TestSupport.resetWorld();
		PPConfig.OptionalConfig options = new PPConfig.OptionalConfig();
		// Setting gcmSenderId in the config gives startGCMService a sender to register with.
		options.gcmSenderId = "1234567890";
		PP pp = TestSupport.init(TestSupport.config(options), new PPDelegateImpl() {
			@Override
			public void onUnregisterDeviceTokenToPushServer() {
				unregistered++;
			}
		});
		TestSupport.login("alice@example.com", "alice123");
		// No token exists under this key before registration.
		assertNull(StubServer.world().pushTokens.get("1:100"));

		pp.startGCMService(app);
		TestSupport.idleUntil(() -> GCMRegistrar.isRegistered(app));
		// The id GCMRegistrar stored on the device must equal the token the server keeps.
		assertEquals(GCMRegistrar.getRegistrationId(app), StubServer.world().pushTokens.get("1:100"));

		// Unregistering reports back through the delegate exactly once.
		pp.unregisterDeviceTokenToPushServer(null);
		TestSupport.idleUntil(() -> unregistered == 1);
	}

	@Test
	public void pushMessageShowsItsNotificationAndTheGatewayScreen() {
		TestSupport.initSdk(null);
		// The screen is off when the push arrives, as when the device is asleep.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		String link = "http://example.com/summer";
		// A RECEIVE broadcast to the app's own package carries the push as JSON in the message
		// extra. Its url is what the gateway's confirm button opens.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", "{\"type\":\"ad\",\"title\":\"Summer event\",\"content\":\"Double points all weekend\",\"url\":\"" + link + "\"}"));
		TestSupport.idle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 8342, and it must be gone once the gateway is
		// confirmed.
		Notification n = shadowOf(nm).getNotification(8342);
		assertEquals("Summer event", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("Double points all weekend", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		PPGCMGatewayActivity gateway = Flows.next(PPGCMGatewayActivity.class);
		assertEquals("Summer event", Flows.text(gateway, "pp_gcm_dialog_title"));
		assertEquals("Double points all weekend", Flows.text(gateway, "pp_gcm_dialog_content"));

		Flows.view(gateway, "pp_gcm_dialog_confirm").performClick();
		// Confirm opens the push's url, cancels the notification and finishes the gateway.
		assertEquals(link, Flows.nextIntent().getDataString());
		assertNull(shadowOf(nm).getNotification(8342));
		assertTrue(gateway.isFinishing());
	}

	@Test
	public void pushGatewayLetsTheDeviceSleepAndLockWhileItIsAwayAndWhenItCloses() {
		TestSupport.initSdk(null);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		shadowOf(app).grantPermissions("android.permission.WAKE_LOCK"); // granted at install, as the manifest asks
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", "{\"type\":\"game\",\"title\":\"Summer event\",\"content\":\"Come back\"}"));
		ActivityController<PPGCMGatewayActivity> gateway = Robolectric.buildActivity(PPGCMGatewayActivity.class, Flows.nextIntent()).setup();
		// The keyguard lock's shadow and the newest wake lock show what the gateway holds while it
		// is in front.
		ShadowKeyguardLock keyguard = Shadow.extract(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		assertFalse(keyguard.isEnabled());

		gateway.pause().stop(); // Home
		// Leaving releases the wake lock and enables the keyguard again; coming back takes both
		// again.
		assertFalse(wakeLock.isHeld());
		assertTrue(keyguard.isEnabled());
		gateway.restart().start().resume();
		assertTrue(wakeLock.isHeld());
		assertFalse(keyguard.isEnabled());

		Flows.view(gateway.get(), "pp_gcm_dialog_cancel").performClick();
		// Cancel by itself is not checked; after the full teardown, the wake lock is released and
		// the keyguard is enabled again.
		gateway.pause().stop().destroy();
		assertFalse(wakeLock.isHeld());
		assertTrue(keyguard.isEnabled());
	}
}
