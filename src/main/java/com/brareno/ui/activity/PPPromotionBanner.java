/*
 * Shows promotion banners full screen, one at a time. onCreate reads the banner list from PPCore
 * and finishes at once if it is empty. If the intent carries a valid APPBANNER_IDX, only that
 * banner is shown; otherwise all of them are. Two slide views take turns: the visible one holds
 * banner mCurIdx, and a slide loads the neighbouring banner into the hidden one, then animates
 * both across the display width. Load callbacks from the slide views drive the loading bar, the
 * arrow visibility and the close button, and finish always notifies the delegate.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.AppBanner;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.AppBannerWrapper;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPPromotionSlideItemView;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner view for promotions.
 * 
 * <p>
 * Closes right away when there's no promotion banner.
 * <p>
 * You may move between the banners in the list with the left and right arrow buttons, where all of them disappear when there's only one banner.
 */
public class PPPromotionBanner extends PPBaseActivity {
	/**
	 * Placeholder shown in a slide view until its download finishes; it must be loaded before
	 * setWidget passes it to setInitialParams.
	 */
	private Drawable imgDefault;
	/**
	 * Latest requested loading state; the delayed runnable checks it so the bar only appears if
	 * loading is still running.
	 */
	private boolean isShowLoadingBar;
	private Button btnClose;

	private ImageButton btnLeft;
	private ProgressBar loadingProgress;

	private ImageButton btnRight;
	private PPPromotionSlideItemView ivLeft;

	private PPPromotionSlideItemView ivRight;

	/**
	 * Each banner paired with a PPUrlImage, or with null when the banner has no image URL.
	 */
	private ArrayList<AppBannerWrapper> mAppBannerList;
	/**
	 * Stays -1 until onCreate shows the first banner; after that it ranges from 0 to size - 1.
	 */
	private int mCurIdx = -1;
	/**
	 * Most recent outgoing and incoming animations; while either is still running, isAnimating
	 * blocks new slides.
	 */
	private SlideTranslateAnimation animationLeft;
	private SlideTranslateAnimation animationRight;

	/**
	 * Its width is the slide distance for both animations.
	 */
	private Display display;

	private int defaultBgColor = Color.rgb(38, 38, 38); // Banner_background_color

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_promotion_banner"));

		List<AppBanner> appBannerList = PPCore.getInstance().getPromotionBannerList();
		mAppBannerList = new ArrayList<AppBannerWrapper>();

		if (appBannerList == null || appBannerList.size() == 0) {
			// Returns right after finish so nothing else is set up; the finish override still
			// notifies the delegate.
			finish();
			return;
		} else {
			boolean hasKeyword = false;
			Intent i = getIntent();
			if (i != null) {
				// With 5 banners, APPBANNER_IDX 2 shows only the third one; the default -1, or an
				// out-of-range 5, falls back to the full list.
				int targetId = i.getIntExtra("APPBANNER_IDX", -1);
				if (targetId >= 0 && targetId < appBannerList.size()) {
					AppBanner item = appBannerList.get(targetId);
					String imgUrl = item.getImgUrl();
					mAppBannerList.add(new AppBannerWrapper(item, imgUrl != null ? new PPUrlImage(null, null, imgUrl) : null));
					hasKeyword = true;
				}
			}

			if (!hasKeyword) {
				for (AppBanner appBanner : appBannerList) {
					String imgUrl = appBanner.getImgUrl();
					mAppBannerList.add(new AppBannerWrapper(appBanner, imgUrl != null ? new PPUrlImage(null, null, imgUrl) : null));
				}
			}
		}

		imgDefault = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_bg_loading"), getResources());

		setWidget();
		setListener();

