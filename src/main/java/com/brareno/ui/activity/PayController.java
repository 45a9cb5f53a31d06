package com.brareno.ui.activity;

import android.webkit.WebView;

/**
 * Opens one payment gateway's entry page in the payment screen's WebView.
 */
interface PayController {
	void openEntryPage(WebView webView);
}
