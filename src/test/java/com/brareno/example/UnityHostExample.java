package com.brareno.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.brareno.test.TestSupport;
import com.brareno.unity3d.PPFacade;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays Unity's part for PPFacade, with Robolectric as Android.
 * mvn -q test -Dtest=UnityHostExample -Dunity.script=FILE
 * It starts the stand-in server, points the SDK at it, sets up a plain host Activity as
 * UnityPlayer.currentActivity and one PPFacade, then runs the script (without one,
 * src/test/resources/unity/default-script.txt): one call a line, "methodName arg1 arg2 ...",
 * arguments converted to the parameter types as AndroidJavaObject.Call does ("" is the empty
 * string, quotes keep spaces, a,b,c is an array, an Activity parameter is
 * UnityPlayer.currentActivity); blank lines and # comments are skipped. After each call the SDK
 * runs until idle; every Activity it starts is brought up and printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
	/** The SDK's activities that are up, each with the one that started it. */
	private static final List<Screen> screens = new ArrayList<>();

	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity parent;
		IntentForResult start;
	}

	@Test
	public void run() throws Exception {
		String file = System.getProperty("unity.script", "");
		PPFacade facade = start();
		try (BufferedReader in = file.isEmpty()
				? new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/unity/default-script.txt"), StandardCharsets.UTF_8))
				: Files.newBufferedReader(Paths.get(file))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					call(facade, line);
				}
			}
		}
	}

	/** Starts the stand-in server and Unity's part: the host Activity and one PPFacade. */
	public static PPFacade start() throws Exception {
		TestSupport.startServer();
		TestSupport.resetWorld();
		screens.clear();
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		return new PPFacade();
	}

	/**
	 * Calls one script line on the facade as Unity would, then lets the SDK run. Returns what the
	 * method returned, or what it threw.
	 */
	public static Object call(PPFacade facade, String line) throws Exception {
		System.out.println("> " + line);
		List<String> words = new ArrayList<>();
		for (Matcher m = WORD.matcher(line); m.find();) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		String name = words.remove(0);
		for (Method method : PPFacade.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			int w = 0;
			for (Class<?> t : types) {
				w += t == Activity.class ? 0 : 1;
			}
			if (!method.getName().equals(name) || w != words.size()) {
				continue;
			}
			Object[] args = new Object[types.length];
			for (int i = 0, j = 0; i < types.length; i++) {
				args[i] = types[i] == Activity.class ? UnityPlayer.currentActivity : convert(types[i], words.get(j++));
			}
			Object result;
			try {
				result = method.invoke(facade, args);
				if (method.getReturnType() != void.class) {
					System.out.println("= " + result);
				}
			} catch (InvocationTargetException e) {
				result = e.getCause();
				System.out.println("! " + result);
			}
			settle();
			return result;
		}
		throw new IllegalArgumentException("no PPFacade method for: " + line);
	}

	private static Object convert(Class<?> t, String s) {
		if (t.isArray()) {
			String[] parts = s.isEmpty() ? new String[0] : s.split(",");
			Object a = Array.newInstance(t.getComponentType(), parts.length);
			for (int i = 0; i < parts.length; i++) {
				Array.set(a, i, convert(t.getComponentType(), parts[i]));
			}
			return a;
		}
		if (t == int.class) return Integer.valueOf(s);
		if (t == long.class) return Long.valueOf(s);
		if (t == float.class) return Float.valueOf(s);
		if (t == double.class) return Double.valueOf(s);
		if (t == boolean.class) return Boolean.valueOf(s);
		return s;
	}

	/**
	 * Runs the SDK until idle; brings up each Activity it starts, as Android would, hands the
	 * result of each that finishes to the one that started it for a result.
	 */
	public static void settle() throws Exception {
		for (boolean busy = true; busy;) {
			idle();
			busy = false;
			for (IntentForResult next; (next = shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult()) != null;) {
				busy = true;
				Screen s = new Screen();
				s.parent = screens.isEmpty() ? UnityPlayer.currentActivity : screens.get(screens.size() - 1).controller.get();
				s.start = next;
				if (next.intent.getComponent() == null) {
					System.out.println("[started " + next.intent + "]");
					continue;
				}
				Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
				s.controller = Robolectric.buildActivity(cls, next.intent).setup();
				screens.add(s);
				idle();
				System.out.println("[" + cls.getSimpleName() + "]" + texts(s.controller.get().getWindow().getDecorView()));
				if (s.controller.get() instanceof TabActivity) {
					// Robolectric's TabHost only records its tabs: start the current one, as its LocalActivityManager would
					TabHost.TabSpec tab = shadowOf(((TabActivity) s.controller.get()).getTabHost()).getCurrentTabSpec();
					s.controller.get().startActivity(shadowOf(tab).getContentAsIntent());
				}
			}
			for (Screen s : new ArrayList<>(screens)) {
				Activity a = s.controller.get();
				if (a.isFinishing()) {
					busy = true;
					screens.remove(s);
					if (s.start.requestCode >= 0) {
						shadowOf(s.parent).receiveResult(s.start.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					}
					s.controller.pause().stop().destroy();
				}
			}
		}
	}

	/** Lets the main looper and the SDK's background work run until nothing is due within a second. */
	public static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long advanced = 0; advanced < 30000;) {
			TestSupport.idle();
			long next = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
			if (main.getNextScheduledTaskTime().isZero() || next > 1000) {
				return;
			}
			main.idleFor(Duration.ofMillis(Math.max(next, 1)));
			advanced += Math.max(next, 1);
		}
	}

	/** The texts of the TextViews shown under v, each as " | text". */
	public static String texts(View v) {
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			return v.isShown() && t.length() > 0 ? " | " + t : "";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
