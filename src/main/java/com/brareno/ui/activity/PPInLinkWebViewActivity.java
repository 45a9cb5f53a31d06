/*
 * Hosts a WebView that keeps its own page history in mHistoryList, separate from the WebView's
 * stack, and drives the Back and Forward buttons from it. Each finished load goes through
 * ckButtonAndAddHistoryManage, which records the URL unless a Back or Forward click caused the
 * load, then advances mCurIndex and re-enables the buttons. The hardware back key and the buttons
 * all go through onClick.
 */
package com.brareno.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.brareno.ui.internal.ResourceUtil;

import java.util.ArrayList;

/*
 *  완전한 WebView 컨트롤은 아님.
 *  
 *  전 후 버튼 정보까지만 제공. 
 *  WebView 전체기능 아님. 
 */

public class PPInLinkWebViewActivity extends PPBaseActivity implements View.OnClickListener {
	
	private ArrayList<String> mHistoryList;
	private WebView mWebView;
	/**
	 * Always one past the list position of the page on screen: after loading A then B, the list is
	 * [A, B] and this is 2.
	 */
	private int mCurIndex = 0;
	/**
	 * Set just before onClick loads a history URL, so the next finished load is not recorded as a
	 * new page; that load clears it.
	 */
	private boolean mIsBackButtonPressed;
	private boolean mIsForwardButtonPressed;
	
	private Button mBtnBack;
	private Button mBtnForward;
	private Button mBtnList;
	private Button mBtnClose;

	private ProgressBar mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceUtil.get_layout("pp_inlink_webview"));
		
		Bundle bundle = getIntent().getExtras();
		String url = null;
		if(bundle != null){
			url = bundle.getString("url");
		}
		
		// Must run first, because the WebView setup uses mWebView and the buttons that setWidget
		// looks up.
		setWidget();
		setWebViewSetting(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK){
			// Back steps through the page history first and closes the screen only when no earlier
			// page remains.
			if(canGoback()){
				onClick(mBtnBack);
			}else{
				finish();
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
		return false;
	}
	
	
	private void setWebViewSetting(String url){
		mHistoryList = new ArrayList<String>();

		WebSettings websetting = mWebView.getSettings();
		websetting.setJavaScriptEnabled(true);
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setBuiltInZoomControls(false);
		websetting.setSaveFormData(false);
		websetting.setSavePassword(false);
		websetting.setSupportZoom(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView follow links itself, so each navigation reaches
				// onPageFinished and the history.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e("pplus", "webView error - " + errorCode);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgress.setVisibility(View.VISIBLE);
				
				mBtnBack.setEnabled(false);
				mBtnForward.setEnabled(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgress.setVisibility(View.GONE);
				ckButtonAndAddHistoryManage(url);
			}
		});
		
		mWebView.loadUrl(url);
	}
	
	private boolean canGoback(){
		// Must be greater than 1 because an index of 1 means the first page is shown.
		return mCurIndex > 1;
	}
	
	private boolean canGoForward(){
		return mCurIndex < mHistoryList.size();
	}

	private void setWidget(){
		mWebView = (WebView)findViewById(ResourceUtil.get_id("webview"));
		
		mBtnBack = (Button)findViewById(ResourceUtil.get_id("btn_back"));
		mBtnForward = (Button)findViewById(ResourceUtil.get_id("btn_forward"));
		mBtnList = (Button)findViewById(ResourceUtil.get_id("btn_list"));
		mBtnClose = (Button)findViewById(ResourceUtil.get_id("btn_close"));
		
		mProgress = (ProgressBar)findViewById(ResourceUtil.get_id("progress"));
		
		mBtnBack.setOnClickListener(this);
		mBtnForward.setOnClickListener(this);
		mBtnList.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == ResourceUtil.get_id("btn_back")){
			if(canGoback()){
				mIsBackButtonPressed = true;
				// With [A, B] and index 2, this drops the index to 0 and loads A; the finished
				// load moves it back to 1.
				mWebView.loadUrl(mHistoryList.get(mCurIndex -= 2));
			}
		}else if(id == ResourceUtil.get_id("btn_forward")){
			if(canGoForward()){
				mIsForwardButtonPressed = true;
				mWebView.loadUrl(mHistoryList.get(mCurIndex));
				// The entry is removed here and inserted again at the same position when the page
				// finishes.
				mHistoryList.remove(mCurIndex);
			}
		}else if(id == ResourceUtil.get_id("btn_list")){
			finish();
		}else if(id == ResourceUtil.get_id("btn_close")){
			finish();
		}
	}
	
	private void ckButtonAndAddHistoryManage(String url){
		// Read before any change, so after a Back load it is true and Forward becomes enabled.
		boolean flag = canGoForward();
		
		if(mIsBackButtonPressed){
			mIsBackButtonPressed = false;
		}else{
			if(mIsForwardButtonPressed){
				mIsForwardButtonPressed = false;
			}else{
				if(flag){
					// A new link opened after going back discards every later entry: [A, B] at
					// index 1 becomes [A] before the new URL is added.
					if(mHistoryList.size()-1 >= mCurIndex){
						for(int i = mHistoryList.size()-1; i >= mCurIndex; i--){
							mHistoryList.remove(i);
						}
						flag = false;
					}
				}
			}
			
			mHistoryList.add(mCurIndex, url);
		}
		
		mCurIndex++;
		
		mBtnBack.setEnabled(canGoback());
		mBtnForward.setEnabled(flag);
	}
}
