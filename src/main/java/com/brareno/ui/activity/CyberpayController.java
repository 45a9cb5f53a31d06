/*
 * Posts the payment request's fingerprint map as a URL-encoded form body to a payment page shown
 * in a WebView. openEntryPage builds the body and posts it to the address from makeURL, which uses
 * HTTP when the QA server is configured and HTTPS otherwise.
 */
package com.brareno.ui.activity;

import android.util.Log;
import android.webkit.WebView;

import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.purchase.ProductBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

class CyberpayController implements PayController {

	ProductBase.ProductType productType;
	PaymentRequestInfo paymentRequestInfo;
	
	CyberpayController(ProductBase.ProductType productType, PaymentRequestInfo paymentRequestInfo) {
		this.productType = productType;
		this.paymentRequestInfo = paymentRequestInfo;
	}
	
	@Override
	public void openEntryPage(WebView webView) {
		
		Map<String, String> paramMap = paymentRequestInfo.getPaymentRequestFingerprint();
		StringBuilder postdata = new StringBuilder();
		
		// The map must hold at least one entry, because the later deletion of the last character
		// throws StringIndexOutOfBoundsException on an empty builder.
		for (Map.Entry<String, String> e : paramMap.entrySet()) {
			try {
				// Only the value is encoded as UTF-8 and the key goes in as is, so {a: "x y"} adds
				// "a=x+y&". An entry whose encoding fails is left out with a warning.
				postdata.append(e.getKey() + "=").append(URLEncoder.encode(e.getValue(), "utf-8")).append("&");
			} catch (UnsupportedEncodingException ex) {
				Log.w("pplus", "encoding error:" + e.getValue());
			}
		}
		// drop the trailing '&'
		postdata.deleteCharAt(postdata.length() - 1);
		
		if (PPCore.isLoggable(LogLevel.DEBUG)) {
			Log.d("pplus_temp", "postdata:" + postdata);
			Log.d("pplus_temp", "url:" + makeURL());
		}
		
		// The body is sent as UTF-8 bytes to the address makeURL gives.
		webView.postUrl(makeURL(), EncodingUtils.getBytes(postdata.toString(), "utf-8"));
	}

	private String makeURL() {
		PPConfig.ApiServer targetServer = PPCore.getInstance().getConfig().targetServer;
		
		RequestScheme scheme = targetServer == PPConfig.ApiServer.QA ? RequestScheme.HTTP : RequestScheme.HTTPS;
		if (targetServer == PPConfig.ApiServer.QA) {

		}
		
		int port = scheme.port;
		HttpHost targetHost = new HttpHost("billqa.example/m/pay", port, scheme.name());

		return new StringBuilder(scheme.name().toLowerCase()).append("://")
				.append(targetHost.getHostName()).toString();
	}

}
