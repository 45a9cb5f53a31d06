/*
 * Opens the achievement screen, promotion banners and toast banners through the PP and Unity
 * facade entry points, then inspects the started activities, popup windows and toasts under
 * Robolectric. start() installs a delegate that records each UI that appears and counts score and
 * achievement callbacks. Tests poll these with TestSupport.idleUntil because results arrive
 * asynchronously. The @Before method clears PPCore's banner cache by reflection, so each test
 * starts with no banners listed and must list them before any can open. Messages sent to Unity are
 * captured by the UnityMessages rule and checked by name and argument.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.internal.Outcome;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.ToastBannerType;
import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate.UIType;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.unity3d.PPFacade;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The achievement screen, promotion banners (image, HTML, text), the in-app browser a
 * banner opens, and the toast banners, against the stand-in's demo world (Alice has done
 * achievement 1 of 1..3, 3 is hidden; banner 1 "Summer event" is an image linking inside the app,
 * banner 2 "New stages" an HTML page).
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementBannerFlowsTest {

	@Rule
	public final TestSupport.UnityMessages unity = new TestSupport.UnityMessages();
	/**
	 * UI types reported through onBrareNoAppear, in call order.
	 */
	private final List<UIType> appeared = new ArrayList<>();
	/**
	 * Volatile so that polling lambdas see increments made in callbacks that may run on other
	 * threads.
	 */
	private volatile int toastCallbacks;

	private PP start() {
		// The overrides call super first so the default delegate handling still runs, then record
		// or count the callback.
		return TestSupport.initSdk(new PPDelegateImpl() {
			@Override
			public void onBrareNoAppear(UIType type) {
				appeared.add(type);
			}

			@Override
			public void onSubmitScore(ScorePostResult result) {
				super.onSubmitScore(result);
				toastCallbacks++;
			}

			@Override
			public void onPostAchievementStatus(Achievement result) {
				super.onPostAchievementStatus(result);
				toastCallbacks++;
			}
		});
	}

	private static String toastText(Toast t) {
		// Reads the message line from the toast's custom layout by resource id.
		return ((TextView) t.getView().findViewById(ResourceUtil.get_id("pp_noti_welcome_text"))).getText().toString();
	}

	@Test
	public void openAchievementShowsDoneAndLockedAchievementsWithTheirPoints() {
		PP pp = start();
		TestSupport.login("alice@example.com", "alice123");
		pp.openAchievement(Flows.host());
		assertEquals(List.of(UIType.ACHIEVEMENT), appeared);
		PPAchievementMain screen = Flows.next(PPAchievementMain.class);
		ListView lv = (ListView) Flows.view(screen, "pp_achvs");
		// The adapter fills asynchronously, so the test waits for the first row before reading
		// any.
		TestSupport.idleUntil(() -> lv.getAdapter().getCount() > 0);

		// Points 10+20+30 give the /60 total below; Alice has done only First Steps, so 1
		// achievement and 10 points.
		assertEquals(List.of("First Steps 10 pts", "High Roller 20 pts", "Secret Room 30 pts"), Flows.rows(lv, "pp_name", "pp_points"));
		View done = lv.getAdapter().getView(0, null, lv), open = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, done.findViewById(ResourceUtil.get_id("pp_achv_check")).getVisibility());
		assertEquals(View.GONE, open.findViewById(ResourceUtil.get_id("pp_achv_check")).getVisibility());
		// Hidden achievement 3 uses the screen's own locked drawable as its icon background,
		// compared by identity.
		assertSame(screen.locked, lv.getAdapter().getView(2, null, lv).findViewById(ResourceUtil.get_id("pp_icon")).getBackground());
		assertEquals("1", Flows.text(screen, "pp_achv_info_achieved_count"));
		assertEquals("/3", Flows.text(screen, "pp_achv_info_achievement_total_count"));
		assertEquals("10", Flows.text(screen, "pp_achv_info_achieved_points"));
		assertEquals("/60", Flows.text(screen, "pp_achv_info_total_points"));
	}

	@Before
	public void noBannersCachedYet() throws Exception {
		// promotionBannerList is static, so it is set with a null target; clearing it forgets
		// banners listed by an earlier test.
		Field cached = PPCore.class.getDeclaredField("promotionBannerList");
		cached.setAccessible(true);
		cached.set(null, null);
	}

	@Test
	public void promotionBannerOpensOnceListedItsLinkOpensInsideAndItsCloseReachesUnity() {
		PPFacade facade = Flows.unity(Flows.host());
		// Nothing is cached yet, so the banner cannot open until a listing has run.
		assertFalse(facade.openPromotionBanner("summer"));
		facade.listPromotionBanners();
		// The listing answers with a Unity message, and waiting for it ensures the cache is
		// filled.
		TestSupport.idleUntil(() -> unity.sent("didListPromotionBanners"));

		assertTrue(facade.openPromotionBanner("summer"));
		PPPromotionBanner banner = Flows.next(PPPromotionBanner.class);
		View close = Flows.view(banner, "btn_close");
		// The close button becomes enabled once the banner is ready, so the test waits for that
		// before reading the slides.
		TestSupport.idleUntil(close::isEnabled);
		ViewGroup slide = (ViewGroup) Flows.view(banner, "imgLeft");
		// A height of 60 shows that the banner image was decoded and set into the first child of
		// the slide.
		assertEquals(60, ((ImageView) slide.getChildAt(0)).getDrawable().getIntrinsicHeight());

		slide.performClick();
		PPInLinkWebViewActivity browser = Flows.next(PPInLinkWebViewActivity.class);
		// An in-app link resolves against the API host system property and is loaded in the app's
		// own WebView.
		String page = "http://" + System.getProperty("brareno.api.host") + "/eula/event";
		assertEquals(page, shadowOf((WebView) Flows.view(browser, "webview")).getLastLoadedUrl());
		Flows.view(browser, "btn_close").performClick();
		assertTrue(browser.isFinishing());

		close.performClick();
		assertTrue(banner.isFinishing());
		// Closing reports to Unity with an empty argument.
		assertTrue(unity.sent("didClosePromotionBanner", ""));
	}

	@Test
	public void textBannerShowsItsTitleAndATapOpensThatBanner() {
		PP pp = start();
		Activity game = Flows.host();
		assertFalse(pp.openPromotionTextBanner("news", game));
		Outcome<List<AppBanner>> listed = new Outcome<>();
		pp.listPromotionBanners(listed);
		// Blocks until the listing completes; before that, openPromotionTextBanner returns false.
		listed.get();

		assertTrue(pp.openPromotionTextBanner("news", game));
		// The text banner is a PopupWindow whose first child holds the title of the HTML banner.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup content = (ViewGroup) popup.getContentView();
		assertEquals("New stages", ((TextView) content.getChildAt(0)).getText().toString());

		content.performClick();
		assertFalse(popup.isShowing());
		Intent open = Flows.nextIntent();
		// Tapping only dismisses the popup and starts an intent; index 1 leads to banner 2's page,
		// as the check below confirms.
		assertEquals(1, open.getIntExtra("APPBANNER_IDX", -1));
		PPPromotionBanner banner = Robolectric.buildActivity(PPPromotionBanner.class, open).setup().get();
		// The HTML banner's WebView is the second child of the slide container.
		WebView page = (WebView) ((ViewGroup) Flows.view(banner, "imgLeft")).getChildAt(1);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/banners/2.html"));
	}

	@Test
	public void welcomeToastAfterLogin() {
		// autoLogin on a fresh install signs in a guest, whose nickname the welcome toast shows.
		start().autoLogin();
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Welcome, Guest1001!", toastText(toast));
		assertEquals(View.VISIBLE, toast.getView().findViewById(ResourceUtil.get_id("pp_noti_welcome_logo")).getVisibility());
	}

	@Test
	public void toastBannersShowOnlyTheChosenTypesAndWaitWhileHeld() {
		PP pp = start();
		TestSupport.login("alice@example.com", "alice123");
		pp.showToastBanner(EnumSet.of(ToastBannerType.Achievement));
		// Calling with (2, 1) holds toasts back and (2, 0) later releases them, as the counts
		// below show.
		pp.updateToastBannerDisplayState(2, 1);

		// A score and an achievement both post, but only the Achievement type was chosen, so at
		// most one toast can appear.
		pp.submitScore(new ScorePostParam(1000, 1800), null);
		pp.postAchievementStatus(2, Achievement.Status.DONE, null);
		TestSupport.idleUntil(() -> toastCallbacks == 2);
		// After both callbacks, one more idle gives any toast time to show; while toasts are held,
		// none may.
		TestSupport.idle();
		assertEquals(0, ShadowToast.shownToastCount());

		pp.updateToastBannerDisplayState(2, 0);
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Achievement completed: High Roller", toastText(ShadowToast.getLatestToast()));
	}
}
