package com.brareno.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.brareno.example.UnityHostExample;
import com.brareno.ui.activity.PPError;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.unity3d.PPFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpResBaseScratchTest {
	@Test
	public void render() throws Exception {
		PPFacade f = UnityHostExample.start();
		UnityHostExample.call(f, "initializeBrareNo BrareNoManager 100 demo-app-key demo-app-secret false 1 KOR false LANDSCAPE WARN PAYGATE \"\"");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PPError.class).putExtra("ERROR_TYPE", "java.net.ConnectException").putExtra("WHITELABEL", true);
		Activity a = Robolectric.buildActivity(PPError.class, i).setup().get();
		System.out.println("ERR" + UnityHostExample.texts(a.getWindow().getDecorView()));
		Intent e = new Intent(RuntimeEnvironment.getApplication(), PPEula.class).putExtra("eula_item", new EulaLinkItem(ResourceUtil.get_string("pp_eula"), ResourceUtil.get_string("pp_eula_url")));
		Activity b = Robolectric.buildActivity(PPEula.class, e).setup().get();
		System.out.println("EULA" + UnityHostExample.texts(b.getWindow().getDecorView()));
		System.out.println("URL " + shadowOf((WebView) b.findViewById(ResourceUtil.get_id("pp_eula_webview"))).getLastLoadedUrl());
		System.out.println("THEME " + b.getPackageManager().getActivityInfo(b.getComponentName(), 0).theme + " " + ResourceUtil.get_style("pp_main"));
	}
}
