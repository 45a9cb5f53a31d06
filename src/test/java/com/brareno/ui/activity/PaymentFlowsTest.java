/*
 * Drives the SDK's purchase screens end to end against a local test server: stored-pay-info
 * password dialogs, web pay pages for two gateways, the PPFacade route, a logged-out refusal, and
 * the Market billing flow. Each test first calls start or unity, which set the host Activity in
 * the shared game field. The helpers then bring up started screens, read dialogs and pass results
 * back. Two shadows make this possible: one records what the pay screen posts to its WebView, and
 * one runs Android's real managed-dialog code. A web payment is finished by fetching the posted
 * page, submitting its form over HTTP, and invoking the bridge method that the answer page's
 * script names.
 */
package com.brareno.ui.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.vending.billing.IMarketBillingService;
import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.Outcome;
import com.brareno.core.model.Payment;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.example.UnityHostExample;
import com.brareno.stubserver.Pay;
import com.brareno.stubserver.StubServer;
import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.PPImpl;
import com.brareno.ui.billing.googleplay.BillingService;
import com.brareno.ui.dialog.PasswordInputDiag;
import com.brareno.ui.internal.Consts;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.unity3d.PPFacade;
import com.brareno.unity3d.activity.PPFacadePaymentActivity;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Payment: the payment screens from PP / PPFacade against the stand-in server, whose
 * billing side answers unpaid unless a test sets it paid. Demo world: Alice has stored pay info
 * and owns 1003 Dragon Sword; Bob has none; 1001 Health Potion (1100 KRW), 2001 100 Gems.
 * Robolectric's WebView runs no page: the test fetches the page the screen posts to, submits its
 * form and makes the page script's calls of the "brareno" bridge on the object the screen added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PaymentFlowsTest.PostingWebView.class, PaymentFlowsTest.AndroidDialogs.class })
public class PaymentFlowsTest {

	/** Robolectric's WebView, keeping what postUrl was given. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Set by each postUrl call, which goes here instead of through ShadowWebView. Both fields
		 * stay null until the screen posts, and open and submit read them.
		 */
		String url;
		byte[] body;

