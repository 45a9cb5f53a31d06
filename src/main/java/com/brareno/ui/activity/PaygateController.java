/*
 * Opens the payment gate web page for one product by posting form data into a WebView. The form
 * body depends on the product type. APP sends the access token, transaction id, language and an
 * optional game auth. VCASH sends the token, the language and a recipient member id when that id
 * is positive. Other types post an empty body. The URL is built from the API host that matches the
 * configured target server, using HTTP for the QA host and HTTPS for every other host.
 */
package com.brareno.ui.activity;

import android.net.Uri;
import android.webkit.WebView;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.purchase.ProductBase;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

public class PaygateController implements PayController {
	ProductBase.ProductType productType;
	PaymentRequestInfo paymentRequestInfo;
	
	public PaygateController(ProductBase.ProductType productType, PaymentRequestInfo reqInfo) {
		this.productType = productType;
		paymentRequestInfo = reqInfo;
	}

	@Override
	public void openEntryPage(WebView webView) {
		StringBuffer postdata = new StringBuffer();
		switch (productType) {
			case APP : {
				// The token and game auth are URL-encoded, but the transaction id is appended as
				// it is.
				postdata.append("access_token="+Uri.encode(PPCore.getInstance().getAccessToken())
						+ "&tid="+ paymentRequestInfo.getTransactionId() 
						+ "&lang="+getLangCode());
				if(paymentRequestInfo.getGameAuth()!=null) {
					postdata.append("&gameAuth="+Uri.encode(paymentRequestInfo.getGameAuth()));
				}
				break;
			}
			case VCASH: {
				postdata.append("access_token="+Uri.encode(PPCore.getInstance().getAccessToken()) + "&lang="+getLangCode());
				// Zero or a negative value means no recipient, so the parameter is left out.
				if(paymentRequestInfo.getToMemberId()>0) {
					postdata.append("&toMemberId="+paymentRequestInfo.getToMemberId());
				}
				break;
			}
			default:
				break;
		}
		// The body is encoded as UTF-8 bytes because WebView.postUrl takes a byte array.
		webView.postUrl(makeURL(), EncodingUtils.getBytes(postdata.toString(), "utf-8"));
	}

	private String getLangCode() {
		// Only Japan maps to jp; every other country gets us.
		return PPCore.getInstance().getConfig().targetCountry == PPConfig.Country.JPN ?
				"jp" : "us";
	}
	
	private String makeURL() {
		RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		RequestScheme scheme = targetHost == RequestProcessor.ApiHost.QA ? RequestScheme.HTTP : RequestScheme.HTTPS;
		// The URL is this host string followed by urlPrefix, then /paygate/, the product pay type,
		// the product id and /pay#home.
		HttpHost host = new HttpHost(targetHost.host, scheme.port, scheme.name());
		return productType == ProductBase.ProductType.APP? 
				host.toString() + targetHost.urlPrefix  + "/paygate/" + productType.productPayType + "/" + 
						paymentRequestInfo.getProductId() + "/pay#home":
			host.toString() + targetHost.urlPrefix  + "/paygate/" + productType.productPayType + "/" + paymentRequestInfo.getProductId() + "/pay#home";
	}

}
