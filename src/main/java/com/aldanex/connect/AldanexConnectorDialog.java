/*
 * Hosts the provider's login page in a full-screen WebView and turns the redirect to the callback
 * URL into listener calls. The WebView client watches each navigation. Reaching the agree page
 * stores a "true" flag in the pp_shared preferences. Reaching the callback parses the URL into a
 * Bundle and stores the access token, then either opens a consent alert (when the flag is set) or
 * goes straight to the optional adult check and onComplete. The flag and token outlive the dialog,
 * so onCreate revokes a leftover token when the flag survived an earlier run. A spinner covers
 * each page load, and the page and close button are revealed when a page finishes.
 */
package com.aldanex.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * A full-screen translucent dialog that hosts the Aldanex login WebView. It intercepts the callback
 * URL, reads the token from it and reports the result to the listener.
 */
public class AldanexConnectorDialog extends Dialog {

    /**
     * PMANGTOKEN stores the last access token received. PMANGAGREE holds "true" while consent is
     * pending, and is also sent as an Intent extra to the EULA screen.
     */
    private static final String PMANGTOKEN = "pmangtoken";
    public static final String PMANGAGREE = "pmangagree";

    /**
     * Request code of the EULA activity, which is started from the hosting activity, so its result
     * goes to that activity's onActivityResult.
     */
    public static final int REQ_ALDANEX = 3332;
    private static final String KEY_SHARED_PREF = "pp_shared";
    public AlertDialog mNote;
    private ProgressDialog mSpinner;
    private ImageView mCrossImage;
    private AldanexConnectorDialogListener mListener;
    private WebView mWebView;

    static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
    static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
    static final FrameLayout.LayoutParams FILL
            = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    private String mUrl;
    private Activity context;
    private FrameLayout mContent;
    /**
     * Set to true whenever a link in the consent alert opens a EULA screen. Nothing in this class
     * sets it back to false.
     */
    public static boolean isShowEula = false;

