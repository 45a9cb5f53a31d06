package com.brareno.unity3d;
import com.brareno.example.UnityHostExample;
import com.brareno.stubserver.StubServer;
import com.brareno.stubserver.World;
import android.view.*;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class TmpUnityScratchTest {
	static void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " shown=" + v.isShown() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
	@Test public void find() throws Exception {
		System.out.println("PROP[" + System.getProperty("unity.script") + "]");
		PPFacade f = UnityHostExample.start();
		UnityHostExample.call(f, "initializeBrareNo BrareNoManager 100 demo-app-key demo-app-secret false 1 KOR false LANDSCAPE WARN PAYGATE \"\"");
		UnityHostExample.call(f, "autoLogin");
		World w = StubServer.world();
		World.Member m = w.members.get(w.devices.values().iterator().next());
		m.anonymous = false; m.email = "g@example.com"; m.passwd = "x";
		UnityHostExample.call(f, "autoLogin");
		UnityHostExample.call(f, "openHome 0");
		for (android.app.Activity a : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getClass().getName().isEmpty() ? null : new android.app.Activity[0]) {}
		java.lang.reflect.Field fs = UnityHostExample.class.getDeclaredField("screens"); fs.setAccessible(true);
		java.util.List<?> l = (java.util.List<?>) fs.get(null);
		Object s = l.get(l.size() - 1);
		java.lang.reflect.Field fc = s.getClass().getDeclaredField("controller"); fc.setAccessible(true);
		android.app.Activity a = ((org.robolectric.android.controller.ActivityController<?>) fc.get(s)).get();
		dump(a.getWindow().getDecorView(), "");
		android.widget.TabHost th = ((android.app.TabActivity) a).getTabHost();
		for (android.view.ViewParent pp = th; pp != null; pp = pp.getParent()) System.out.println("P " + pp);
		System.out.println("decor " + a.getWindow().getDecorView() + " win=" + a.getWindow());
		System.out.println("tabs=" + th.getTabWidget().getTabCount() + " cur=" + th.getCurrentTab() + " view=" + th.getCurrentView() + " same=" + (th == a.findViewById(android.R.id.tabhost)) + " mgr=" + ((android.app.TabActivity) a).getLocalActivityManager().getCurrentActivity());
	}
}
