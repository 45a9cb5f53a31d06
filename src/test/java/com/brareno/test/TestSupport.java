package com.brareno.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.Outcome;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.task.TaskRegistry;
import com.brareno.core.model.Member;
import com.brareno.core.model.ToastBannerType;
import com.brareno.stubserver.StubServer;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.billing.googleplay.BillingService;
import com.brareno.ui.internal.UIHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Support for every Robolectric test (and the Unity example) against the stand-in API server
 * (stubs/server, com.brareno.stubserver).
 *
 * <pre>
 * APP_ID, APP_KEY, APP_SECRET  the demo app (100) of the server's world; see World.java for the
 *                              members (alice@example.com / alice123 ...), boards, achievements...
 * int startServer()            starts the server once and returns its port; sets
 *                              brareno.api.host=localhost:PORT and the twitter4j.* base URLs (REST,
 *                              OAuth) to https://localhost:PORT/... The server lives in Robolectric's
 *                              sandbox class loader, which test classes of the same configuration
 *                              share; a sandbox of another configuration starts its own server on a
 *                              new port and points the settings there.
 * void resetWorld()            reseeds the demo world and puts back the SDK's process-wide state
 *                              that a test changes (task registry, cached promotion banners, toast
 *                              banner types) as a new process has it; call it before each test
 *                              (initSdk does). StubServer.world() gives the world itself.
 * PPConfig config([options])   the demo app on ApiServer.QA, Country.KOR, no adult auth.
 * PP init(PPConfig, PPDelegate) PPImpl.init on the application and a main-looper Handler.
 * PP initSdk(PPDelegate d)     startServer(), resetWorld(), then init(config(), d).
 * Member login(email, passwd)  logs a demo member in through PPCore.
 * UnityMessages                a rule keeping what the test prints, to find the UnitySendMessage lines.
 * void idle()                  runs the (paused) main looper until it and the AsyncTask pool are quiet.
 * void idleUntil(BooleanSupplier done[, long timeoutMs])
 *                              runs the main looper and lets background threads work until done
 *                              is true; AssertionError after the timeout (default 20 s).
 * </pre>
 */
public final class TestSupport {

	public static final long APP_ID = 100;
	public static final String APP_KEY = "demo-app-key";
	public static final String APP_SECRET = "demo-app-secret";

	private TestSupport() {
	}

	public static synchronized int startServer() {
		try {
			if (System.getProperty("javax.net.ssl.trustStore") == null) {
				System.setProperty("javax.net.ssl.trustStore", "stubs/server/localhost.p12");
				System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
				System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			}
			int port = StubServer.start();
			String base = "https://localhost:" + port;
			System.setProperty("brareno.api.host", "localhost:" + port);
			System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
			System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
			System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
			return port;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	public static void resetWorld() {
		StubServer.reset();
		// a new process starts with no running tasks (a test's task whose result was never
		// delivered would block the same key in the next test), no cached banners, every toast type,
		// the SDK version shown as the server decides, no Market billing service bound
		ReflectionHelpers.<Map<?, ?>>getStaticField(TaskRegistry.class, "runningTasks").clear();
		ReflectionHelpers.setStaticField(PPCore.class, "promotionBannerList", null);
		UIHelper.showedToastBanner = EnumSet.allOf(ToastBannerType.class);
		UIHelper.DISPLAYSDKVERSION = null;
		ReflectionHelpers.setStaticField(BillingService.class, "mService", null);
	}

	public static PPConfig config() {
		return config(null);
	}

	public static PPConfig config(PPConfig.OptionalConfig options) {
		return new PPConfig(APP_ID, APP_KEY, APP_SECRET, PPConfig.ApiServer.QA, PPConfig.Country.KOR, false, options);
	}

	public static PP init(PPConfig config, PPDelegate delegate) {
		return PPImpl.init(config, delegate, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
	}

	public static PP initSdk(PPDelegate delegate) {
		startServer();
		resetWorld();
		return init(config(), delegate);
	}

	public static Member login(String email, String passwd) {
		Outcome<Member> o = new Outcome<>();
		PPCore.getInstance().login(o, email, passwd, false, null);
		return o.get();
	}

	public static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			main.idle();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !main.isIdle();
			quiet = busy ? 0 : quiet + 1;
			sleep();
		}
	}

	public static void idleUntil(BooleanSupplier done) {
		idleUntil(done, 20000);
	}

	public static void idleUntil(BooleanSupplier done, long timeoutMs) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			main.idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + timeoutMs + " ms");
			}
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Keeps what the test prints (the UnityPlayer stand-in prints each UnitySendMessage); prints it after. */
	public static final class UnityMessages extends ExternalResource {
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

		public String printed() {
			return out.toString();
		}

		/** The message of the last UnitySendMessage to method; null when none was sent. */
		public String last(String method) {
			String last = null;
			for (Matcher m = Pattern.compile("UnitySendMessage BrareNoManager " + method + " (.*)").matcher(printed()); m.find();) {
				last = m.group(1);
			}
			return last;
		}

		/** Whether UnitySendMessage reached method, with the message when one is given. */
		public boolean sent(String method, String... message) {
			String line = "UnitySendMessage BrareNoManager " + method + " " + (message.length > 0 ? message[0] + "\n" : "");
			return printed().contains(line);
		}
	}
}