		// setWidget and setListener must run first because they assign the views used here; ivLeft
		// starts as the visible view.
		mCurIdx = 0;
		setViewAppBannerItem(ivLeft, mCurIdx);

	}

	/**
	 * 替换新AppBanner元素
	 */
	private void setViewAppBannerItem(PPPromotionSlideItemView container, int index) {
		// Resetting the background and placeholder before downloading keeps the previous banner
		// from showing while the new one loads.
		AppBannerWrapper appBannerWrapper = mAppBannerList.get(index);
		container.setBackgroundColor(defaultBgColor);
		container.setImageDrawable(imgDefault);
		container.downloadView(appBannerWrapper);
	}

	private void setWidget() {
		ivLeft = (PPPromotionSlideItemView)findViewById(ResourceUtil.get_id("imgLeft"));
		ivRight = (PPPromotionSlideItemView)findViewById(ResourceUtil.get_id("imgRight"));
		// Only ivLeft starts visible; visibility is what tells the slide methods which view is
		// current.
		ivRight.setVisibility(View.INVISIBLE);

		btnLeft = (ImageButton)findViewById(ResourceUtil.get_id("btn_left"));
		btnRight = (ImageButton)findViewById(ResourceUtil.get_id("btn_right"));

		loadingProgress = (ProgressBar)findViewById(ResourceUtil.get_id("progress_bar5"));
		loadingProgress.setVisibility(View.INVISIBLE);

		display = getWindowManager().getDefaultDisplay();

		ivLeft.setBackgroundColor(defaultBgColor);
		ivRight.setBackgroundColor(defaultBgColor);

		ivLeft.setInitialParams(this, imgDefault, ImageView.ScaleType.FIT_XY);
		ivRight.setInitialParams(this, imgDefault, ImageView.ScaleType.FIT_XY);

		// A single banner hides both arrows; otherwise the left arrow starts disabled because
		// index 0 is shown.
		if (mAppBannerList.size() <= 1) {
			btnLeft.setVisibility(View.INVISIBLE);
			btnRight.setVisibility(View.INVISIBLE);
		} else {
			btnLeft.setEnabled(false);
		}

		btnClose = (Button)findViewById(ResourceUtil.get_id("btn_close"));
		// Enabled by whichever comes first: the 3-second timer or onFinishSlideItemLoad.
		btnClose.setEnabled(false);

		// 닫기 버튼은 3초후에 활성화된다.
		btnClose.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!btnClose.isEnabled()) {
					btnClose.setEnabled(true);
				}

			}
		}, 3*1000);
	}

	private void setListener() {
		final PPPromotionSlideItemView.OnSlideItemListener slideListener = new PPPromotionSlideItemView.OnSlideItemListener() {

			// Confirming retries the download on the same view and banner; cancelling closes the
			// whole banner screen.
			@Override
			public void onTimeOut(final PPPromotionSlideItemView view, final AppBannerWrapper appBannerWrapper) {
				showLoadingBar(false);

				new AlertDialog.Builder(PPPromotionBanner.this).setMessage(ResourceUtil.get_string("pp_err_banner_get_image"))
				.setPositiveButton(ResourceUtil.get_string("pp_confirm"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						view.downloadView(appBannerWrapper);
					}
				}).setNegativeButton(ResourceUtil.get_string("pp_cancel"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).show();
			}

			@Override
			public void onStartSlideItemLoad() {
				showLoadingBar(true);
			}

			@Override
			public void onFinishSlideItemLoad() {
				showLoadingBar(false);

				// 닫기 버튼은 이미지가 로딩되여 3초 이내에 활성화 된다.
				if (!btnClose.isEnabled()) {
					btnClose.setEnabled(true);
				}
			}
		};
		final View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int id = v.getId();

				// The close button is matched by id; a tap on either slide view is forwarded to
				// that view's onClickView.
				if (id == ResourceUtil.get_id("btn_close")) {
					finish();
				}else if (v instanceof PPPromotionSlideItemView) {
					((PPPromotionSlideItemView) v).onClickView();
				}
			}
		};

		ivLeft.setOnSlideItemListener(slideListener);
		ivRight.setOnSlideItemListener(slideListener);

		ivLeft.setOnClickListener(onClickListener);
		ivRight.setOnClickListener(onClickListener);
		btnClose.setOnClickListener(onClickListener);

		// Arrow listeners are set only when there is more than one banner, matching the arrows
		// hidden in setWidget.
		if (mAppBannerList.size() > 1) {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					slideLeft();
				}
			});

			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					slideRight();
				}
			});
		}
	}

	private boolean isAnimating() {
		// Both fields are null before the first slide, which counts as not animating.
		return (animationLeft != null && !animationLeft.hasEnded()) || (animationRight != null && !animationRight.hasEnded());
	}

	/**
	 * 좌측이동버튼의 할성화 여부를 돌려준다.
	 */
	private boolean enableSlideLeft() {
		// For example, false at index 0, or while the previous slide is still moving.
		return (!isAnimating() && mAppBannerList.size() > 1 && mCurIdx > 0);
	}

	/**
	 * 우측이동버튼의 할성화 여부를 돌려준다.
	 */
	private boolean enableSlideRight() {
		return (!isAnimating() && mAppBannerList.size() > 1 && mCurIdx < (mAppBannerList.size() - 1));
	}

	/**
	 * 로딩바의 현시 and 숨기기 
	 */
	private void showLoadingBar(boolean bShow) {
		// With a single banner the arrows stay hidden whatever the loading state.
		if (mAppBannerList.size() > 1) {

			if (bShow) {
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
			} else {
				btnLeft.setVisibility(View.VISIBLE);
				btnRight.setVisibility(View.VISIBLE);
			}
		}

		isShowLoadingBar = bShow;
		if (bShow) {
			// The 200 ms delay means a load that finishes within that time never shows the bar,
			// because isShowLoadingBar is false by the time the runnable runs.
			loadingProgress.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isShowLoadingBar)
						loadingProgress.setVisibility(View.VISIBLE);
				}
			}, 200);

		} else {
			loadingProgress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 이동버튼들의 할성화/비할성화 상태를 업데이트한다.
	 */
	private void updateSlideButton() {
		// For example, with 3 banners index 0 enables only right, index 2 only left, and index 1
		// both.
		if (mCurIdx == 0) {
			btnLeft.setEnabled(false);
			btnRight.setEnabled(true);
		} else if (mCurIdx == (mAppBannerList.size() - 1)) {
			btnLeft.setEnabled(true);
			btnRight.setEnabled(false);
		} else {
			btnLeft.setEnabled(true);
			btnRight.setEnabled(true);
		}
	}

	/**
	 * 좌측으로 이동한다.
	 * 
	 * @return 이동했으면 true
	 */
	public boolean slideLeft() {
		// Loads banner mCurIdx - 1 into the hidden view. With a 720-pixel display, the current
		// view moves from 0 to 720 (out to the right) and the next from -720 to 0. The current
		// view is hidden at once, so it becomes the spare for the next slide.
		boolean bSliding = false;

		if (enableSlideLeft()) {
			PPPromotionSlideItemView currentView;
			PPPromotionSlideItemView nextView;

			if (ivLeft.getVisibility() == View.VISIBLE) {
				currentView = ivLeft;
				nextView = ivRight;
			} else {
				currentView = ivRight;
				nextView = ivLeft;
			}

			nextView.setVisibility(View.VISIBLE);

			setViewAppBannerItem(nextView, mCurIdx - 1);

			animationLeft = new SlideTranslateAnimation(0, display.getWidth(), 0, 0);
			currentView.startAnimation(animationLeft);

			animationRight = new SlideTranslateAnimation(-display.getWidth(), 0, 0, 0);
			nextView.startAnimation(animationRight);

			mCurIdx--;

			currentView.setVisibility(View.INVISIBLE);

			updateSlideButton();
			bSliding = true;
		}

		return bSliding;
	}

	/**
	 * 우측으로 이동한다.
	 * 
	 * @return 이동했으면 true
	 */
	public boolean slideRight() {
		// Mirror of slideLeft: loads banner mCurIdx + 1, moves the current view from 0 to -720 and
		// brings the next one in from 720 to 0 on a 720-pixel display.
		boolean bSliding = false;

		if (enableSlideRight()) {
			PPPromotionSlideItemView currentView;
			PPPromotionSlideItemView nextView;

			if (ivLeft.getVisibility() == View.VISIBLE) {
				currentView = ivLeft;
				nextView = ivRight;
			} else {
				currentView = ivRight;
				nextView = ivLeft;
			}

			nextView.setVisibility(View.VISIBLE);

			setViewAppBannerItem(nextView, mCurIdx + 1);

			animationLeft = new SlideTranslateAnimation(0, -display.getWidth(), 0, 0);
			currentView.startAnimation(animationLeft);

			animationRight = new SlideTranslateAnimation(display.getWidth(), 0, 0, 0);
			nextView.startAnimation(animationRight);

			mCurIdx++;

			currentView.setVisibility(View.INVISIBLE);

			updateSlideButton();
			bSliding = true;
		}

		return bSliding;
	}

	@Override
	public void finish() {
		// Runs on every close, including the empty-list exit in onCreate, so the delegate always
		// hears about it.
		super.finish();
		PPImpl.getInstance().getDelegate().onClosePromotionBanner();
	}

	/**
	 * Every slide uses this animation; the 400 ms duration is set in initialize, which the
	 * framework calls before the animation runs.
	 */
	private class SlideTranslateAnimation extends TranslateAnimation {

		public SlideTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			setDuration(400);
		}
	}
}
