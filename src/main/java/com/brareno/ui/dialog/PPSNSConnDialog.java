package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brareno.core.model.SnsService;
import com.brareno.ui.internal.ResourceUtil;

public class PPSNSConnDialog extends Dialog {

	/**
	 * Scheme prefix of the redirect URL that PPWebViewClient intercepts instead of loading.
	 */
	private final String URL_HEADER = "brareno://";
	/**
	 * Substring that marks an intercepted redirect as a successful Weibo result.
	 */
	private final String URL_WEIBO = "weibo";
	
	private Activity act;
	private Uri uri;

	private ProgressDialog mSpinner;
	private WebView mWebView;
	private LinearLayout mContent;
	private SnsService svc;

	private PPChineseoAuthListener snsOauthListener;

	static final FrameLayout.LayoutParams FILL =
		new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
		FrameLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Dialog size in dp as {width, height}, chosen in onCreate by orientation and scaled by
	 * density.
	 */
	private static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
	private static final float[] DIMENSIONS_PORTRAIT = {280, 465};

	public PPSNSConnDialog(Activity act, SnsService svc, Uri uri, PPChineseoAuthListener snsOauthListener) {
		super(act);
		this.act = act;
		this.svc = svc;
		this.uri = uri;
		this.snsOauthListener = snsOauthListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(act.getString(ResourceUtil.get_string("pp_loading")));
		// Cancelling the spinner while a page loads closes the whole dialog and reports failure.
		mSpinner.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stopSpinner();
					dismiss();
					snsOauthListener.onError(svc);
				}
		});
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setUpWebView adds the WebView to mContent, so it must run after mContent is created; it
		// also starts loading the page.
		setUpWebView();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Portrait when the width is smaller than the height.
		float[] dimensions = (display.getWidth() < display.getHeight()) ?
				DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
		// Converts dp to pixels with rounding: at density 2.0, portrait gives 280*2+0.5 = 560.5,
		// cast to 560, and 465*2+0.5 = 930.5, cast to 930.
		addContentView(mContent, new FrameLayout.LayoutParams(
			(int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Any exception while stopping still dismisses and reports onError, so the
				// listener hears of the cancel even if stopping fails.
				try{
					mWebView.stopLoading();
					if (mSpinner != null && mSpinner.isShowing()) {
						stopSpinner();
					}
					dismiss();
					snsOauthListener.onError(svc);
				} catch (Throwable e) {
					dismiss();
					snsOauthListener.onError(svc);
				}
			}
		});
	}
	
	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new PPWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each load fetch from the network.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// mSpinner is created in onCreate before this runs, which onPageStarted relies on.
		mWebView.loadUrl(uri.toString());
		FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		mWebView.setLayoutParams(fill);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mContent.addView(mWebView);
	}

	private class PPWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			boolean bExec = false;
			
			if (url.startsWith(URL_HEADER)) {
				if(url.contains(URL_WEIBO)){
					// The full redirect URL is parsed into a Uri and passed on.
					Uri uri = Uri.parse(url);
					snsOauthListener.onComplete(uri, SnsService.WEIBO);
					
					stopSpinner();
					dismiss();
				}else{
					stopSpinner();
					dismiss();
					snsOauthListener.onError(svc);
				}
				bExec = true;
			}else{
				bExec = super.shouldOverrideUrlLoading(view, url); 
			}
			
			return bExec;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			stopSpinner();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown for every page start, redirects included; onPageFinished and each closing path
			// hide it.
			mSpinner.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A failing load closes the dialog and reports onError for the service given at
			// construction.
			super.onReceivedError(view, errorCode, description, failingUrl);
			stopSpinner();
			dismiss();
			snsOauthListener.onError(svc);
		}
	}

	@Override
	public void onBackPressed() {
		// Cancelling the dialog would also run the cancel listener and report onError, so the
		// dialog is stopped and dismissed directly and the listener gets only onCancel.
		stopSpinner();
		snsOauthListener.onCancel(svc);
		mWebView.stopLoading();
		dismiss();
	}
	
	/**
	 * The null and isShowing checks let every close path call this, even when the spinner is
	 * already hidden.
	 */
	private void stopSpinner(){
		if (mSpinner != null && mSpinner.isShowing()) {
			mSpinner.dismiss();
		}
	}

	/**
	 * Callbacks get the SnsService given to the constructor, except onComplete, which this dialog
	 * always passes WEIBO.
	 */
	public interface PPChineseoAuthListener {
		
		/**
		 * 중국 로그인을 위한 인터페이스
		 * <pre>
		 * 
		 * 1. 실패시   : onError() 호출됩니다.
		 * 2. 성공시   : onComplete() 호출됩니다.
		 * 3. 취소시   : onCancel() 호출됩니다.
		 */	
		void onComplete(Uri redirectURI, SnsService svc);

		void onError(SnsService svc);
		
		void onCancel(SnsService svc);
	}
}
