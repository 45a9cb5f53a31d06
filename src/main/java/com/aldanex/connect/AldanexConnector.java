/*
 * Starts an OAuth2 implicit-grant login (response_type token) by building the authorize URL and
 * returning a login dialog for it. The dialog is not shown here, so the caller must show it.
 * Before the dialog is built, every WebView cookie is cleared, so the page opens with no stored
 * session. The dialog's five outcomes are mapped onto the listener's three: onComplete passes the
 * callback bundle through, cancel passes through, and each error ends in onAuthError. Errors that
 * carry an error_code, and failed adult checks, first show an alert, and onAuthError is reported
 * only when that alert is closed.
 */
package com.aldanex.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brareno.ui.internal.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AldanexConnector {

	/**
	 * generateURL extends the authorize URL. The dialog matches page URLs against GPM_AGREE_URL
	 * and GPM_CALLBACK_URL by prefix.
	 */
	public static final String GPM_AUTHORIZE_URL = "https://secure.m.aldanex.com/Oauth2/authorize";
	public static final String GPM_ATOKEN_URL = "https://secure.m.aldanex.com/Oauth2/access_token";
	public static final String GPM_AGREE_URL = "https://secure.m.aldanex.com/Oauth2/agree";
	public static final String GPM_API_URL = "https://secure.m.aldanex.com/Api/me";
	public static final String GPM_API_PERMISSION_CANCEL = "https://secure.m.aldanex.com/Api/permission/cancel";
	/**
	 * The dialog intercepts navigations that start with this prefix and does not load them, so the
	 * token is read from the redirect URL itself.
	 */
	public static final String GPM_CALLBACK_URL = "http://app-host.example/mobile/externs/ALDANEX/callback";

    public static final String ALDANEX_ID = "YOUR_CLIENT_ID";
    public static final String ALDANEX_SEC = "YOUR_CLIENT_SECRET";

	private static final String RESPONSE_TYPE = "response_type";
	private static final String CLIENT_ID = "client_id";
	private static final String SCOPE = "scope";
	private static final String PRESENT = "present";
	private static final String REDIRECT_URI = "redirect_uri";
	
	private static AldanexConnector instance = null;

    private enum DIALOG_TYPE
    {
        ERROR, NOTADULT
    }

	public static synchronized AldanexConnector getInstance() {
		instance = new AldanexConnector();
		return instance;
	}

	private AldanexConnector() {
	}
	
	 /**
	  * The redirect is fixed to GPM_CALLBACK_URL because the dialog intercepts only that prefix. A
	  * different redirect would be loaded as a normal page and never parsed.
	  */
	 public AldanexConnectorDialog authorize(final Activity context, final AldanexConnectorAuthListener listener) {          
         return authorize(context, listener, GPM_CALLBACK_URL);
	}

	 private AldanexConnectorDialog authorize(final Activity context, final AldanexConnectorAuthListener listener, String redirect_url) {
         // removeAllCookie clears every cookie of the app's WebViews, not only the provider's, so
         // other web sessions in the app are logged out too.
         clearCookies(context);
         CookieSyncManager.createInstance(context);
         String url = generateURL(redirect_url);

         AldanexConnectorDialog pDialog = new AldanexConnectorDialog(context, url,
                 new AldanexConnectorDialogListener() {
                     @Override
                     public void onAldanexError(Bundle values) {
                         // With an error_code, an alert shows it and onAuthError follows when the
                         // alert closes. With none, onAuthError is reported at once.
                         String error = values.getString("error_code");
                         if (!TextUtils.isEmpty(error)) {
                             openErrorDialog(context, listener, error, DIALOG_TYPE.ERROR);
                         } else {
                             listener.onAuthError();
                         }
                     }

                     @Override
                     public void onError() {
                         listener.onAuthError();
                     }

                     @Override
                     public void onComplete(Bundle values) {
                         listener.onAuthComplete(values);
                     }

                     @Override
                     public void onCancel() {
                         listener.onCancel();
                     }

                     @Override
                     public void onAdultAuthError() {
                         // A failed adult check shows the not-adult alert, which carries no code.
                         // Closing it reports onAuthError.
                         openErrorDialog(context, listener, "", DIALOG_TYPE.NOTADULT);
                     }

                 });
         return pDialog;
     }
	
	private String generateURL(String redirect_uri) {
		Bundle params = new Bundle();
		params.putString(CLIENT_ID, ALDANEX_ID);
		params.putString(REDIRECT_URI, redirect_uri);
		// With the token response type, the server returns access_token in the redirect URL, and
		// the dialog's getUrl parses it from there.
		params.putString(RESPONSE_TYPE, "token");
		params.putString(SCOPE, "auth,offline_access,termination,isadult,moderation");
		params.putString(PRESENT, "qs");
		// For example, the scope's commas become %2C and the callback's "://" becomes %3A%2F%2F.
		// Pair order follows the Bundle's key set.
		return GPM_AUTHORIZE_URL + "?" + encodeUrl(params);
	}
	
    /**
     * A null or empty bundle gives an empty string. Otherwise each pair is key=value, with both
     * parts UTF-8 URL-encoded. Every value must be a String, since getString reads it.
     */
    private String encodeUrl(Bundle parameters) {
        String str = "";
        if (parameters != null) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String key : parameters.keySet()) {
	            // The flag puts "&" between pairs but not before the first one.
	            if (first) first = false; else sb.append("&");
	            try {
					sb.append( URLEncoder.encode(key, "UTF-8") + "=" +
							URLEncoder.encode(parameters.getString(key), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
            }
            return sb.toString();
        }else{
        	return str;
        }
        
    }

    public void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void openErrorDialog(final Activity context, final AldanexConnectorAuthListener listener, String error, DIALOG_TYPE type) {
        AlertDialog mNote = new AlertDialog.Builder(context).create();
        if (type == DIALOG_TYPE.ERROR) {
            // The error code fills the format argument of the pp_aldanex_error string.
            mNote.setMessage(context.getResources().getString(ResourceUtil.get_string("pp_aldanex_error"), error));
        } else if (type == DIALOG_TYPE.NOTADULT) {
            mNote.setMessage(context.getResources().getString(ResourceUtil.get_string("pp_aldanex_not_adult")));
        }

        DialogInterface.OnClickListener dialoglistener
                = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON_POSITIVE is the only button this alert has.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onAuthError();
                }
            }
        };
        mNote.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets Back and Del through, and every other key is consumed. Back
                // can therefore close the alert, which then reaches the cancel listener.
                return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) ? false : true;
            }
        });
        mNote.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(ResourceUtil.get_string("pp_aldanex_confirm")), dialoglistener);
        // Pressing the button dismisses the alert without cancelling it, so the click listener and
        // this cancel listener never both run. Either path reports onAuthError once.
        mNote.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onAuthError();
            }
        });
        mNote.show();
    }
	
}
