/*
 * Opens a payment page in a WebView by posting a form built from the login access token, the
 * payment request and a second-service flag read from the purchase init map. The fields depend on
 * the product type. APP sends the transaction id and an optional game auth. VCASH sends an
 * optional recipient member id. Other types send an empty body. makeURL picks the host and scheme
 * from the configured API server and builds an mbill path for APP and an mcash path for every
 * other type.
 */
package com.brareno.ui.activity;

import android.net.Uri;
import android.webkit.WebView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.ui.PPImpl;

import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

class MobiliancePayController implements PayController {

	ProductBase.ProductType productType;
	PaymentRequestInfo paymentRequestInfo;

	MobiliancePayController(ProductBase.ProductType productType,
			PaymentRequestInfo paymentRequestInfo) {
		this.productType = productType;
		this.paymentRequestInfo = paymentRequestInfo;
	}

	@Override
	public void openEntryPage(WebView webView) {
		// The flag stays "false" unless the init map holds exactly the string "true". A non-String
		// value under that key throws ClassCastException at the cast.
		String isSecondService = "false";
		PPImpl ppImpl = (PPImpl)PPImpl.getInstance();
		Map<String, Object> initObject = ppImpl.getPurchaseInitMap();
		if(initObject != null) {
			String temp = (String)initObject.get("isSecondService");
			if(temp != null && temp.equals("true"))
				isSecondService = "true";
		}
		
		StringBuffer postdata = new StringBuffer();

		switch (productType){
		case APP:
			 // Only the access token and game auth go through Uri.encode. The transaction id and
			 // flag are appended as they are.
			 postdata.append("access_token=" + Uri.encode(PPCore.getInstance().getAccessToken()) + "&" +
					 "urlScheme=brareno" + "&" +
			 		"tid="+paymentRequestInfo.getTransactionId() +"&"+
			 		"is_second_service="+isSecondService);
			 if(paymentRequestInfo.getGameAuth() != null){
				 postdata.append("&gameAuth=" + Uri.encode(paymentRequestInfo.getGameAuth()));
			 }
			 break;
		case VCASH:
			postdata.append("access_token=" + Uri.encode(PPCore.getInstance().getAccessToken()) + "&"
					+ "urlScheme=brareno" + "&" + "is_second_service="+isSecondService);
			// The recipient is added only when its id is positive, so zero or a negative id leaves
			// the field out.
			if (paymentRequestInfo.getToMemberId() > 0) {
				postdata.append("&toMemberId=" + paymentRequestInfo.getToMemberId());
			}
			break;
		// Other product types fall through here and post an empty body.
		default:
			break;
		}
		
		webView.postUrl(makeURL(),
				EncodingUtils.getBytes(postdata.toString(), "utf-8"));
	}

	private String makeURL() {
		RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		// REAL_GLOBAL is mapped to REAL, so both servers load the payment page from the same host.
		if(apiHost == RequestProcessor.ApiHost.REAL_GLOBAL)
			apiHost = RequestProcessor.ApiHost.REAL;
		RequestScheme scheme = apiHost == RequestProcessor.ApiHost.QA ? RequestScheme.HTTP
				: RequestScheme.HTTPS;

		int port = scheme.port;
		String host = apiHost.host;

		HttpHost targetHost = new HttpHost(host, port, scheme.name());

		StringBuilder url = null;
		if(productType == ProductBase.ProductType.APP) // mbill
		{
			// The URL starts from the HttpHost text form, then adds urlPrefix, "/mbill/", the
			// config app id, "/product/", the product id and "/pay#home".
			url = new StringBuilder(targetHost.toString()).append(apiHost.urlPrefix + "/mbill/")
					.append(PPCore.getInstance().getConfig().appId)
					.append("/product/").append(paymentRequestInfo.getProductId())
					.append("/pay").append("#home");
		}
		else // mcash
		{
			// Every type other than APP, including VCASH, takes the mcash path with the same
			// layout.
			url = new StringBuilder(targetHost.toString()).append(apiHost.urlPrefix + "/mcash/")
					.append(PPCore.getInstance().getConfig().appId)
					.append("/product/").append(paymentRequestInfo.getProductId())
					.append("/pay").append("#home");
		}
		return url.toString();
	}

}