    /**
     * Only stores its arguments. The views and the WebView load are created in onCreate, when the
     * dialog is first shown. The activity is kept for preferences, the consent alert and starting
     * the EULA screen.
     */
    public AldanexConnectorDialog(Activity context, String url, AldanexConnectorDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mUrl = url;
        mListener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A stored "true" means the agree page was reached but no button in the agreement dialog
        // was pressed, because both buttons clear it. The leftover token's permission is revoked
        // before the new login starts. This login goes on, so the listener hears nothing of it.
        String agree = getPref(PMANGAGREE);
        if (!TextUtils.isEmpty(agree) && agree.equals("true")) {
            // The revoke callbacks do nothing, and both keys are removed right after the call
            // whatever it reports.
            AldanexConnectorAPICall.cancelPermission(getPref(PMANGTOKEN), new AldanexConnectorAPICall.AldanexAgreementCancelListener() {
                @Override
                public void onError(Throwable e, String response) {
                }

                @Override
                public void onComplete() {
                }
            });
            removePref(PMANGAGREE);
            removePref(PMANGTOKEN);
        }

        // The spinner is created before setUpWebView starts the first load, so onPageStarted can
        // already show it.
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(getContext().getString(ResourceUtil.get_string("pp_loading")));
        // Cancelling the spinner cancels this dialog, whose OnCancelListener tells mListener.
        mSpinner.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });

        // Window features must be requested before content is added, which happens in
        // addContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContent = new FrameLayout(getContext());

        // The close image is built first because half its intrinsic width becomes the padding
        // around the web view; a 40 px drawable gives 20 px on each side. It is added after the
        // web view, so the FrameLayout draws it on top at the top-left corner.
        createCrossImage();
        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
        setUpWebView(crossWidth / 2);
        mContent.addView(mCrossImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Runs on cancel(), from the spinner's cancel or the Back key. It stops the load, closes
        // the spinner and reports onCancel. dismiss() does not trigger it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                try {
                    mWebView.stopLoading();
                    if (mSpinner != null && mSpinner.isShowing()) {
                        mSpinner.dismiss();
                    }
                    mListener.onCancel();
                } catch (Throwable t) {

                }
            }
        });
        // On API 15 and lower, every key but Back and Del is consumed. Newer versions consume only
        // Search. Returning false lets Back reach the dialog, which cancels it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) ? false : true;
                }
            });
        } else {
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            });
        }

    }

    private void createCrossImage() {
        mCrossImage = new ImageView(getContext());
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            // The close image reports onCancel itself and then dismisses, which does not run the
            // cancel listener, so onCancel is heard once.
            @Override public void onClick(View v) {
                mListener.onCancel();
                dismiss();
            }
        });
        Drawable crossDrawable = getContext().getResources().getDrawable(ResourceUtil.get_drawable("close"));
        mCrossImage.setImageDrawable(crossDrawable);
        // Hidden until onPageFinished reveals it together with the web view.
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new AldanexConnectorWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        // In landscape the page is zoomed to the CLOSE density setting.
        if (UIHelper.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE){
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }

        // Loading starts before the web view is attached. It stays invisible until the first page
        // finishes.
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }


    /**
     * Consent alert, built on the activity so it outlives this dialog, which is dismissed right
     * after it opens. setCancelable(false) means Back is passed through but does nothing, so only
     * the two buttons close it.
     */
    private void openAgreeDialog(final Bundle values, final String token) {
        mNote = new AlertDialog.Builder(context).create();
        mNote.setTitle(ResourceUtil.get_string("pp_aldanex_title"));
        mNote.setView(generateDialogMessage());
        mNote.setCancelable(false);
        DialogInterface.OnClickListener listener
                = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Approve runs the optional adult check, which ends in onComplete, onError or
                    // onAdultAuthError.
                    isAdultAuthRequired(values, token);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Decline revokes the token. onCancel is reported from the revoke callback, on
                    // success and on error alike.
                    cancelAldanexPermission(token);
                    dismiss();
                }
                // Both buttons clear the flag and token, so a later onCreate finds nothing to
                // revoke.
                removePref(PMANGAGREE);
                removePref(PMANGTOKEN);

            }
        };
        mNote.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) ? false : true;
            }
        });
        mNote.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(ResourceUtil.get_string("pp_aldanex_approve")), listener);
        mNote.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(ResourceUtil.get_string("pp_aldanex_cancel")), listener);
        mNote.show();
    }


    private void cancelAldanexPermission(String token) {
        // Both outcomes end in onCancel, so the caller hears of the decline only after the revoke
        // call reports back.
        AldanexConnectorAPICall.cancelPermission(token, new AldanexConnectorAPICall.AldanexAgreementCancelListener() {
            @Override
            public void onError(Throwable e, String response) {
                mListener.onCancel();
            }

            @Override
            public void onComplete() {
                mListener.onCancel();
            }
        });
    }

    /**
     * An API check runs only when the config requires adult auth. If that check fails, the
     * listener hears onError.
     */
    private void isAdultAuthRequired(final Bundle values, String token) {
        // A false result goes to onAdultAuthError, which the connector turns into the not-adult
        // alert.
        if(PPCore.getInstance().getConfig().adultAuthRequired){
            AldanexConnectorAPICall.isAdult(token, new AldanexConnectorAPICall.AldanexAdultAuthListener() {
                @Override
                public void onError(Throwable e, String response) {
                    mListener.onError();
                }
                @Override
                public void onComplete(boolean result) {
                    if(result){
                        mListener.onComplete(values);
                    }
                    else {
                        mListener.onAdultAuthError();
                    }
                }

            });
        }
        else
            mListener.onComplete(values);
    }


    /**
     * Builds the consent text as two rows. The top row holds content1, an underlined content2,
     * content3, an underlined content4 and content5. The bottom row holds an underlined content6
     * and content7. Each underlined text opens its EULA screen when tapped.
     */
    private LinearLayout generateDialogMessage() {
        LinearLayout layout = new LinearLayout(context);
        // 1 is LinearLayout.VERTICAL, and the 0 used for the two rows is HORIZONTAL.
        layout.setOrientation(1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        params.topMargin = 10;
        params.bottomMargin = 10;
        LinearLayout layout_top = new LinearLayout(context);
        layout_top.setOrientation(0);
        LinearLayout layout_bottom = new LinearLayout(context);
        layout_bottom.setOrientation(0);
        TextView tv_brareno = new TextView(context);
        tv_brareno.setText(context.getString(ResourceUtil.get_string("pp_aldanex_content1")));
        TextView tv_policy = new TextView(context);
        // Wrapping the text in <u> and passing it through Html.fromHtml underlines it, marking it
        // as a link.
        tv_policy.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(context.getResources(), ResourceUtil.get_string("pp_aldanex_content2")))));
        TextView tv_and = new TextView(context);
        tv_and.setText(context.getString(ResourceUtil.get_string("pp_aldanex_content3")));
        TextView tv_individual = new TextView(context);
        tv_individual.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(context.getResources(), ResourceUtil.get_string("pp_aldanex_content4")))));
        TextView tv_comma = new TextView(context);
        tv_comma.setText(context.getString(ResourceUtil.get_string("pp_aldanex_content5")));
        TextView tv_lbs = new TextView(context);
        tv_lbs.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(context.getResources(), ResourceUtil.get_string("pp_aldanex_content6")))));
        TextView tv_agree = new TextView(context);
        tv_agree.setText(context.getString(ResourceUtil.get_string("pp_aldanex_content7")));
        layout_top.addView(tv_brareno);
        layout_top.addView(tv_policy);
        layout_top.addView(tv_and);
        layout_top.addView(tv_individual);
        layout_top.addView(tv_comma);
        layout_bottom.addView(tv_lbs);
        layout_bottom.addView(tv_agree);
        layout.addView(layout_top, params);
        layout.addView(layout_bottom, params);
        tv_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the EULA activity starts.
                isShowEula = true;
                showEula(context, new EulaLinkItem(ResourceUtil.get_string("pp_eula"), ResourceUtil.get_string("pp_eula_url")));
            }
        });
        tv_individual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowEula = true;
                showEula(context, new EulaLinkItem(ResourceUtil.get_string("pp_eula_privacy"), ResourceUtil.get_string("pp_eula_privacy_url")));
            }
        });
        tv_lbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowEula = true;
                showEula(context, new EulaLinkItem(ResourceUtil.get_string("pp_eula_loc"), ResourceUtil.get_string("pp_eula_loc_long"), ResourceUtil.get_string("pp_eula_loc_url")));
            }
        });
        return layout;
    }

    /**
     * commit writes synchronously, so a value is on disk before the next step runs. setPref and
     * removePref share this rule.
     */
    private void setPref(String key, String val) {
        SharedPreferences.Editor editor = getSharedPref().edit();
        editor.putString(key, val);
        editor.commit();
    }

    private void removePref(String key) {
        SharedPreferences.Editor editor = getSharedPref().edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns null when the key is absent.
     */
    public String getPref(String key) {
        return getSharedPref().getString(key, null);
    }

    /**
     * The pp_shared file is private to the app and read through the hosting activity.
     */
    public SharedPreferences getSharedPref() {
        return context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
    }

    /**
     * The spinner is closed, then nulled, which stops later page callbacks from showing or
     * dismissing it after stop.
     */
    @Override
    protected void onStop() {
        if (mSpinner != null && mSpinner.isShowing()) {
            mSpinner.dismiss();
        }
        mSpinner = null;
        super.onStop();
    }

    private void showEula(Activity act, EulaLinkItem eulaLinkItem) {
        Intent eulaIntent = new Intent(act, PPEula.class);
        eulaIntent.putExtra("eula_item", eulaLinkItem);
        // The EULA screen receives PMANGAGREE as "true" with the link item.
        eulaIntent.putExtra(PMANGAGREE, "true");
        act.startActivityForResult(eulaIntent, REQ_ALDANEX);
    }


    private class AldanexConnectorWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean isOverridingUrl = false;
            // A prefix match also catches callbacks that carry a query or a fragment.
            if (url.startsWith(AldanexConnector.GPM_CALLBACK_URL)) {

                        // For example, ".../callback#access_token=abc&expires_in=3600" becomes
                        // ".../callback?access_token=abc&expires_in=3600", whose query gives
                        // access_token=abc and expires_in=3600.
                        Bundle values = getUrl(url);

                        String error = values.getString("error");
                        if (TextUtils.isEmpty(error)) {

                            String accessToken = values.getString("access_token");
                            // With neither an error nor access_token, the dialog just closes and
                            // no listener method runs.
                            if (!TextUtils.isEmpty(accessToken)) {
                                setPref(PMANGTOKEN, accessToken);
                                String agree = getPref(PMANGAGREE);
                                // A stored flag opens the consent alert. Without one, the adult
                                // check runs directly.
                                if (!TextUtils.isEmpty(agree)) {
                                    if (agree.equals("true")) {
                                        openAgreeDialog(values, accessToken);
                                    }
                                } else
                                    isAdultAuthRequired(values, accessToken);
                            }



                            // The dialog closes right away, even while the consent alert or the
                            // adult check is still pending. Their results reach mListener
                            // afterwards.
                            dismiss();
                        } else {
                            String error_description = values.getString("error_description");
                            // USER_DENIED maps to onCancel, and any other description maps to
                            // onAldanexError. With no description, no callback is made.
                            if (!TextUtils.isEmpty(error_description)) {
                                if (error_description.equals("USER_DENIED")) {
                                    mListener.onCancel();
                                } else {
                                    mListener.onAldanexError(values);
                                }
                            }
                            dismiss();
                        }
                        // Returning true keeps the WebView from loading the callback URL.
                        isOverridingUrl = true;
            } else if (url.startsWith(AldanexConnector.GPM_AGREE_URL)) {
                // The agree page is flagged but still loads normally, since false is returned.
                setPref(PMANGAGREE, "true");
            }
            return isOverridingUrl;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // A load error ends the login with onError and closes the dialog.
            mListener.onError();
            dismiss();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // mSpinner is null after onStop, which skips the spinner for late page events.
            if (mSpinner != null) {
                mSpinner.show();
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                if (mSpinner != null) {
                    mWebView.stopLoading();
                    mSpinner.dismiss();
                }
                // Any exception while revealing the views is ignored.
                mContent.setBackgroundColor(Color.TRANSPARENT);
                mWebView.setVisibility(View.VISIBLE);
                mCrossImage.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        }

        /**
         * Every "#" becomes "?", so a token in the fragment is read as a query. A malformed URL
         * yields an empty bundle, which closes the dialog with no callback.
         */
        public Bundle getUrl(String url) {
            String saveUrl = url.replace("#", "?");
            try {
                URL u = new URL(saveUrl);
                Bundle b = decodeUrl(u.getQuery());
                Bundle refer = decodeUrl(u.getRef());
                if (refer != null)
                    b.putAll(refer);
                return b;
            } catch (MalformedURLException e) {
            }
            return new Bundle();
        }

        /**
         * Splits on "&" and then "=". A pair with no "=" or an empty value, such as "a" or "a=",
         * is dropped. Values are URL-decoded as UTF-8, and keys are kept as written. A null string
         * gives an empty bundle.
         */
        public Bundle decodeUrl(String s) {
            Bundle params = new Bundle();
            if (s != null) {
                String array[] = s.split("&");
                for (String parameter : array) {
                    String v[] = parameter.split("=");
                    if (v.length > 1) {
                        try {
                            params.putString(v[0], URLDecoder.decode(v[1], "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }
                return params;
            } else {
                return params;
            }
        }

    }

}
