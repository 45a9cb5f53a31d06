package com.brareno.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.task.TaskRegistry;
import com.brareno.stubserver.StubServer;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
 * void resetWorld()            reseeds the demo world and empties the SDK's task registry (call it
 *                              before each test; initSdk does).
 *                              StubServer.world() gives the world itself, to arrange or check state.
 * PPConfig config()            the demo app on ApiServer.QA, Country.KOR, no adult auth, defaults.
 * PP initSdk(PPDelegate d)     startServer(), resetWorld(), then PPImpl.init(config(), d,
 *                              the application, new Handler(Looper.getMainLooper())).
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
		// a new process starts with no running tasks; a test's task whose result was never
		// delivered would otherwise block the same key (dump_score, logins) in the next test
		try {
			java.lang.reflect.Field f = TaskRegistry.class.getDeclaredField("runningTasks");
			f.setAccessible(true);
			((java.util.Map<?, ?>) f.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static PPConfig config() {
		return new PPConfig(APP_ID, APP_KEY, APP_SECRET, PPConfig.ApiServer.QA, PPConfig.Country.KOR, false, null);
	}

	public static PP initSdk(PPDelegate delegate) {
		startServer();
		resetWorld();
		return PPImpl.init(config(), delegate, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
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
}
