/*
 * Shows a terms page in a WebView whose title and URL come from an EulaLinkItem passed in the
 * launching intent, with the URL built from the host of the configured API server. A loading
 * layout stays visible until the page reports full progress, and a load error hides the page
 * behind a confirm dialog. A non-empty "pmangagree" extra switches on result reporting: the close
 * button and back report RESULT_OK, while pausing or a missing item reports RESULT_CANCELED.
 */
package com.brareno.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

/**
 * This activity provide EULA contents to user.
 */
public class PPEula extends PPBaseActivity {

  /**
   * Intent extra key under which the caller must put the EulaLinkItem; without it the activity
   * finishes at once.
   */
  public static final String EXTRA_EULA_ITEM = "eula_item";
  /**
   * Set once in onCreate and read by the close button, onBackPressed and onPause to decide whether
   * a result is reported.
   */
  boolean isAldanexLogin = false;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(ResourceUtil.get_layout("pp_eula"));

    LinearLayout container = (LinearLayout) findViewById(ResourceUtil.get_id("container"));
    // The cast needs the pattern drawable to be a bitmap; it is tiled in both directions to fill
    // the container.
    BitmapDrawable bgImage = (BitmapDrawable) getResources().getDrawable(ResourceUtil.get_drawable("pp_bg_pattern"));
    bgImage.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    container.setBackgroundDrawable(bgImage);

    loadingLayout = findViewById(ResourceUtil.get_id("pp_loading_layout"));

    // setLoading checks only loadingImage, so the spinner is toggled only when both the layout and
    // its progress view are found.
    loadingImage = null;

    if (loadingLayout != null) {
      loadingImage = loadingLayout.findViewById(ResourceUtil.get_id("pp_loading_progress"));
    }

    if (loadingImage != null) {
      // Shown before the page load starts; the progress callback below hides it again.
      setLoading(true);
    }


    WebView webView = (WebView) findViewById(ResourceUtil.get_id("pp_eula_webview"));
    webView.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged(WebView webview, int progress) {
        // Partial progress values are ignored; only a complete load hides the spinner.
        if (progress == 100) {
          setLoading(false);
        }
      }
    });
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Hide the failed page. Closing the dialog goes through onBackPressed, so in the aldanex
        // flow it reports RESULT_OK, the same as the close button.
        webView.setVisibility(View.GONE);
        UIHelper.showConfirmDiag(PPEula.this,
            getString(ResourceUtil.get_string("pp_err_message_fail")),
            false,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
              }
            }
        );
      }
    });
    // JavaScript is enabled for the loaded terms page.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webView.setBackgroundColor(getResources().getColor(ResourceUtil.get_color("pp_activity_bg")));

    String aldanex_agree = getIntent().getStringExtra("pmangagree");

    // isEmpty treats both a missing extra and an empty string as absent, so only a real value
    // enables the result flow.
    if (!TextUtils.isEmpty(aldanex_agree)) {
      isAldanexLogin = true;
    }

    EulaLinkItem eulaItem = getIntent().getParcelableExtra(EXTRA_EULA_ITEM);
    if (eulaItem != null) {
      setTitleAndContentWithUrl(webView, eulaItem);
    } else {
      // No item to show: in the aldanex flow the caller gets RESULT_CANCELED. finish() does not
      // return, so the rest of onCreate still runs.
      if (isAldanexLogin) {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
      }
      finish();
    }

    Button btn = (Button) findViewById(ResourceUtil.get_id("pp_right_button"));
    // The int overload of setText resolves the id as a string resource.
    btn.setText(ResourceUtil.get_string("pp_close"));

    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isAldanexLogin) {
          Intent intent = new Intent();
          setResult(Activity.RESULT_OK, intent);
        }
        finish();
      }
    });
  }

  /**
   * Called on every pause, including when the close button or back has already called finish.
   */
  @Override
  protected void onPause() {
    // In the aldanex flow, leaving this screen by any path that pauses it counts as a cancel and
    // closes it.
    if (isAldanexLogin) {
      Intent intent = new Intent();
      setResult(Activity.RESULT_CANCELED, intent);
      finish();
    }
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    // The RESULT_OK result is set before the superclass handling runs.
    if (isAldanexLogin) {
      Intent intent = new Intent();
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
    super.onBackPressed();
  }

  private void setTitleAndContentWithUrl(WebView webView, EulaLinkItem item) {
    TextView tvTitle = (TextView) findViewById(ResourceUtil.get_id("pp_title_text"));
    // The URL string resource is a format pattern whose placeholder receives the host picked for
    // the configured target server.
    String url = getString(item.getUrlRes(), RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer).host);
    tvTitle.setText(getString(item.getTitleRes()));
    webView.loadUrl(url);
  }

  /**
   * Both views are looked up in onCreate and may stay null if the layout lacks them.
   */
  private View loadingLayout;
  private View loadingImage;

  /**
   * Hiding also scrolls the optional "pp_loaded" ScrollView back to its top before the loading
   * layout is removed.
   */
  private void setLoading(boolean flag) {
    if (loadingImage != null) {
      if (flag) {
        loadingLayout.setVisibility(View.VISIBLE);
      } else {
        ScrollView view = (ScrollView) findViewById(ResourceUtil.get_id("pp_loaded"));
        if (view != null) {
          view.fullScroll(View.FOCUS_UP);
        }
        loadingLayout.setVisibility(View.GONE);
      }
    }
  }
}
