/*
 * Hosts a payment web page in a WebView and turns what that page reports into this activity's
 * result. onCreate reads the PaymentRequestInfo and product type from the intent, picks a
 * PayController for the configured PG, sets up the WebView and has the controller open the entry
 * page. The page reports back through the JavaScript bridge named "brareno", and processResult
 * parses its query-style string into a map, maps the "code" field to a ResultCode and may build a
 * result intent. Page callbacks and bridge calls share the loading state: isLoading, a 14-second
 * timeout runnable on the core handler, and the loading dialog. Every finish call sets
 * currentResultCode.resCode and resultIntent as the activity result.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PPPaymentInputActivity extends PPBaseActivity {
    /**
     * Assigned in initWebView and used by the client, the bridge, the timeout and back handling,
     * so initWebView must run before any of them.
     */
    WebView webView = null;

    //=====================================================================
    // Dialog
    private final int DIAG_LOADING = 888;
    /**
     * Ids passed to showDialog and removeDialog, which resolve them through onCreateDialog.
     */
    private final int DIAG_ERROR = 890;

    /**
     * What back press does on a loaded page: APP finishes the activity, WEB navigates inside the
     * page, and NONE does nothing.
     */
    enum BackType {
        NONE, APP, WEB
    }

    /**
     * Worked out from the URL fragment in getPageType; backType and isCancelable decide how
     * onBackPressed behaves.
     */
    enum PageType {
        TERMS(BackType.WEB, true), HOME(BackType.APP, false), CHECK(BackType.APP, false), RESULT(BackType.APP, true);

        BackType backType;
        boolean isCancelable;

        PageType(BackType backType, boolean isCancelable) {
            this.backType = backType;
            this.isCancelable = isCancelable;
        }
    }

    /**
     * codeValue is matched as a prefix of the page's "code" field, and resCode is what finish
     * passes to setResult. OK's -1 equals Activity.RESULT_OK and ERR's 0 equals RESULT_CANCELED.
     */
    private enum ResultCode {
        ERR("ERR", 0),
        ERR_MOBILE_GAMEAUTH("API_ERR_MOBILE_GAMEAUTH", 1123901),
        OK("API_OK", -1),
        RESULT_OK_ALREADY_PURCHASED("API_OK", 1123899),
        UNKNOWN("UNKNOWN", 1123900);

        String codeValue;
        int resCode;

        ResultCode(String codeValue, int resCode) {
            this.codeValue = codeValue;
            this.resCode = resCode;
        }

        /**
         * Checks the constants in declaration order and returns the first prefix match. "API_OK"
         * therefore hits OK before RESULT_OK_ALREADY_PURCHASED, so that constant only comes from
         * processResult. A null code gives UNKNOWN.
         */
        static ResultCode getResultCodeByCodeValue(String codeValue) {
            if (codeValue != null) {
                for (ResultCode code : values()) {
                    if (codeValue.startsWith(code.codeValue)) {
                        return code;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    //===================================================================
    // JS Process

    class PPWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // close in request into the custom scheme
            Log.d("pplus_temp", "shouldOvv..." + url);

            // While a load is in progress, every navigation is swallowed by returning true.
            // Otherwise a URL starting with the custom scheme closes the activity instead of
            // loading.
            if (!isLoading.get()) {
                if (url.startsWith(CUSTOM_URL_SCHEME)) {
                    finish();
                    return true;
                }
                else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            else {
                return true;
            }
        }

        /**
         * Marks the result as ERR and reuses onPageFinished to clear the loading state and
         * timeout. showError then blanks the page and shows the error dialog, whose dismissal
         * finishes the activity.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w("pplus", "err:" + errorCode + "," + failingUrl);
            currentResultCode = ResultCode.ERR;
            onPageFinished(view, failingUrl);
            showError();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            startLoading();
        }

        /**
         * stopLoading picks up the page type from the URL fragment. A title starting with "Apache
         * Tomcat" is treated as a server error page. For PAYGATE, injected script submits PGIOForm
         * only when the page defines paygate and eula_agree is true.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            stopLoading(url);
            if (url != null) {
                String title = webView.getTitle();
                if (title != null && title.startsWith("Apache Tomcat")) {
                    currentResultCode = ResultCode.ERR;
                    showError();
                }
            }

            if (pg == PPConfig.PG.PAYGATE) {
                webView.loadUrl("javascript:(function(){ if( typeof(paygate) != \"undefined\" && typeof(eula_agree) != \"undefined\" && "
                        + "eula_agree == true) { doTransaction(document.PGIOForm);   } })()");
            }
        }
    }

    /**
     * Exposed to the page as the global "brareno". The one-argument setData reports a result
     * without closing the window.
     */
    private class CustomBridge {
        @JavascriptInterface
        public void setData(String result) {
            setData(false, result);
        }

        @JavascriptInterface
        public void setData(boolean isCloseWindow, String result) {
            processResult(isCloseWindow, result);
        }

        // The page calls these on the WebView's bridge thread; dialogs and the WebView need the UI
        // thread.
        @JavascriptInterface
        public void loadingStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            });
        }

        /**
         * This result code is overwritten later, because finish calls setResult again with
         * currentResultCode.
         */
        @JavascriptInterface
        public void loadingStop() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLoading(null);
                }
            });
            setResult(Activity.RESULT_CANCELED);
        }

        @JavascriptInterface
        public void close() {
            finish();
        }

        /**
         * The string goes straight to loadUrl, so a "javascript:" string runs as script and
         * anything else navigates.
         */
        @JavascriptInterface
        public void loadScript(final String jsString) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(jsString);
                }
            });
        }
    }

    //=====================================================================
    // Intent Params
    ProductBase.ProductType productType;
    /**
     * Read from the intent extra "PAYMENT_REQUEST_INFO"; supplies the product id for the
     * already-purchased lookup.
     */
    PaymentRequestInfo reqInfo;

    //=====================================================================
    // Misc Variables
    ResultCode currentResultCode = ResultCode.ERR;
    /**
     * Stays null unless processResult sees OK, or the already-purchased app lookup succeeds.
     */
    Intent resultIntent = null;
    final String FIELD_CODE = "code";
    /**
     * Set by startLoading and cleared by stopLoading and by the timeout. It is read from the
     * WebView callback in shouldOverrideUrlLoading, hence the atomic.
     */
    final AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Starts at HOME and only changes when a finished URL carries a fragment naming another
     * PageType.
     */
    PageType pageType = PageType.HOME;
    /**
     * Holds the pending timeout so the next startLoading or stopLoading can cancel exactly that
     * runnable.
     */
    AtomicReference<Runnable> timeoutR = new AtomicReference<Runnable>();
    Handler handler = PPCore.getInstance().getHandler();

    //=============================================================
    // controllers
    protected PPConfig.PG pg;
    PayController controller;
    /**
     * Compared with startsWith, so any URL beginning with these characters counts as a close
     * request.
     */
    final static String CUSTOM_URL_SCHEME = "brareno";

    //=============================================================
    // Activity Life-cycle
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIAG_LOADING) {
            return UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading"));
        } else if (id == DIAG_ERROR) {
            AlertDialog dlg = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_error_network_diag")), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, ResourceUtil.get_string("pp_confirm"));
            // Every way the error dialog closes, including its confirm button, ends the activity.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return dlg;
        }
        return null;
    }

    /**
     * Layout lookup kept in its own method so a subclass can supply another layout.
     */
    protected int getContentViewId() {
        return ResourceUtil.get_layout("pp_payment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentViewId());
        setBackground();

        // read params
        reqInfo = (PaymentRequestInfo) getIntent().getParcelableExtra("PAYMENT_REQUEST_INFO");
        productType = (ProductBase.ProductType) getIntent().getSerializableExtra("PRODUCT_TYPE");

        pg = PPCore.getInstance().getConfig().optionalConfig.pg;

        // MOP and MOBILI share the same Mobiliance controller.
        switch (pg) {
        case PAYGATE:
            controller = new PaygateController(productType, reqInfo);
            break;
        case MOP:
        case MOBILI:
            controller = new MobiliancePayController(productType, reqInfo);
            break;
        default:
            break;
        }

        // prepare objects
        initWebView();

        // Runs after initWebView so the client, chrome client and bridge are attached before the
        // first page loads.
        controller.openEntryPage(webView);
    }

    private void setBackground() {
        LinearLayout container = (LinearLayout) this.findViewById(ResourceUtil.get_id("payment_container"));

        BitmapDrawable bgImage = (BitmapDrawable) this.getResources().getDrawable(ResourceUtil.get_drawable("pp_bg_pattern"));
        // Tiles the pattern on both axes rather than stretching it over the container.
        bgImage.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        container.setBackgroundDrawable(bgImage);
    }

    private void initWebView() {
        webView = (WebView) findViewById(ResourceUtil.get_id("pp_webview_payment"));
        WebSettings websetting = webView.getSettings();

        websetting.setJavaScriptEnabled(true);
        websetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        websetting.setBuiltInZoomControls(false);
        websetting.setSaveFormData(true);
        websetting.setSavePassword(false);
        websetting.setSupportZoom(false);
        websetting.setUserAgent(1);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(ResourceUtil.get_color("pp_activity_bg"));

        webView.setWebViewClient(new PPWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            // Shows page alerts as a native dialog. The button confirms the JsResult and
            // cancelling cancels it, so the page's script can continue. Returning true tells the
            // WebView the alert was handled, and keeping the dialog in jsAlert lets finish dismiss
            // it.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                jsAlert = UIHelper.makeConfirmDiag(PPPaymentInputActivity.this, message, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                }, ResourceUtil.get_string("pp_confirm"));
                jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                jsAlert.show();

                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d("pplus", String.format("%s(%d) %s", sourceID, lineNumber, message));
            }
        });

        // The name must match the global the page's script calls, such as brareno.setData(...).
        webView.addJavascriptInterface(new CustomBridge(), "brareno");
    }

    /**
     * Example: "code=API_OK&id=7" decodes unchanged, parses to {code=API_OK, id=7}, maps to OK and
     * builds resultIntent. If decoding throws, the raw string is parsed instead.
     */
    private void processResult(final boolean isCloseWindow, String result) {
        Log.d("pplus_temp", "html result:" + result);
        try {
            result = URLDecoder.decode(result, "utf-8");
        } catch (Throwable e) {
            if (PPCore.isLoggable(LogLevel.WARN))
                Log.w("pplus", "payment result decode failed", e);
        }
        // Starts at UNKNOWN so that a parse failure finishes with resCode 1123900 rather than a
        // stale value.
        currentResultCode = ResultCode.UNKNOWN;
        HashMap<String, String> resultParams = new HashMap<String, String>();
        try {
            resultParams = generateResultParamMap(result);
            currentResultCode = ResultCode.getResultCodeByCodeValue(resultParams.get(FIELD_CODE));
        } catch (Throwable e) {
            if (PPCore.isLoggable(LogLevel.WARN))
                Log.w("pplus", "payment result parsing failed", e);
        }

        if (currentResultCode == ResultCode.OK) { // success
            resultIntent = generateResultIntent(resultParams);
            if (isCloseWindow) {
                finish();
            }
        } else if (currentResultCode == ResultCode.ERR) { // fail case
            String ret = resultParams.get(FIELD_CODE);
            // An ERR code containing the already-have-product error becomes
            // RESULT_OK_ALREADY_PURCHASED. For APP products, the product is fetched asynchronously
            // and the callback builds resultIntent and closes if asked. For other product types
            // nothing closes the window here.
            if (ret.contains(ErrorCode.API_ERR_ALREADY_HAVE_PRODUCT.toString())) {
                currentResultCode = ResultCode.RESULT_OK_ALREADY_PURCHASED;
                if (productType == ProductBase.ProductType.APP) {
                    PPImpl.getInstance().getProduct(reqInfo.getProductId(), new ApiCallbackAdapter<AppProduct>() {
                        @Override
                        public void onSuccess(AppProduct result) {
                            resultIntent = new Intent();
                            resultIntent.putExtra("data", result);
                            if (isCloseWindow) {
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isCloseWindow) {
                                finish();
                            }
                        }
                    });
                }
            } else {
                // Codes other than OK and ERR, such as UNKNOWN, only update currentResultCode and
                // never close the window.
                if (isCloseWindow) {
                    finish();
                }
            }
        }
    }

    private Intent generateResultIntent(HashMap<String, String> resultParams) {
        return new Intent().putExtra("data", getResult(resultParams));
    }

    /**
     * Anything but APP, including a null productType, is built as a VaProduct.
     */
    public ProductBase getResult(HashMap<String, String> resultParams) {
        ProductBase product = null;
        if (productType == ProductBase.ProductType.APP) {
            product = AppProduct.generateFromMap(resultParams);
        } else {
            product = VaProduct.generateFromMap(resultParams);
        }
        return product;
    }

    /**
     * Seeds "code" with ERR so a result without a code field maps to ERR. Example:
     * "code=API_OK&name=null&k=" gives {code=API_OK}, since "null" values and empty values are
     * skipped.
     */
    private HashMap<String, String> generateResultParamMap(String result) {
        HashMap<String, String> resultParams = new HashMap<String, String>();
        resultParams.put(FIELD_CODE, ResultCode.ERR.codeValue);
        String token[] = result.split("&");
        for (int i = 0; i < token.length; i++) {
            // For "k=a=b" the split gives three parts and only "a" is stored. A repeated key keeps
            // its last value.
            String temp[] = token[i].split("=");
            if (temp.length == 1 || temp[1].equals("null")) continue;
            resultParams.put(temp[0], temp[1]);
        }
        return resultParams;
    }

    //===========================================================
    // Loading process

    private void startLoading() {
        // Shows the dialog before setting the flag. Navigation is blocked from this point until
        // stopLoading or the timeout clears it.
        showDialog(DIAG_LOADING);
        isLoading.set(true);

        // Loading away from the result page drops any earlier result to UNKNOWN.
        if (pageType == PageType.RESULT) {
            currentResultCode = ResultCode.UNKNOWN;
        }

        // Cancels the previous page's timeout before arming a new one, so only one is ever
        // pending.
        handler.removeCallbacks(timeoutR.get());

        timeoutR.set(new Runnable() {
            @Override
            public void run() {
                webView.stopLoading();
                isLoading.set(false);
                showError();
            }
        });

        // If nothing calls stopLoading within 14000 ms (14 s), the runnable stops the WebView and
        // shows the error dialog.
        handler.postDelayed(timeoutR.get(), 14000L);
    }

    /**
     * Bridge calls and onDestroy pass null, which leaves pageType unchanged.
     */
    private void stopLoading(String url) {
        webView.stopLoading();
        handler.removeCallbacks(timeoutR.get());
        if (url != null) {
            pageType = getPageType(url);
        }
        isLoading.set(false);

        try {
            // Failures are logged and not rethrown, so onDestroy still reaches super.onDestroy.
            removeDialog(DIAG_LOADING);
        } catch (Throwable e) {
            Log.w("pplus", "dialog remove failed on stopLoading", e);
        }
    }

    private void showError() {
        // Loads an empty document so the failed page is no longer visible behind the error dialog.
        webView.loadData("", "text/html", "utf-8");
        removeDialog(DIAG_LOADING);
        showDialog(DIAG_ERROR);
    }

    Dialog jsAlert = null;

    @Override
    public void onBackPressed() {
        // While a page is still loading, non-cancelable pages ignore back. Cancelable ones run the
        // superclass handler and then still fall through to the switch below.
        if (webView.getProgress() < 100) {
            if (!pageType.isCancelable) {
                return;
            }
            super.onBackPressed();
        }

        // On a loaded page, APP finishes the activity. WEB steps back in history, except on TERMS,
        // where the page's goHome() is called. Without history, nothing happens.
        switch (pageType.backType) {
        case APP:
            finish();
            break;
        case WEB:
            if (webView.canGoBack()) {
                if (pageType == PageType.TERMS) {
                    webView.loadUrl("javascript:goHome()");
                } else {
                    webView.goBack();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending timeout so it cannot run against the destroyed WebView.
        stopLoading(null);
        super.onDestroy();
    }

    /**
     * Takes the text after the last '#', uppercases it and matches it against the enum names:
     * ".../pay#result" gives RESULT. No fragment, a '#' at index 0 or an unknown name keeps the
     * current pageType.
     */
    private PageType getPageType(String url) {
        PageType type = pageType;
        int idx = url.lastIndexOf("#");
        if (idx > 0) {
            String postFix = url.substring(idx + 1).toUpperCase();
            for (PageType p : PageType.values()) {
                if (p.name().equals(postFix)) {
                    type = p;
                }
            }
            return type;
        }
        else {
            return type;
        }
    }

    @Override
    public void finish() {
        // Closes any page alert still showing before the activity goes away.
        if (jsAlert != null && jsAlert.isShowing()) {
            try {
                jsAlert.dismiss();
            } catch (Throwable e) {
                Log.w("pplus", "js alert close error", e);
            }
        }
        // OK gives -1 with the product in the "data" extra. ERR gives 0, and a parse failure gives
        // UNKNOWN's 1123900.
        setResult(currentResultCode.resCode, resultIntent);
        super.finish();
    }
}
