/*
 * Shows one promotion banner, either as an image or as a web page, in a frame that stacks a
 * WebView over an ImageView. downloadView picks the mode from the banner code. For "HTML" it loads
 * the banner's page and reveals the WebView once the page finishes; for other codes it puts the
 * banner image into the ImageView. Load start, finish and image timeouts go to the
 * OnSlideItemListener, which must be set before any load because it is called without a null
 * check. Links from either mode go through ckInnerAndOpenUrl, which chooses the external or
 * internal browser from the banner's flag.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brareno.core.model.YN;
import com.brareno.ui.internal.AppBannerWrapper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.image.PPImageCallbackTimeOut;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPPromotionSlideItemView extends FrameLayout {

    private Context mContext;
    private Activity mActivity;
    private ImageView mImageView;
    private WebView mWebView;
    private AppBannerWrapper mAppBannerWrapper;
    private OnSlideItemListener mSlideItemListener;
    /**
     * Set when an HTML page load is issued, not when it finishes; after that, downloadView only
     * reveals the web view.
     */
    private boolean mIsWebViewLoadingComplete;


    public interface OnSlideItemListener {
        public void onStartSlideItemLoad();
        public void onFinishSlideItemLoad();
        public void onTimeOut(PPPromotionSlideItemView view, AppBannerWrapper appBannerWrapper);
    }

    public PPPromotionSlideItemView(Context context) {
        super(context);
        init(context);
    }

    public PPPromotionSlideItemView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public PPPromotionSlideItemView(Context context, AttributeSet attr, int def) {
        super(context, attr, def);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mImageView = new ImageView(mContext);
        mWebView = new WebView(mContext);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        final WebSettings websetting = mWebView.getSettings();
        websetting.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each page load go to the network instead of the cache.
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websetting.setBuiltInZoomControls(false);
        websetting.setSaveFormData(false);
        websetting.setSavePassword(false);
        websetting.setSupportZoom(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself, so every link in a
                // page goes through ckInnerAndOpenUrl.
                ckInnerAndOpenUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mSlideItemListener.onStartSlideItemLoad();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only a finished page swaps the web view in for the image, so the image stays
                // visible while the page loads.
                mWebView.setVisibility(VISIBLE);
                mImageView.setVisibility(GONE);
                mSlideItemListener.onFinishSlideItemLoad();
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT
                );

        addView(mImageView, lp);
        // The web view is added last, so it draws above the image; it starts hidden until a page
        // is ready.
        addView(mWebView, lp);
        mWebView.setVisibility(GONE);
    }

    public void downloadView(AppBannerWrapper appBannerWrapper) {
        mAppBannerWrapper = appBannerWrapper;

        // Each call starts from the image state before choosing a mode.
        mImageView.setVisibility(VISIBLE);
        mWebView.setVisibility(GONE);

        // Matches the literal code; any other code, including IMG, takes the image branch.
        if (mAppBannerWrapper.appBanner.getAppBannerCd().equals("HTML")) {
            if (!mIsWebViewLoadingComplete) {
                mWebView.loadUrl(mAppBannerWrapper.appBanner.getHtmlUrl());
                mIsWebViewLoadingComplete = true;
            } else {
                mWebView.setVisibility(VISIBLE);
                mImageView.setVisibility(GONE);
            }
        } else {
            // An image banner without a urlImage keeps whatever drawable was set before, such as
            // the one from setInitialParams.
            if (mAppBannerWrapper.urlImage != null) {
                setImageToView(mImageView, mAppBannerWrapper.urlImage);
            }
        }
    }

    public void onClickView() {
        // Only IMG banners open their link on a tap; HTML banners open links through the WebView
        // client.
        if (mAppBannerWrapper.appBanner.getAppBannerCd().equals("IMG")) {
            ckInnerAndOpenUrl(mAppBannerWrapper.appBanner.getLinkUrl());
        }
    }

    private void ckInnerAndOpenUrl(String url) {
        // N sends the URL outside the app, and when UIHelper.openUrl reports success and an
        // Activity was set, that Activity is finished. Any other value opens the internal browser.
        if (mAppBannerWrapper.appBanner.getInnerWebViewYn() == YN.N) {
            if (UIHelper.openUrl(mContext, url)) {
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        } else {
            UIHelper.openUrlWithInternalBrowser(mContext, url);
        }
    }

    public void setImageDrawable(Drawable img) {
        mImageView.setImageDrawable(img);
    }

    /**
     * Supplies the Activity to finish after an external open, plus a starting image and its scale
     * type.
     */
    public void setInitialParams(Activity act, Drawable img, ImageView.ScaleType scaleType) {
        mActivity = act;
        mImageView.setImageDrawable(img);
        mImageView.setScaleType(scaleType);
    }

    public void setOnSlideItemListener(OnSlideItemListener listener) {
        mSlideItemListener = listener;
    }

    private void setImageToView(final ImageView view, PPUrlImage urlImage) {
        // An already loaded image is set right away, so null is passed because no callback is
        // needed.
        if (urlImage.isLoadingComplete()) {
            mSlideItemListener.onFinishSlideItemLoad();
            view.setImageDrawable(urlImage.getPromotionBannerImg(null));
        } else {
            mSlideItemListener.onStartSlideItemLoad();
            // Otherwise the image arrives through this callback, or onTimeOut hands this view and
            // its banner to the listener.
            urlImage.getPromotionBannerImg(new PPImageCallbackTimeOut() {
                @Override
                public void onImageLoaded(BitmapDrawable content) {
                    mSlideItemListener.onFinishSlideItemLoad();
                    view.setImageDrawable(content);
                }

                @Override
                protected void onTimeOut() {
                    mSlideItemListener.onTimeOut(PPPromotionSlideItemView.this, mAppBannerWrapper);
                }
            });
        }
    }
}
