/*
 * Shows a main screen with a top banner and a list of apps, both filled from one composite GET
 * request, and turns taps into either launching an installed app or opening a store page. init
 * wires the list adapter and item clicks, then calls reloadData, which fills the screen through
 * setBanner and setApps on success. A tap first stores its target in moveUrl or in
 * startPackageName and startGameName, then calls showDialog. The dialog listeners built in
 * onCreateDialog read those fields only when the positive button is pressed.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.Banner;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Platform main screen
 */
public class PPMainPP extends PPMainActivity {
  /**
   * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog.
   */
  final int DIAG_GOTO_SHOP = 1;
  String startPackageName;
  String startGameName;
  final int DIAG_LAUNCH_APP = 2;
  private PackageManager packageManager;
  /**
   * Shared by banner taps and the store fallback for list items; whichever tap came last decides
   * the URL opened.
   */
  String moveUrl;
  PPGameAdapter adapter;

  @Override protected Dialog onCreateDialog(int id) {
    Dialog ret = null;
    switch (id) {
      // The activity builds this dialog once and then reuses it, which is fine because the
      // listener reads moveUrl at click time, not at build time.
      case DIAG_GOTO_SHOP: {
        ret = UIHelper.makeConfirmDiag(this,
            getString(ResourceUtil.get_string("pp_diag_goto_appstore")),
            true,
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    UIHelper.openUrl(getApplicationContext(), moveUrl);
                    break;
                }

              }
            },
            ResourceUtil.get_string("pp_confirm"));
        break;
      }
      case DIAG_LAUNCH_APP: {
        ret = UIHelper.makeConfirmDiag(this,
            getString(ResourceUtil.get_string("pp_diag_launch_app"), startGameName),
            true,
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    if (packageManager != null && startPackageName != null) {
                      startActivity(packageManager.getLaunchIntentForPackage(startPackageName));
                    }
                    break;
                }

              }
            },
            ResourceUtil.get_string("pp_confirm"));
        break;
      }
    }
    return ret;
  }

  /**
   * Left empty, so a cached dialog is shown unchanged; the launch dialog is removed before each
   * showing to get fresh text.
   */
  @Override protected void onPrepareDialog(int id, Dialog dialog) {
  }

  @Override void init() {
    packageManager = getApplication().getPackageManager();
    RoundedRectListView listView = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_gamelist"));
    adapter = new PPGameAdapter(getApplicationContext()) {
      @Override protected boolean showArrow() {
        return false;
      }
    };
    listView.setAdapter(adapter);
    adapter.setListViewHeightAutoChange(listView);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Single choice mode only affects highlighting; the click handler below decides between
    // launching an installed app and going to the store.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        App app = adapter.getItem(position).getApp();
        String launchInfo = app.getMobileLaunchInfo();
        if (launchInfo != null) {
          boolean installOne = false;
          // The launch info is a pipe-separated list of package names, and the pipe is escaped
          // because split takes a regex. For "a.x|b.y", a.x is checked first and b.y only if a.x
          // is missing; the first installed one is launched.
          String[] packageName = launchInfo.split("\\|");
          for (int i = 0; i < packageName.length; ++i) {
            boolean isAppInstalled = UIHelper.isAppInstalled(PPMainPP.this, packageName[i]);
            if (isAppInstalled) {
              installOne = true;
              startPackageName = packageName[i];
              startGameName = app.getAppTitle();
              // Removing the dialog makes showDialog rebuild it, so the message picks up the newly
              // chosen startGameName instead of the cached text, however the last one was closed.
              removeDialog(DIAG_LAUNCH_APP);
              showDialog(DIAG_LAUNCH_APP);
              break;
            }
          }
          // Also reached when the launch info is present but none of its packages are installed.
          if (!installOne) {
            openMarketUrl(position);
          }
        } else {
          openMarketUrl(position);
        }
      }
    });

    reloadData();
  }

  private void openMarketUrl(int position) {
    moveUrl = adapter.getItem(position).getApp().getShopUrl();
    showDialog(DIAG_GOTO_SHOP);
  }

  @Override int getContentId() {
    return ResourceUtil.get_layout("pp_main_pp");
  }

  @Override protected void reloadData() {
    // A call while a load is running does nothing, and this method never clears the flag itself.
    if (!isLoadingData.get()) {
      isLoadingData.set(true);
      showLoadingSplash();

      final CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
      HashMap<String, Object> bannerParam = new HashMap<String, Object>();
      // Landscape asks for WIDE_LIST_TOP; portrait or any other orientation asks for LIST_TOP.
      bannerParam.put("banner_type", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "WIDE_LIST_TOP" : "LIST_TOP");
      bannerParam.put("device_cd", "ANDROID");
      req.addReqItem(new CompositeReqItem("banner", RequestFactory.MISC_BANNERS, bannerParam));
      // Always requests the first page from offset 0; later pages come through the adapter's more
      // listener set up in setApps.
      req.addReqItem(new CompositeReqItem("apps", RequestFactory.APPS, new PagingParam(0L).toMap()));

      PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
        @Override public void onSuccess(Map<String, CompositeRespItem> result) {
          // The keys "banner" and "apps" must match the names given to addReqItem above, and the
          // casts are unchecked.
          final List<Banner> banners = (List<Banner>) result.get("banner").getResultObject();
          setBanner(banners);
          final PagingList<App> appList = (PagingList<App>) result.get("apps").getResultObject();
          setApps(appList);
          // The banner and list are filled before the splash is removed, so the screen never shows
          // empty data.
          stopLoadingSplash();
          initFinished();
        }

        @Override public void onError(Throwable e) {
          gotoError(e);
        }
      }, req, null);
    }
  }

  protected void setBanner(final List<Banner> banners) {
    final ImageView iv = (ImageView) findViewById(ResourceUtil.get_id("pp_banner"));
    // Only the first banner is used; with none, the view keeps whatever image and click handler it
    // already had.
    if (banners.isEmpty()) {
      return;
    }
    final Banner banner = banners.get(0);
    ImageGetter.getImage(new ImageCallbackAdapter() {
      @Override public void onLoad(Bitmap content) {
        iv.setImageBitmap(content);
      }
    }, banner.getImgUrl(), true);
    // The click handler is set right away, so the banner can be tapped before its image has
    // loaded.
    iv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        moveUrl = banner.getUrl();
        showDialog(DIAG_GOTO_SHOP);
      }
    });
  }

  protected void setApps(PagingList<App> result) {
    // One default drawable and one icon width are shared by every item, including items added by
    // later pages.
    final BitmapDrawable appDefault = Utility.getBitmapDrawable(
        ResourceUtil.get_drawable("pp_loading_icon_game"), getResources());
    final int imgWidth = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_small"));
    // Clearing first makes a reload replace the list instead of adding to it.
    adapter.clear();
    for (final App app : result.getList()) {
      adapter.add(new PPGameItem(app, appDefault, imgWidth) {
        @Override public CharSequence getBottomString(Context ctx) {
          return app.getShortDesc() != null ? app.getShortDesc() : null;
        }
      });
    }
    // Stores the paging state from this result so the next more request continues after the first
    // page; each later page is appended through addItem.
    adapter.setPagingParam(result.nextPageParam());
    adapter.setOnMoreListener(new OnMoreListener() {
      @Override public void onMore(PagingParam nextPagingParam) {
        PPCore.getInstance().getAppList(adapter.new MoreApiCallback<App>() {
          @Override
          public void addItem(List<App> list) {
            for (final App e : list) {
              adapter.add(new PPGameItem(e, appDefault, imgWidth) {
                @Override
                public CharSequence getBottomString(Context ctx) {
                  return e.getShortDesc() != null ? e.getShortDesc() : null;
                }
              });
            }
          }
        }, nextPagingParam);
      }
    });
    // A single notify after the whole batch, rather than one per added item.
    adapter.notifyDataSetChanged();
  }
}