		@Implementation
		protected void postUrl(String url, byte[] body) {
			this.url = url;
			this.body = body;
		}
	}

	/**
	 * Robolectric's Activity with Android's own managed dialogs: Robolectric's prepares a dialog
	 * before the dialog has made its views, and only on its first show.
	 */
	@Implements(Activity.class)
	public static class AndroidDialogs extends ShadowActivity {
		@ForType(Activity.class)
		interface Managed {
			@Direct
			boolean showDialog(int id, Bundle args);

			@Direct
			void dismissDialog(int id);

			@Direct
			void removeDialog(int id);
		}

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// Forwards to Android's showDialog, so the dialog is created if absent and then
			// prepared on every show, in the platform's order.
			return reflector(Managed.class, realActivity).showDialog(id, args);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(Managed.class, realActivity).dismissDialog(id);
		}

		@Implementation
		protected void removeDialog(int id) {
			// removeDialog is forwarded too, so the platform's table of managed dialogs stays in
			// step with what showDialog created.
			reflector(Managed.class, realActivity).removeDialog(id);
		}
	}

	// Records the messages sent through PPFacade; tests look them up by method name with last.
	@Rule
	public final TestSupport.UnityMessages unity = new TestSupport.UnityMessages();
	// Errors given to the delegate's onPurchaseFail, in order. Only start installs that delegate,
	// so tests that use unity alone leave it empty.
	private final List<Throwable> purchaseFails = new ArrayList<>();
	// The host Activity that purchase calls start from; set by start and unity.
	private Activity game;

	/** The SDK for the demo app with the given pay gateway, logged in as email (none: null). */
	private PP start(PPConfig.PG pg, String email, String passwd) {
		// The server is started and the world reset before init, so each test begins from the same
		// demo data however earlier tests changed it.
		TestSupport.startServer();
		TestSupport.resetWorld();
		PPConfig.OptionalConfig o = new PPConfig.OptionalConfig();
		o.pg = pg;
		PP pp = TestSupport.init(TestSupport.config(o), new PPDelegateImpl() {
			@Override
			public void onPurchaseFail(String storeInAppId, long purchasedTime, Throwable e) {
				purchaseFails.add(e);
			}
		});
		// A null email leaves the SDK logged out.
		if (email != null) {
			TestSupport.login(email, passwd);
		}
		// game is set after login, so it is a fresh host for the purchases the test opens next.
		game = Flows.host();
		return pp;
	}

	/** Unity's part on the demo app with PAYGATE: a PPFacade initialised on a game Activity. */
	private PPFacade unity() {
		// Replaces game with a fresh host and attaches the facade to it, so PP calls that take
		// game use the same host as the facade.
		game = Flows.host();
		return Flows.unity(game);
	}

	private static void paid() {
		// Sets the server's billing to answer paid. Without this, a pay answer is unpaid, which is
		// how storedPayInfoRefusesOwnedAndUnpaidPurchases gets its second case.
		Pay.billing(StubServer.world()).paid = true;
	}

	private static ProductBase product(Activity done) {
		// The product that the finished screen stored as the data extra of its result Intent. If
		// the screen set no result Intent, this throws a NullPointerException.
		return (ProductBase) shadowOf(done).getResultIntent().getSerializableExtra("data");
	}

	/** The texts the dialog shows. */
	private static String shows(Dialog d) {
		return UnityHostExample.texts(d.getWindow().getDecorView());
	}

	/** The dialog shown last, once it shows text. */
	private static Dialog said(String text) {
		// Waits until the newest dialog's texts contain text, so an earlier dialog that is still
		// showing does not satisfy the wait. It returns whichever dialog is newest at that moment.
		TestSupport.idleUntil(() -> shows(ShadowDialog.getLatestDialog()).contains(text));
		return ShadowDialog.getLatestDialog();
	}

	/** The password dialog the payment screen asks with. */
	private static PasswordInputDiag asked() {
		// Waits for the password dialog, since the pay screen shows it only after its own work
		// runs.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PasswordInputDiag);
		return (PasswordInputDiag) ShadowDialog.getLatestDialog();
	}

	private static void enter(PasswordInputDiag d, String passwd) {
		((EditText) d.findViewById(ResourceUtil.get_id("pp_diag_check_passwd_password"))).setText(passwd);
		// OK submits the typed password; after a wrong one the dialog stays open for another try.
		d.getOkButton().performClick();
	}

	private static void confirm(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles after the click, so the work the button starts, such as finishing the pay screen,
		// has run before the test checks it.
		TestSupport.idle();
	}

	// ---- the web pay page, as its user and script would use it ----

	private static WebView webView(PPPaymentInputActivity in) {
		return in.findViewById(ResourceUtil.get_id("pp_webview_payment"));
	}

	/** The page the screen posted to, fetched from the stand-in with the screen's form data. */
	private static String open(PPPaymentInputActivity in) throws Exception {
		// Replays the POST that the screen gave its WebView, so the page comes from the server
		// just as the WebView would have loaded it.
		PostingWebView page = Shadow.extract(webView(in));
		return post(page.url, new String(page.body, UTF_8));
	}

	/** Fills in the page's form with fields and submits it; the answer page. */
	private static String submit(PPPaymentInputActivity in, String page, String fields) throws Exception {
		PostingWebView posted = Shadow.extract(webView(in));
		Matcher form = Pattern.compile("<form name=\"PGIOForm\" method=\"post\" action=\"([^\"]*)\"").matcher(page);
		assertTrue(page, form.find());
		// Sends the screen's original post body with the fields joined on by an ampersand. For
		// example, body a=1 and fields card_no=4111111111111111&card_exp=1230 give
		// a=1&card_no=4111111111111111&card_exp=1230.
		return post(new URL(new URL(posted.url), form.group(1)).toString(), new String(posted.body, UTF_8) + "&" + fields);
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url.replaceAll("#.*", "")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(UTF_8));
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	/** Makes the page script's call of the bridge, as the WebView does: only on @JavascriptInterface methods. */
	private static void script(PPPaymentInputActivity in, String page) throws Exception {
		// Finds the first call shaped like brareno.f(true, "x") in the page. That example gives
		// method f, flag true and argument x. Quotes inside the argument are not matched.
		Matcher call = Pattern.compile("brareno\\.(\\w+)\\((true|false), \"([^\"]*)\"\\)").matcher(page);
		assertTrue(page, call.find());
		Object bridge = shadowOf(webView(in)).getJavascriptInterface("brareno");
		// The method must take exactly a boolean and a String, or getMethod throws. It must also
		// carry @JavascriptInterface, as a real WebView requires, or the test fails.
		Method m = bridge.getClass().getMethod(call.group(1), boolean.class, String.class);
		assertNotNull(m.getAnnotation(JavascriptInterface.class));
		// setAccessible lets the call go through even when the bridge's class itself is not
		// public.
		m.setAccessible(true);
		m.invoke(bridge, Boolean.valueOf(call.group(2)), call.group(3));
	}

	/** Calls the bridge's method as the WebView does: on a thread of its own, not the UI thread. */
	private static void bridgeThread(PPPaymentInputActivity in, String method) throws Throwable {
		Object bridge = shadowOf(webView(in)).getJavascriptInterface("brareno");
		Method m = bridge.getClass().getMethod(method);
		m.setAccessible(true);
		Throwable[] failed = new Throwable[1];
		// The call runs on a new thread and is joined, so the bridge must post any UI work itself.
		// An exception from the bridge arrives wrapped in InvocationTargetException and is
		// rethrown on the test thread.
		Thread t = new Thread(() -> {
			try {
				m.invoke(bridge);
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		t.start();
		t.join();
		if (failed[0] != null) {
			throw failed[0];
		}
		// Idles afterwards, so UI work the bridge posted, such as showing or hiding the loading
		// dialog, has run before the test checks it.
		TestSupport.idle();
	}

	// ---- the jobs ----

	@Test
	public void storedPayInfoAsksPasswordAndPays() {
		PP pp = start(PPConfig.PG.PAYGATE, "alice@example.com", "alice123");
		paid();
		// The returned transaction id is looked up with getTransaction at the end. The password
		// dialog shows product name and price on two lines.
		String tid = pp.openPurchaseProduct(game, 1001, "ga-1", 7);
		PPPaymentActivity pay = Flows.next(PPPaymentActivity.class);
		PasswordInputDiag passwd = asked();
		assertTrue(shows(passwd), shows(passwd).contains("Health Potion\n1100 KRW"));
		// A wrong password brings a warning. Confirming the warning leaves the password dialog
		// open, which is why the same dialog is used for the right password.
		enter(passwd, "wrong-1");
		confirm(said("The password is wrong."));
		assertTrue(passwd.isShowing());

		enter(passwd, "alice123");
		confirm(said("The payment is complete."));
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals("Health Potion", product(pay).getProductName());
		Outcome<Payment> payment = new Outcome<>();
		// The server's record for the returned transaction id must name product 1001.
		pp.getTransaction(payment, tid);
		assertEquals(1001, payment.get().getProductId());
	}

	@Test
	public void storedPayInfoRefusesOwnedAndUnpaidPurchases() {
		PP pp = start(PPConfig.PG.PAYGATE, "alice@example.com", "alice123");
		// Two cases on one login, each with a fresh pay screen: an item the account already owns,
		// and an unpaid answer because paid is never called. Both end cancelled.
		for (String[] c : new String[][] { { "1003", "You already own this item." }, { "1001", "Please try again." } }) {
			pp.openPurchaseProduct(game, Long.parseLong(c[0]), null, 7);
			PPPaymentActivity pay = Flows.next(PPPaymentActivity.class);
			enter(asked(), "alice123");
			confirm(said(c[1]));
			assertTrue(pay.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		}
	}

	@Test
	public void invalidPayInfoWarnsAndAnUnpaidPageEndsCancelled() throws Exception {
		// This account's saved pay details are refused with a warning. Confirming it leads to the
		// web input screen instead of the password dialog.
		PP pp = start(PPConfig.PG.PAYGATE, "carol@example.com", "carol123");
		pp.openPurchaseProduct(game, 1001, null, 7);
		PPPaymentActivity pay = Flows.next(PPPaymentActivity.class);
		confirm(said("Your saved payment details will be deleted."));
		PPPaymentInputActivity in = Flows.next(PPPaymentInputActivity.class);
		String answer = submit(in, open(in), "card_no=4111111111111111&card_exp=1230");
		// Without paid, the bridge call on the answer page leaves the input screen open; only the
		// page's brareno: link closes it.
		script(in, answer);
		assertFalse(in.isFinishing());

		Matcher close = Pattern.compile("href=\"(brareno:[^\"]*)\"").matcher(answer);
		assertTrue(close.find());
		// The link goes to the WebView client as a navigation would. DashboardScreens.result then
		// hands the input screen's result to the pay screen.
		shadowOf(webView(in)).getWebViewClient().shouldOverrideUrlLoading(webView(in), close.group(1));
		DashboardScreens.result(in, pay);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
	}

	@Test
	public void webPagePaysGameCurrencyThroughBridge() throws Exception {
		PP pp = start(PPConfig.PG.PAYGATE, "bob@example.com", "bob123");
		paid();
		// A non-empty transaction id shows the purchase opened. With no saved pay details, the web
		// input screen follows the pay screen straight away.
		assertTrue(pp.openPurchaseGameCurrencyProduct(game, 2001, 7).length() > 0);
		PPPaymentActivity pay = Flows.next(PPPaymentActivity.class);
		PPPaymentInputActivity in = Flows.next(PPPaymentInputActivity.class);
		String page = open(in);
		assertTrue(page, page.contains("100 Gems"));
		script(in, submit(in, page, "card_no=4111111111111111&card_exp=1230"));

		DashboardScreens.result(in, pay);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		VaProduct gems = (VaProduct) product(pay);
		assertEquals("100 Gems", gems.getProductName());
		// A game currency result comes back as a VaProduct, with the amount as a string.
		assertEquals("100", gems.getCash());
	}

	@Test
	public void mobiliPagePaysThroughBridge() throws Throwable {
		PP pp = start(PPConfig.PG.MOBILI, "bob@example.com", "bob123");
		paid();
		String tid = pp.openPurchaseProduct(game, 1001, "ga-1", 7);
		PPPaymentActivity pay = Flows.next(PPPaymentActivity.class);
		PPPaymentInputActivity in = Flows.next(PPPaymentInputActivity.class);
		// loadingStart and loadingStop are called from a worker thread, as a WebView would call
		// them, and must show and then hide the loading dialog.
		bridgeThread(in, "loadingStart");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		bridgeThread(in, "loadingStop");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// This gateway's form takes carrier and phone fields instead of card fields.
		script(in, submit(in, open(in), "carrier=SKT&phone_no=01012345678"));

		DashboardScreens.result(in, pay);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals(tid, product(pay).getTransactionId());
		assertEquals("Health Potion", product(pay).getProductName());
	}

	@Test
	public void alreadyPurchasedAnswersWithTheProduct() throws Exception {
		PP pp = start(PPConfig.PG.MOBILI, "alice@example.com", "alice123");
		// There is no paid call and no form: the first page's script already answers for the owned
		// item, which ends with result code 1123899 and the owned product.
		pp.openPurchaseProduct(game, 1003, null, 7);
		PPPaymentActivity pay = Flows.next(PPPaymentActivity.class);
		PPPaymentInputActivity in = Flows.next(PPPaymentInputActivity.class);
		script(in, open(in));

		DashboardScreens.result(in, pay);
		assertEquals(1123899, shadowOf(pay).getResultCode());
		assertEquals("Dragon Sword", product(pay).getProductName());
	}

	@Test
	public void unityGetsThePaymentThroughFacadePaymentActivity() throws Exception {
		PPFacade facade = unity();
		TestSupport.login("bob@example.com", "bob123");
		paid();
		facade.openPurchaseProduct(1001, "ga-1");
		// A facade purchase goes through three screens, each started by the one before. Results
		// are passed back up the same chain in reverse, input to pay, then pay to the facade's
		// screen.
		PPFacadePaymentActivity bridge = Flows.next(PPFacadePaymentActivity.class);
		PPPaymentActivity pay = Flows.next(PPPaymentActivity.class);
		PPPaymentInputActivity in = Flows.next(PPPaymentInputActivity.class);
		script(in, submit(in, open(in), "card_no=4111111111111111&card_exp=1230"));

		DashboardScreens.result(in, pay);
		DashboardScreens.result(pay, bridge);
		assertTrue(bridge.isFinishing());
		// The facade reports the product to the game as JSON in a didOpenPurchaseProduct message.
		assertTrue(unity.last("didOpenPurchaseProduct").contains("\"product_name\":\"Health Potion\""));
	}

	@Test
	public void notLoggedInOpensNothing() {
		PPFacade facade = unity();
		// No login happens in this test, so the SDK instance has no session.
		PP pp = PPImpl.getInstance();
		// Both open calls return an empty transaction id, and no Activity is started anywhere.
		assertEquals("", pp.openPurchaseProduct(game, 1001, null, 7));
		assertEquals("", pp.openPurchaseGameCurrencyProduct(game, 2001, 7));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The facade reports the same refusal as a failure message carrying ResultCode 120.
		facade.openPurchaseGameCurrencyProduct(2001);
		assertTrue(unity.last("failedToOpenPurchaseGameCurrencyProduct").contains("\"ResultCode\":\"120\""));
	}

	@Test
	public void googlePlayPurchaseEndsUnpaidAndSaysSo() {
		PP pp = start(PPConfig.PG.GOOGLEPLAY, "alice@example.com", "alice123");
		// nothing on this machine binds the Market billing service
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		pp.purchase(game, "demo.premium");
		PPPurchaseActivity purchase = Flows.next(PPPurchaseActivity.class);
		PPPaymentGoogleplayInputActivity input = Flows.next(PPPaymentGoogleplayInputActivity.class);
		// The billing check is started as a service, which Robolectric records but does not run,
		// so the test builds and runs it by hand.
		Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(BillingService.class, check).create().startCommand(0, 1);

		confirm(said("In-app billing is not supported on this device."));
		// The failure also reaches the delegate as an ApiFailException with the not-supported
		// code.
		assertEquals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED, ((ApiFailException) purchaseFails.get(0)).resultCode);
		DashboardScreens.result(input, purchase);
		assertTrue(purchase.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
	}

	/** Test code alone: a Market that takes every request and answers later, by the broadcasts the test sends. */
	private static final class Market extends IMarketBillingService.Stub {
		/**
		 * Billing request types in arrival order. Each answer's REQUEST_ID is that request's
		 * 1-based position, so the third request gets 3, the id the RESPONSE_CODE broadcast below
		 * refers to.
		 */
		final List<String> requests = new ArrayList<>();

		@Override
		public Bundle sendBillingRequest(Bundle request) {
			requests.add(request.getString("BILLING_REQUEST"));
			Bundle answer = new Bundle();
			answer.putLong("REQUEST_ID", requests.size());
			if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
				// Only purchase requests get a PendingIntent, and it is empty, because no Market
				// screen runs here.
				answer.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), 0));
			}
			return answer;
		}
	}

	/** Runs the billing service that the SDK started, as Android would (the Market's bind is no start). */
	private static void runBillingService() {
		// Idles first, so services started by posted work are recorded. It runs the oldest start,
		// idles for its results, then clears the rest so the next call sees only new starts.
		TestSupport.idle();
		Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(BillingService.class, command).create().startCommand(0, 1);
		TestSupport.idle();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
	}

	@Test
	public void googlePlayMarketBroadcastsReachTheGameThroughTheReceiver() {
		PP pp = start(PPConfig.PG.GOOGLEPLAY, "alice@example.com", "alice123");
		pp.initializePurchase(Map.<String, Object>of("involve_server", false));
		Market market = new Market();
		// Binding the Market action within its package now reaches the Market object above, under
		// the given component name.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), market);
		pp.purchase(game, "demo.premium");
		Flows.next(PPPurchaseActivity.class);
		Flows.next(PPPaymentGoogleplayInputActivity.class);
		runBillingService();
		// The first service run checks that billing is supported and then restores transactions,
		// in that order.
		assertEquals(List.of("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS"), market.requests);

		// the restored purchases' data does not verify: nothing is delivered and the purchase is asked for
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", "{\"nonce\":1,\"orders\":[]}").putExtra("inapp_signature", "c2lnbmVk"));
		runBillingService();
		// The purchase is requested third, so its REQUEST_ID is 3.
		assertEquals("REQUEST_PURCHASE", market.requests.get(2));
		assertTrue(purchaseFails.isEmpty());

		// Answers request 3 with the user-cancelled code, sent as its ordinal in
		// Consts.ResponseCode.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", 3L).putExtra("response_code", Consts.ResponseCode.RESULT_USER_CANCELED.ordinal()));
		runBillingService();
		// A user cancel reaches the delegate as an ApiFailException with API_ERR_PAY_USER_CANCEL.
		assertEquals(ErrorCode.API_ERR_PAY_USER_CANCEL, ((ApiFailException) purchaseFails.get(0)).resultCode);
	}
}
