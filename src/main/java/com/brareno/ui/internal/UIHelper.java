/*
 * Static helpers for the SDK's UI layer: dialog and action-sheet builders, launchers for its
 * screens (friend search, login and sign-up, dashboard, EULA, SNS posting, promotion banners),
 * image capture and upload, screen-orientation handling, and GCM notification building. The
 * request codes and bundle keys declared here tie the launchers to the result handling.
 * openCamera, openImageLibrary and openEmoticon start pickers with the codes that
 * isImageGetRequest recognises and onReturnImageGet turns back into ImageLibraryItem objects,
 * which uploadImage sends as the profile picture. Several static fields are process-wide: the
 * registered dashboard in ppMain, the cached orientation that resetScreenOrientation clears, the
 * lazily built row corner radii, and the SDK-version display flag.
 */
package com.brareno.ui.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.ToastBannerType;
import com.brareno.facebook.android.Facebook;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPChooseEmoticon;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPFindPPFriend;
import com.brareno.ui.activity.PPFindSnsFriend;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.PPPostOnSns;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPWhiteLabelSupportingActivity;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.login.LoginController;
import com.brareno.ui.dialog.login.MemberMergeController;
import com.brareno.ui.dialog.login.MembershipProcessController;
import com.brareno.ui.widget.PPCommonButtonItem;
import com.brareno.ui.widget.PPPlayerInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UIHelper {

    public static final String BROADCAST_BADGE_UPDATE = "com.brareno.bc.badge.update";

    public static final String BUNDLE_KEY_APP_TITLE = "APP_TITLE";
    public static final String BUNDLE_KEY_APP_ID = "APP_ID";
    public static final String BUNDLE_KEY_COUNTY = "county";
    public static final String BUNDLE_KEY_COUNTY_SELECTED_SRL = "county_srl";
    public static final String BUNDLE_KEY_SNS_TYPE = "SNS";
    public static final String BUNDLE_KEY_SNS_TYPE_CANCEL = "sns_cancel";
    public static final String BUNDLE_KEY_SNS_CALLBACK = "SNS_LOGIN_CB";
    public static final String BUNDLE_KEY_SNS_POSTING = "SNS_OPEN_POSTING";
    public static final String BUNDLE_KEY_SNS_LOGIN_TOKEN = "SNS_LOGIN_TOKEN";
    public static final String BUNDLE_KEY_SNS_LOGIN_TOKEN_SECRET = "SNS_LOGIN_TOKEN_SECRET";
    public static final String BUNDLE_KEY_SNS_LOGIN_REGISTER = "SNS_LOGIN_REGISTER";

    public static final String BUNDLE_KEY_APPBANNER_IDX = "APPBANNER_IDX";

    public static final String BUNDLE_KEY_MEMBER_ID = "MEMBER_ID";
    public static final String BUNDLE_KEY_MEMBER_NAME = "MEMBER_NAME";
    public static final String BUNDLE_KEY_MEMBER_EMAIL = "EMAIL";

    public static final String BUNDLE_KEY_DASHBOARD_TABID = "DASHBOARD_TAPID";
    public static final String BUNDLE_KEY_REQUEST_FRIEND = "REQUEST_FRIEND";
    public static final String BUNDLE_KEY_DONE_REQUEST_FRIEND = "DONE_REQUEST_FRIEND";

    public static final String BUNDLE_KEY_ERROR_TYPE = "ERROR_TYPE";

    public static final String BUNDLE_KEY_IS_FRIEND = "IS_FRIEND";
    public static final String BUNDLE_KEY_IS_FRIEND_REQUESTED = "IS_FRIEND_REQUESTED";

    public static final String BUNDLE_KEY_MEMBER_ATTR_CODE = "ATTR_CODE";
    public static final String BUNDLE_KEY_MEMBER_ATTR_VALUE = "ATTR_VALUE";
    public static final String BUNDLE_KEY_LIST_POSITION = "LIST_POSITION";

    public static final String BUNDLE_KEY_ETC = "ETC";

    public static final String BUNDLE_KEY_UI_TYPE = "UI_TYPE";

    public static final String BUNDLE_KEY_WHITELABEL = "WHITELABEL";

    public static final String BUNDLE_KEY_WHITELABEL_TOP = "WHITELABEL_TOP";

    public static final String BUNDLE_KEY_BOARD_SRL = "BOARD_SRL";

    public static final String BUNDLE_KEY_BOARD = "BOARD";

    public static final String BUNDLE_KEY_IMG_URL = "IMG_URL";
    
    /**
     * The pipe is regex-escaped because this is meant for String.split, which takes a regular
     * expression; a bare "|" is an empty alternation and would split between every character.
     */
    public static final String CHAR_SEPARATER = "\\|";

    public static final int REQ_ACTION_NOTHING = 1122000;
    public static final int REQ_ACTION_DASHBOARD = 1122001;
    public static final int REQ_ACTION_ACHIEVEMENT = 1122002;
    public static final int REQ_ACTION_LEADERBOARD = 1122003;
    public static final int REQ_ACTION_LEADERBOARD_DIRECT = 1122004;
    public static final int REQ_ACTION_SNSPOSTING = 1122005;
    public static final int REQ_CODE_FRIEND_INFO = 1124002;
    public static final int REQ_CODE_NORM = 1123777;

    public static final int REQ_CODE_MEMBER_SETTING = 1223200;
    public static final int REQ_CODE_MEMBER_SET_EMAIL = 1123200;
    public static final int REQ_CODE_MEMBER_SET_PASSWORD = 1123202;
    public static final int REQ_CODE_MEMBER_SET_NICK = 1123204;

    public static final int REQ_CODE_SEND_MAIL = 1123501;

    public static final int REQ_CODE_GET_DISTRICT_CODE = 1123304;

    public static final int REQ_CODE_GET_IMG_CAM = 1123125;
    public static final int REQ_CODE_GET_IMG_LIBRARY = 1123123;
    public static final int REQ_CODE_GET_IMG_EMOTICON = 1123131;

    public static final int REQ_CODE_SHOW_PAYMENT_INPUT = 1124001;

    public static final int REQ_CODE_SHOW_ERROR = 1123888;
    public static final int REQ_CODE_SHOW_ANONYMOUS_MERGE = 1123899;
    public static final int REQ_CODE_ANONY_MERGE_FIND_FRND = 1123922;
    public static final int REQ_CODE_ANONY_MERGE_CHG_PROFILE = 1123923;
    public static final int REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD = 1123924;
    public static final int REQ_CODE_ANONY_MERGE_ACHV_COMPARE = 1123925;
    public static final int REQ_CODE_ANONY_MERGE_PAYMENT = 1123927;
    public static final int REQ_CODE_ANONY_MERGE_REQUEST_FRND = 1123928;

    public static final int REQ_CODE_SNS_LOGIN_FOR_POST = 1123401;
    public static final int REQ_CODE_SNS_LOGIN_FOR_FRIENDS = 1123403;
    public static final int REQ_CODE_SNS_LOGIN_FOR_REGISTER = 1123404;

    /**
     * Some result codes reuse request-code values (1123888 is also REQ_CODE_SHOW_ERROR, 1123899 is
     * also REQ_CODE_SHOW_ANONYMOUS_MERGE), so compare each one only against resultCode or
     * requestCode as appropriate, never both.
     */
    public static final int RESULT_CODE_UPDATE = 1123888;
    public static final int RESULT_CODE_FINISH = 1123899;
    public static final int RESULT_CODE_MOP_CHANGE_MOBILI = 1123898;
    public static final int RESULT_CODE_YEEPAY_RESULT_DELAY = 303;

    public static final String BUNDLE_KEY_PAYMENT_TID = "TID";
    public static final String BUNDLE_KEY_PAYMENT_GAMEAUTH = "GAMEAUTH";
    public static final String BUNDLE_KEY_PAYMENT_REQUEST_INFO = "PAYMENT_REQUEST_INFO";
    public static final String BUNDLE_KEY_PAYMENT_PRODUCT_TYPE = "PRODUCT_TYPE";
    public static final String BUNDLE_KEY_PAYMENT_PRODUCT_ID = "PRODUCT_ID";
    public static final String BUNDLE_KEY_PAYMENT_INAPP_ID = "INAPP_ID";
    public static final String BUNDLE_KEY_PAYMENT_TO_MEMBER_ID = "TO_MEMBER_ID";

    /**
     * View id given to the message TextView in makeConfirmDiag, so a caller can find and change
     * the text of a dialog it already built.
     */
    public static final int CONFIRM_DIAG_MSG_ID = 888;

    /**
     * Dashboard activity set by registerPPMain and cleared by unregisterPPMain; exitToGame
     * finishes it if it is still set.
     */
    public static BrareNoMain ppMain = null;

    /**
     * ORIENTATION_UNDEFINED means not yet resolved; getScreenOrientation fills it in and keeps it
     * until resetScreenOrientation runs.
     */
    private static int screenOrientation = Configuration.ORIENTATION_UNDEFINED;

    public static final int LEADERBOARD_LIMIT = 1000;

    public static int mopSsnErrorCnt = 0;
    
    /**
     * Stays null until displaySDKVersion or getDisplaySDKVersion creates it; while it is null, the
     * next read falls back to the per-server default.
     */
    public static AtomicBoolean DISPLAYSDKVERSION = null;

    /**
     * Starts out containing every ToastBannerType value.
     */
    public static EnumSet<ToastBannerType> showedToastBanner = EnumSet.allOf(ToastBannerType.class);

    // GCM
    public static final String PP_GCM_ACTION_FROM_NOTI = "gcm_noti";
    public static final String PP_GCM_ACTION_FROM_GCM = "gcm_gcm";
    public static final String PP_GCM_ACTION_TYPE = "gcm_type";
    public static final String PP_GCM_ACTION_TITLE = "gcm_title";
    public static final String PP_GCM_ACTION_CONTENT = "gcm_content";
    public static final String PP_GCM_ACTION_IMGPATH = "gcm_img";
    public static final String PP_GCM_ACTION_URL = "gcm_url";

    /**
     * Notification id for notifyNotification and cancelNotification; posting again with the same
     * id replaces the earlier notification instead of adding another.
     */
    public static final int PP_GCM_NOTIFICATION = 8342;

    /**
     * Non-cancelable variant: the back key does not close the dialog, so the caller must dismiss
     * it.
     */
    public static ProgressDialog getLoadingDiag(Activity act, int msgResId) {
        return getLoadingDiag(act, msgResId, false);
    }

    /**
     * Returns an indeterminate spinner whose message is loaded from msgResId; it is not shown yet,
     * so the caller controls show and dismiss.
     */
    public static ProgressDialog getLoadingDiag(Activity act, int msgResId, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(act);
        dialog.setMessage(act.getString(msgResId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * The message/rfc822 type limits the chooser to mail-capable apps, and the HTML body is
     * converted to styled text so that tags are not sent literally.
     */
    public static void sendMail(Activity act, String subject, String htmlContent) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlContent));
        act.startActivity(Intent.createChooser(send, act.getString(ResourceUtil.get_string("pp_sendmail"))));
    }

    /**
     * Builds, but does not show, an action sheet. Row 0 opens the in-SDK friend search. Rows 1 and
     * 2 pick an SNS: Weibo/Kaixin when Chinese SNS is in use, otherwise Facebook/Twitter. If that
     * service is not yet connected, SNS login starts with REQ_CODE_SNS_LOGIN_FOR_FRIENDS instead,
     * and the caller's onActivityResult must handle that code to continue to the friend list.
     */
    public static AlertDialog findFriend(final Activity act, final SnsLoginListener listener) {
    	int array;
    	DialogInterface.OnClickListener clickListener;
        if (PPCore.getInstance().isUsingChineseSNS()) { // use SNS KAIXN
        	array = ResourceUtil.get_array("pp_friend_search_types_chinese");
        	clickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SnsService svc;
                    switch (which) {
                        case 0:
                            openPPFriend(act, listener);
                            return;

                        case 1:
                            svc = SnsService.WEIBO;
                            break;

                        case 2:
                        // Any index past 1 falls through to the second SNS, so extra rows in the
                        // array resource would all open that service.
                        default:
                            svc = SnsService.KAIXIN;
                            break;
                    }

                    // On the login path the listener is not notified; onMoveToFindScreen fires
                    // only once a find screen is actually launched.
                    if (svc != null && !PPCore.getInstance().isSnsConnected(svc)) {
                        SnsLoginHelper.openSnsLogin(act, svc, REQ_CODE_SNS_LOGIN_FOR_FRIENDS);
                    } else {
                        openSnsFriend(act, svc, listener);
                    }
                }

            };
        } else {
        	// Same row layout as the Chinese branch, mapped to Facebook and Twitter.
        	array = ResourceUtil.get_array("pp_friend_search_types");
        	clickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SnsService svc;
                    switch (which) {
                        case 0:
                            openPPFriend(act, listener);
                            return;

                        case 1:
                            svc = SnsService.FB;
                            break;

                        case 2:
                        default:
                            svc = SnsService.TWT;
                            break;
                    }

                    if (svc != null && !PPCore.getInstance().isSnsConnected(svc)) {
                        SnsLoginHelper.openSnsLogin(act, svc, REQ_CODE_SNS_LOGIN_FOR_FRIENDS);
                    } else {
                        openSnsFriend(act, svc, listener);
                    }
                }

            };
        }
        // The array resource chosen above must list its rows in the same order as the switch
        // cases.
        return makeActionSheet(act, ResourceUtil.get_string("pp_friend_search"), array, clickListener);
    }

    /**
     * When act is a PPDialog, the search screen starts in a new task and no result comes back;
     * otherwise it starts for REQ_CODE_NORM. In both cases the listener is told after the launch.
     */
    private static void openPPFriend(Activity act, SnsLoginListener listener) {
        Intent intent = new Intent(act, PPFindPPFriend.class);
        if (act instanceof PPDialog) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } else {
            act.startActivityForResult(intent, REQ_CODE_NORM);
        }
        listener.onMoveToFindScreen();
    }

    /**
     * Same launch rules as openPPFriend, with the chosen service passed under BUNDLE_KEY_SNS_TYPE
     * so the find screen knows which network to query.
     */
    public static void openSnsFriend(Activity act, SnsService svc, SnsLoginListener listener) {
        Intent intent = new Intent(act, PPFindSnsFriend.class);
        intent.putExtra(BUNDLE_KEY_SNS_TYPE, svc);
        if (act instanceof PPDialog) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } else {
            act.startActivityForResult(intent, REQ_CODE_NORM);
        }
        listener.onMoveToFindScreen();
    }

    /**
     * setResult must come before finish, or the caller's onActivityResult will not see
     * RESULT_CODE_FINISH. The registered dashboard is then finished too, and the delegate is told
     * the dashboard has gone.
     */
    public static void exitToGame(Activity act) {
        act.setResult(RESULT_CODE_FINISH);
        act.finish();

        if (ppMain != null) {
            if (PPCore.isLoggable(LogLevel.DEBUG)) {
                Log.d("pplus", "task id(ppMain):" + ppMain.getTaskId());
            }
            ppMain.finish();
        }
        PPImpl.getInstance().getDelegate().onBrareNoDisappear(PPDelegate.UIType.DASHBOARD);
    }

    public static void registerPPMain(BrareNoMain brareNoMain) {
        ppMain = brareNoMain;
    }

    /**
     * Clears whatever activity is registered, regardless of the argument passed.
     */
    public static void unregisterPPMain(BrareNoMain brareNoMain) {
        ppMain = null;
    }

    

    /**
     * True only for the three image-picker codes: for example 1123125 (camera) gives true and
     * REQ_CODE_NORM gives false.
     */
    public static boolean isImageGetRequest(int requestCode) {
        boolean result = false;
        if (requestCode == REQ_CODE_GET_IMG_CAM || requestCode == REQ_CODE_GET_IMG_LIBRARY
                || requestCode == REQ_CODE_GET_IMG_EMOTICON) {
            result = true;
        }
        return result;
    }

    /**
     * Reads the file path and orientation from the first MediaStore row of the picked URI. The
     * bitmap is then processed, and the item points at a temp PNG of the result. Returns null when
     * the query gives no cursor; data must carry a URI.
     */
    public static ImageLibraryItem onReturnFromImageLibrary(Activity act, Intent data) {
        Uri selectedImage = data.getData();
        String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };

        ImageLibraryItem result = null;

        Cursor cursor = act.getContentResolver().query(selectedImage, columns, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(columns[0]);
            String filePath = cursor.getString(columnIndex);
            int rotation = cursor.getInt(cursor.getColumnIndex(columns[1]));
            // The cursor is closed before decoding so that it is released even if decoding throws
            // below.
            cursor.close();
            Bitmap image;
            try {
                // The row's orientation goes to ImageGetter.resize, and filePath is replaced by
                // the temp PNG, so uploads use the processed image rather than the original file.
                image = ImageGetter.resize(ImageGetter.decodeFile(new File(filePath)), rotation, null);
                filePath = ImageGetter.createTempPngFile(image).getAbsolutePath();
            } catch (Exception e) {
                Log.e("pplus", "image decode failed", e);
                // Fallback: the raw file is decoded unprocessed and the original path is kept,
                // though the rotation value is still recorded in the item.
                image = BitmapFactory.decodeFile(filePath);
            }

            result = new ImageLibraryItem(image, filePath, rotation);
        }
        return result;
    }

    /**
     * Dispatches on the picker's request code; any other code returns null. Exceptions in the
     * camera branch are logged and also give null.
     */
    public static ImageLibraryItem onReturnImageGet(Activity act, Intent data, int requestCode) {
        ImageLibraryItem item = null;
        Bitmap bitmap;
        switch (requestCode) {
            case REQ_CODE_GET_IMG_CAM:
                try {
                    bitmap = null;
                    // Prefers the bitmap in the "data" extra; if there is none, the image is
                    // decoded from the result URI.
                    if (data.getExtras() != null) {
                        bitmap = (Bitmap) data.getExtras().get("data");
                    }

                    if (bitmap == null) {
                        InputStream input = null;
                        InputStream input2 = null;
                        try {
                            // The same URI is opened twice because decodeStream takes two streams.
                            // The finally block closes both, even if opening the second one or
                            // decoding fails.
                            input = act.getContentResolver().openInputStream(data.getData());
                            input2 = act.getContentResolver().openInputStream(data.getData());
                            bitmap = ImageGetter.decodeStream(input, input2);
                        } catch (Exception e) {
                            Log.w("pplus", "image get from camera failed", e);
                        } finally {
                            Util.closeQuietly(input);
                            Util.closeQuietly(input2);
                        }
                    }

                    // Whichever source produced the bitmap, it goes through resize; a null result
                    // gives a null item instead of an empty temp file.
                    bitmap = ImageGetter.resize(bitmap, null, null);
                    if (bitmap == null) {
                        item = null;
                    } else {
                        File f = ImageGetter.createTempPngFile(bitmap);
                        item = new ImageLibraryItem(bitmap, f.getAbsolutePath(), 0);
                    }
                } catch (Exception e) {
                    Log.w("pplus", "get image from cam failed", e);
                }
                break;
            case REQ_CODE_GET_IMG_LIBRARY:
                item = onReturnFromImageLibrary(act, data);
                break;

            case REQ_CODE_GET_IMG_EMOTICON:
                // The emoticon screen is expected to return its bitmap in the "data" extra; the
                // item is written to a temp PNG with rotation 0.
                bitmap = (Bitmap) data.getExtras().get("data");
                item = new ImageLibraryItem(bitmap, ImageGetter.createTempPngFile(bitmap).getAbsolutePath(), 0);
                break;
        }
        return item;
    }

    public static void openEmoticon(Activity act) {
        Intent intent = new Intent(act, PPChooseEmoticon.class);
        act.startActivityForResult(intent, REQ_CODE_GET_IMG_EMOTICON);
    }

    /**
     * If the named camera package is installed, the intent is pinned to it; otherwise any app that
     * handles ACTION_IMAGE_CAPTURE can answer.
     */
    public static void openCamera(Activity act) throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isPackageExists(act, "com.google.android.camera")) { // only stock camera app
            intent.setPackage("com.google.android.camera");
        }

        act.startActivityForResult(intent, REQ_CODE_GET_IMG_CAM);
    }

    /**
     * Linear scan of every installed application for an exact package-name match; unlike
     * isAppInstalled, this also finds packages that have no launcher entry.
     */
    public static boolean isPackageExists(Context ctx, String targetPackage) {
        boolean found = false;
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static void openImageLibrary(Activity act) {
        // Results come back under REQ_CODE_GET_IMG_LIBRARY, which onReturnImageGet routes to
        // onReturnFromImageLibrary.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/image");
        act.startActivityForResult(intent, REQ_CODE_GET_IMG_LIBRARY);
    }

    public static void showConfirmDiag(Context ctx, String title) {
        showConfirmDiag(ctx, title, false, null);
    }

    public static void showConfirmDiag(Context ctx, String title, boolean showCancel,
            DialogInterface.OnClickListener okListener) {
        showConfirmDiag(ctx, title, showCancel, okListener, ResourceUtil.get_string("pp_confirm"));
    }

    /**
     * Any Throwable raised while showing, for example when the context's window is gone, is logged
     * rather than thrown, so callers may use this from callbacks that run late.
     */
    public static void showConfirmDiag(Context ctx, String title, boolean showCancel,
            DialogInterface.OnClickListener okListener, int okStringResId) {
        try {
            makeConfirmDiag(ctx, title, showCancel, okListener, okStringResId).show();
        } catch (Throwable e) {
            // handle BadTokenException maybe
            Log.w("pplus_ui", "show confirm diag failed", e);
        }
    }

    public static AlertDialog makeConfirmDiag(Context ctx, String title) {
        // The -1 string id is never resolved, because with showCancel false the single button uses
        // the pp_confirm label.
        return makeConfirmDiag(ctx, title, false, null, -1);
    }

    /**
     * The title is padded with newlines for vertical spacing, and its TextView gets
     * CONFIRM_DIAG_MSG_ID. A null listener becomes a plain dismiss. With showCancel, both buttons
     * share one listener, so it must check which (BUTTON_POSITIVE or BUTTON_NEGATIVE); without it,
     * okStringResId is ignored.
     */
    public static AlertDialog makeConfirmDiag(Context ctx, String title, boolean showCancel,
            DialogInterface.OnClickListener clickListener, int okStringResId) {
        AlertDialog mNote = new AlertDialog.Builder(ctx).create();
        LinearLayout container = new LinearLayout(ctx);
        container.setGravity(Gravity.CENTER);
        TextView tv = new TextView(ctx);
        tv.setText("\n" + title + "\n");
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setPadding(20, 0, 20, 0);
        tv.setTextSize(16);
        tv.setId(CONFIRM_DIAG_MSG_ID);
        container.addView(tv);
        mNote.setView(container);

        if (clickListener == null) {
            clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        if (showCancel) {
            mNote.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(okStringResId), clickListener);
            mNote.setButton(DialogInterface.BUTTON_NEGATIVE,
                    ctx.getString(ResourceUtil.get_string("pp_cancel")), clickListener);
        } else {
            // The single-argument setButton sets the positive button.
            mNote.setButton(ctx.getString(ResourceUtil.get_string("pp_confirm")), clickListener);
        }
        return mNote;
    }

    /**
     * Title and items both come from resources; the click index matches the item's position in the
     * array.
     */
    public static AlertDialog makeActionSheet(Context ctx, int titleRes, int itemRes,
            DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(ctx).setTitle(titleRes).setItems(itemRes, onClickListener).create();
    }

    public static AlertDialog makeActionSheet(Context ctx, int titleRes, String[] itemRes,
            DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(ctx).setTitle(titleRes).setItems(itemRes, onClickListener).create();
    }

    /**
     * Clears the cached orientation so the dashboard resolves it again. NEW_TASK lets a
     * non-activity Context launch it, and CLEAR_TOP reuses an existing dashboard and drops the
     * screens above it. The delegate is then notified, and the cache and the set of known-missing
     * image URLs are reset so images are fetched again.
     */
    public static void openDashboard(Context ctx, BrareNoMain.TabId tapId) {
        resetScreenOrientation();
        Intent i = new Intent(ctx, BrareNoMain.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(BUNDLE_KEY_DASHBOARD_TABID, tapId);
        ctx.startActivity(i);
        PPImpl.getInstance().getDelegate().onBrareNoAppear(PPDelegate.UIType.DASHBOARD);
        Cache.cleanup();
        ImageGetter.resetNotExistUrlSet();
    }

    /**
     * reqCode is both the request code and the BUNDLE_KEY_ETC extra, so the merge screen knows
     * which action follows; the tab id is sent only for REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD.
     */
    public static void openAnonymousMerge(Activity act, int reqCode, BrareNoMain.TabId tabId, String nickname) {
        Intent i = new Intent(act, MemberMergeController.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(BUNDLE_KEY_MEMBER_NAME, nickname);
        i.putExtra(BUNDLE_KEY_ETC, reqCode);
        if (reqCode == REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD) {
            i.putExtra(BUNDLE_KEY_DASHBOARD_TABID, tabId);
        }
        act.startActivityForResult(i, reqCode);
    }

    /**
     * A reqCode above 0 starts the login for a result; 0 or a negative value starts it without
     * one. The extras use the literal keys "FLOW", "ACTION" and "ACTION_OPTION", not the
     * BUNDLE_KEY constants.
     */
    public static void openLoginDialogAfterAutoLogin(Activity act, MembershipProcessController.LoginFlow flow,
            int reqCode, int reqAction, Serializable reqActionOption) {
        Intent i = new Intent(act, LoginController.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("FLOW", flow);
        i.putExtra("ACTION", reqAction);
        if(reqActionOption != null) {
            i.putExtra("ACTION_OPTION", reqActionOption);
        }

        if (reqCode > 0) {
            act.startActivityForResult(i, reqCode);
        } else {
            act.startActivity(i);
        }
    }

    /**
     * Sign-up variant that reports back through onActivityResult with reqCode.
     */
    public static void openSignUp(Activity act, int reqCode) {
        resetScreenOrientation();
        Intent i = new Intent(act, LoginController.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("FLOW", MembershipProcessController.LoginFlow.SignUp);
        act.startActivityForResult(i, reqCode);
    }

    /**
     * Sign-up variant that returns no result and instead carries the action, plus an optional
     * option, to run after sign-up.
     */
    public static void openSignUp(Activity act, int reqAction, Serializable reqActionOption) {
        resetScreenOrientation();
        Intent i = new Intent(act, LoginController.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("FLOW", MembershipProcessController.LoginFlow.SignUp);
        i.putExtra("ACTION", reqAction);
        if(reqActionOption != null) {
            i.putExtra("ACTION_OPTION", reqActionOption);
        }
        act.startActivity(i);
    }

    public static void showEula(Activity act, EulaLinkItem item) {
        Intent intent = new Intent(act, PPEula.class);
        intent.putExtra("eula_item", item);
        act.startActivity(intent);
    }

    /**
     * The activity's layout must contain the three EULA TextViews; outside the Korean locale it
     * also needs pp_diag_tv_second_pipe, since a missing view fails on the first method call. Each
     * label is wrapped in <u> so it looks like a link. The location-terms link is shown only in
     * the Korean locale.
     */
    public static void setEulaHyperLink(final Activity act) {
        TextView tvEula = (TextView) act.findViewById(ResourceUtil.get_id("pp_diag_signup_eula"));
        TextView tvEulaPrivacy = (TextView) act.findViewById(ResourceUtil.get_id("pp_diag_signup_eula_privacy"));
        TextView tvEulaLoc = (TextView) act.findViewById(ResourceUtil.get_id("pp_diag_signup_eula_loc"));

        tvEula.setText(Html.fromHtml(String.format("<u>%s</u>",
                Utility.getResourceSafely(act.getResources(), ResourceUtil.get_string("pp_eula")))));
        tvEula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEula(act,
                        new EulaLinkItem(ResourceUtil.get_string("pp_eula"), ResourceUtil.get_string("pp_eula_url")));
            }
        });

        tvEulaPrivacy.setText(Html.fromHtml(String.format("<u>%s</u>",
                Utility.getResourceSafely(act.getResources(), ResourceUtil.get_string("pp_eula_privacy")))));
        tvEulaPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEula(act, new EulaLinkItem(ResourceUtil.get_string("pp_eula_privacy"), ResourceUtil
                        .get_string("pp_eula_privacy_url")));
            }
        });

        if (!Utility.isKoreanLocale()) {
            TextView secondPipe = (TextView) act.findViewById(ResourceUtil.get_id("pp_diag_tv_second_pipe"));
            secondPipe.setVisibility(View.GONE);
            tvEulaLoc.setVisibility(View.GONE);
        } else {
            tvEulaLoc.setText(Html.fromHtml(String.format("<u>%s</u>",
                    Utility.getResourceSafely(act.getResources(), ResourceUtil.get_string("pp_eula_loc")))));
            tvEulaLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other two links, this EulaLinkItem takes three string resources:
                    // a short label, a long label and the URL.
                    showEula(act, new EulaLinkItem(ResourceUtil.get_string("pp_eula_loc"), ResourceUtil
                            .get_string("pp_eula_loc_long"), ResourceUtil.get_string("pp_eula_loc_url")));
                }
            });
        }
    }

    /**
     * A null or blank URL does nothing. NEW_TASK is needed because ctx may not be an activity.
     */
    public static void openUrlWithInternalBrowser(final Context ctx, String url) {
        if (url == null || url.trim().length() < 1)
            return;
        Intent intent = new Intent(ctx, PPInLinkWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    /**
     * Returns false for a null or blank URL, or when no app handles ACTION_VIEW; returns true once
     * startActivity has returned. The opened app is kept out of the recent-apps list.
     */
    public static boolean openUrl(final Context ctx, String shopUrl) {
        if (shopUrl == null || shopUrl.trim().length() < 1) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setData(Uri.parse(shopUrl));
            ctx.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("pplus", "Intent.ActionView can't address ... " + shopUrl, e);
            return false;
        }
    }

    /**
     * Adds or removes a loading overlay on a list row; view must be a RelativeLayout. The layout
     * resource id is reused as the overlay's view id, so a recycled row finds its existing overlay
     * and one is never added twice. Buttons are disabled and shown pressed while the item is
     * processing.
     */
    public static void setLoading(LayoutInflater inflater, Resources res, View view, PPCommonButtonItem item,
            int position, int rowCount, Button... buttons) {
        View loadingV = view.findViewById(ResourceUtil.get_layout("pp_row_loading"));
        if (buttons != null) {
            for (Button btn : buttons) {
                if (btn != null) {
                    btn.setClickable(!item.isProcessing());
                    btn.setPressed(item.isProcessing());
                }
            }
        }

        if (item.isProcessing()) {
            if (loadingV == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // -1 is RelativeLayout.TRUE, which turns the centring rule on.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                loadingV = inflater.inflate(ResourceUtil.get_layout("pp_row_loading"), null);
                loadingV.setId(ResourceUtil.get_layout("pp_row_loading"));
                ((RelativeLayout) view).addView(loadingV, params);
            }
            setLoadingViewBackground(loadingV, position, rowCount, res);
        } else if (!item.isProcessing() && loadingV != null) {
            ((RelativeLayout) view).removeView(loadingV);
        }
    }

    /**
     * radius -1 means not loaded yet. Each array gives eight values, an x and y radius for the
     * top-left, top-right, bottom-right and bottom-left corners. With radius 10, uppderR is
     * {10,10,10,10,0,0,0,0}, so only the top corners are rounded.
     */
    static int radius = -1;
    static float[] uppderR = null;
    static float[] lowerR = null;
    static float[] bothR = null;

    /**
     * The radius is read once, from the first Resources passed, and then cached for the process.
     * For example, position 0 with rowCount 1 rounds every corner, position 0 of 5 rounds the top,
     * position 4 of 5 rounds the bottom, and positions 1 to 3 get no new background.
     */
    private static void setLoadingViewBackground(View loadingV, int position, int rowCount, Resources res) {
        if (radius < 0) {
            radius = res.getDimensionPixelSize(ResourceUtil.get_dimen("pp_listview_radius"));
            uppderR = new float[] { radius, radius, radius, radius, 0f, 0f, 0f, 0f };
            lowerR = new float[] { 0f, 0f, 0f, 0f, radius, radius, radius, radius };
            bothR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        }
        RoundRectShape bgShape = null;
        if (position == 0) {
            if (rowCount == 1) {
                bgShape = new RoundRectShape(bothR, null, null);
            } else {
                bgShape = new RoundRectShape(uppderR, null, null);
            }
        } else if (position == (rowCount - 1)) {
            bgShape = new RoundRectShape(lowerR, null, null);
        }
        if (bgShape != null) {
            ShapeDrawable drawable = new ShapeDrawable(bgShape);
            drawable.getPaint().setColor(res.getColor(ResourceUtil.get_color("pp_row_loading_bg")));
            loadingV.setBackgroundDrawable(drawable);
        }
    }

    public static void resetScreenOrientation() {
        screenOrientation = Configuration.ORIENTATION_UNDEFINED;
    }

    /**
     * A portrait or landscape value in the SDK config wins. Any other value falls back to
     * measuring the device once: with config unset on a 1280x720 display, LANDSCAPE is cached
     * until resetScreenOrientation runs.
     */
    public static int getScreenOrientation(Activity act) {
        if (screenOrientation == Configuration.ORIENTATION_UNDEFINED) {
            int configOrientation = PPCore.getInstance().getConfig().optionalConfig.screenOrientation.configOrientation;
            switch (configOrientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                case Configuration.ORIENTATION_LANDSCAPE:
                    screenOrientation = configOrientation;
                    break;
                default:
                    screenOrientation = getDeviceOrientation(act);
                    break;
            }
        }
        return screenOrientation;
    }

    @SuppressWarnings("deprecation")
    public static int getDeviceOrientation(Activity act) {
        Display getOrient = act.getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        if (getOrient.getWidth() == getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (getOrient.getWidth() < getOrient.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    @SuppressWarnings("deprecation")
    public static void doRotateScreen(Activity act, int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                // The reverse-landscape constant exists only from API level 9. When the display
                // reports rotation 3, that lock is requested so the current landscape side is
                // kept; otherwise plain landscape is used.
                if (Build.VERSION.SDK_INT >= 9) { // android 2.3
                    Display display = ((WindowManager) act.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
                    if (display.getOrientation() == 3) {
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else { // android 2.2 or less
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
        }
    }

    /**
     * A null dialog is ignored, and exceptions thrown by dismiss, such as for a window that is
     * already detached, are logged instead of propagated.
     */
    public static void dismissDialogSafely(Dialog diag) {
        if (diag != null) {
            try {
                diag.dismiss();
            } catch (Exception e) {
                Log.w("pplus_ui", "dismiss diag failed", e);
            }
        }
    }

    /**
     * Any Throwable, including a missing input service, is logged rather than thrown.
     */
    public static void hideKeyboard(Context ctx, IBinder windowToken) {
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        } catch (Throwable e) {
            Log.w("pplus_ui", "hide keyboard failed", e);
        }
    }

    /**
     * Asks the input method to show for view with SHOW_IMPLICIT; windowToken is not used by this
     * method.
     */
    public static void showKeyboard(Context ctx, IBinder windowToken, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Throwable e) {
            Log.w("pplus_ui", "show keyboard failed", e);
        }
    }

    /**
     * A null item shows an error dialog and returns without calling cb. A progress dialog opens in
     * onPrepare and is closed in onError or onSuccess. Dismiss failures are ignored, and the field
     * is nulled so the dialog is not dismissed again. On success, the player's image shows the new
     * bitmap and then cb.onSuccess runs, but only when player is not null.
     */
    public static void uploadImage(final ImageLibraryItem item, final Activity act, final ApiCallback<Boolean> cb,
            final PPPlayerInfo player) {
        if (item == null) {
            showConfirmDiag(act, act.getString(ResourceUtil.get_string("pp_err_update_memberprofile")));
            return;
        }

        PPCore.getInstance().uploadProfileImage(new ApiCallbackAdapter<Boolean>() {
            ProgressDialog diag = null;

            @Override
            public void onPrepare() {
                diag = getLoadingDiag(act, ResourceUtil.get_string("pp_progress"));
                diag.show();
            }

            @Override
            public void onError(Throwable e) {
                try {
                    if (diag != null) {
                        diag.dismiss();
                        diag = null;
                    }
                } catch (Exception e1) {
                }
                cb.onError(e);
            }

            @Override
            public void onSuccess(Boolean result) {
                try {
                    if (diag != null) {
                        diag.dismiss();
                        diag = null;
                    }
                } catch (Exception e) {
                }
                if (player != null) {
                    player.getImage().setBackgroundDrawable(new BitmapDrawable(item.getBitmap()));
                    cb.onSuccess(result);
                }
            }
        }, item.getFilePath());
    }

    /**
     * Same flow as the PPPlayerInfo overload, applying the uploaded bitmap to a plain ImageView
     * instead.
     */
    public static void uploadImage(final ImageLibraryItem item, final Activity act, final ApiCallback<Boolean> cb,
            final ImageView imageView) {
        if (item == null) {
            showConfirmDiag(act, act.getString(ResourceUtil.get_string("pp_err_update_memberprofile")));
            return;
        }

        PPCore.getInstance().uploadProfileImage(new ApiCallbackAdapter<Boolean>() {
            ProgressDialog diag = null;

            @Override
            public void onPrepare() {
                diag = getLoadingDiag(act, ResourceUtil.get_string("pp_progress"));
                diag.show();
            }

            @Override
            public void onError(Throwable e) {
                try {
                    if (diag != null) {
                        diag.dismiss();
                        diag = null;
                    }
                } catch (Exception e1) {
                }
                cb.onError(e);
            }

            @Override
            public void onSuccess(Boolean result) {
                try {
                    if (diag != null) {
                        diag.dismiss();
                        diag = null;
                    }
                } catch (Exception e) {
                }
                if (imageView != null) {
                    imageView.setBackgroundDrawable(new BitmapDrawable(item.getBitmap()));
                    cb.onSuccess(result);
                }
            }
        }, item.getFilePath());
    }    
    
    /**
     * Requires a logged-in member. When the version display flag is on, the result is the
     * nickname, a space and the pp_version string; otherwise it is the nickname alone.
     */
    public static String getUserName(Context ctx) {
        String str;
        if(getDisplaySDKVersion()) {
            str = PPCore.getInstance().getLoginMember().getNickname() + " " + getSDKVersion();
        }
        else {
            str = PPCore.getInstance().getLoginMember().getNickname();
        }

        return str;
    }    
    
    public static String getSDKVersion() {
        return PPCore.getInstance().getCtx().getString(ResourceUtil.get_string("pp_version"));
    } 

    public static final int DIAG_PROFILE = 1;
    public static final int DIAG_FIND_FRIEND = 2;
    public static final int DIAG_POST_SNS = 3;
    public static final int DIAG_FEELING = 4;

    /**
     * The post body comes from the listener under BUNDLE_KEY_ETC. The white-label flag is sent
     * only when act supports it, and the listener is told after the launch.
     */
    public static void openSnsPost(Activity act, SnsService svc, SnsLoginListener listener) {
        Intent intent = new Intent(act, PPPostOnSns.class);
        intent.putExtra(BUNDLE_KEY_SNS_TYPE, svc);
        intent.putExtra(BUNDLE_KEY_ETC, listener.getSnsPostContent());

        if (act instanceof PPWhiteLabelSupportingActivity) {
            intent.putExtra(BUNDLE_KEY_WHITELABEL, ((PPWhiteLabelSupportingActivity) act).isWhiteLabel());
        }

        act.startActivityForResult(intent, REQ_CODE_NORM);
        listener.onMoveToFindScreen();
    }

    /**
     * Collects the index of each banner whose keyword list contains keyword exactly; the inner
     * break stops a banner being counted twice. One of those indices is picked uniformly at
     * random. With matches at 2 and 5, Math.random()*2 truncates to 0 or 1, giving 2 or 5. Returns
     * -1 when there is no list or no match; keyword must not be null.
     */
    public static int getKeywordBannerIdx(String keyword) {
        int order = -1;
        int targetId = order;
        List<Integer> searchedListidx = new ArrayList<Integer>();
        List<AppBanner> listBanner = PPCore.getInstance().getPromotionBannerList();
        if (listBanner != null) {
            for (int i = 0; i < listBanner.size(); i++) {
                AppBanner appBanner = listBanner.get(i);
                List<String> keywords = appBanner.getKeywords();
                if (keywords != null) {
                    for (String item : keywords) {
                        if (keyword.equals(item)) {
                            searchedListidx.add(i);
                            break;
                        }
                    }

                }
            }
            int size = searchedListidx.size();
            if (size == 0)
                return targetId;
            order = (int) (Math.random() * size);
            targetId = searchedListidx.get(order);

            return targetId;
        } else {
            return targetId;
        }
    }

    /**
     * Looks the banner up again by index, so the promotion list must not change between the two
     * reads. The popup sits 14 px above the bottom edge, is the display width minus 28 px wide
     * (692 px on a 720 px display) and 80 px tall. It fades in over 500 ms and closes after 3 s.
     * Returns true once shown.
     */
    public static boolean openPromotionTextBanner(String keyword, final Activity act) {
        final int targetId = getKeywordBannerIdx(keyword);
        if (targetId < 0)
            return false;
        List<AppBanner> listBanner = PPCore.getInstance().getPromotionBannerList();
        final AppBanner banner = listBanner.get(targetId);
        if (banner == null) {
            return false;
        }

        Context con = act.getApplicationContext();

        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int deviceWidth = dm.widthPixels;

        View rootView = act.getWindow().getDecorView().findViewById(android.R.id.content);

        LinearLayout adcontainer = new LinearLayout(con);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        TextView tv = new TextView(con);
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        tv.setText(banner.getTitle());
        tv.setTextAppearance(con.getApplicationContext(), ResourceUtil.get_style("pp_diag_text_info1_lightgrey"));
        adcontainer.setLayoutParams(params);
        adcontainer.addView(tv);

        final PopupWindow pWindows = new PopupWindow(con);
        pWindows.setContentView(adcontainer);
        pWindows.setWidth(deviceWidth - 28);
        pWindows.setHeight(80);
        pWindows.setBackgroundDrawable(act.getResources().getDrawable(ResourceUtil.get_drawable("bg_textbanner")));
        pWindows.showAtLocation(rootView, Gravity.BOTTOM, 0, 14);

        Animation ani = new AlphaAnimation(0.f, 1.f);
        ani.setDuration(500L);
        adcontainer.startAnimation(ani);

        final PopupWindow popupWindowTemp = pWindows;
        adcontainer.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The timer and the tap handler can both try to close the popup; the isShowing
                // check and the swallowed exception keep whichever runs second, or a run after the
                // activity is gone, from failing.
                try {
                    if (popupWindowTemp.isShowing()) {
                        popupWindowTemp.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }, 3000L);

        adcontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (popupWindowTemp.isShowing()) {
                        popupWindowTemp.dismiss();
                    }
                } catch (Exception e) {
                }

                // The banner screen receives the list index, not the banner, so it has to read the
                // same list position.
                Intent i = new Intent(act, PPPromotionBanner.class);
                i.putExtra(BUNDLE_KEY_APPBANNER_IDX, targetId);
                act.startActivity(i);
            }
        });

        return true;
    }

    /**
     * FB, TWT, WEIBO and KAIXIN each map to their own string; null or any other service falls back
     * to the Facebook label.
     */
    public static String getSnsTitleText(Activity act, SnsService svc) {
        return (SnsService.FB == svc) ? act.getString(ResourceUtil.get_string("pp_sns_fb"))
                : ((SnsService.TWT == svc) ? act.getString(ResourceUtil.get_string("pp_sns_twt"))
                        : ((SnsService.WEIBO == svc) ? act.getString(ResourceUtil.get_string("pp_sns_weibo"))
                                : ((SnsService.KAIXIN == svc) ? act.getString(ResourceUtil.get_string("pp_sns_kaixin"))
                                        : act.getString(ResourceUtil.get_string("pp_sns_fb")))));
    }
    
    /**
     * An explicit setting overrides the per-server default from getDisplaySDKVersion and lasts for
     * the rest of the process.
     */
    public static void displaySDKVersion(boolean value) {
        if (DISPLAYSDKVERSION == null) {
            DISPLAYSDKVERSION = new AtomicBoolean(value);
        } else {
            DISPLAYSDKVERSION.set(value);
        }
    }
    
    /**
     * The default is computed from the config only on the first read; later config changes have no
     * effect until displaySDKVersion is called.
     */
    public static boolean getDisplaySDKVersion() {
        if(DISPLAYSDKVERSION == null) {
            // shown by default on the QA server only
            if (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.QA) {
                DISPLAYSDKVERSION = new AtomicBoolean(true);
            }
            else {
                DISPLAYSDKVERSION = new AtomicBoolean(false);
            }
        }
        
        return DISPLAYSDKVERSION.get();
    }
    
    /**
     * Counts a package as installed only if it has a launch intent, so an app without a launcher
     * activity returns false; a null name also returns false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        if (packageName != null && packageManager != null) {
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
           
            if (intent != null) {
                installed = true;
            } 
        } 
        
        return installed;
    }
    
    /**
     * view must contain the logo icon, the logo bar and the title text. The first two are hidden,
     * and the title moves to the left edge with an 8 px margin, centred vertically.
     */
    public static void setStatusBarForOlympic(RelativeLayout view) {
        ImageView logoIcon = (ImageView)view.findViewById(ResourceUtil.get_id("pp_top_status_pplogo"));
        logoIcon.setVisibility(View.GONE);
        
        ImageView logoBar = (ImageView)view.findViewById(ResourceUtil.get_id("pp_top_status_bar"));
        logoBar.setVisibility(View.GONE);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 8;
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        TextView appTitleText= (TextView)view.findViewById(ResourceUtil.get_id("pp_top_status_text"));            
        appTitleText.setLayoutParams(params);
    }
    
    /**
     * Clears the Facebook session unless the member registered through Facebook.
     */
    public static void clearFacebookCookie(final Context context, final Member member) {
        // A null or empty registration path also skips the logout. The work is posted to the main
        // looper, so it runs on the UI thread whichever thread calls this, and any exception from
        // logout is swallowed. member must not be null.
        if (!TextUtils.isEmpty(member.getRegPath()) && !member.getRegPath().equals("FB")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Facebook fb;
                    // The Facebook app id string is chosen by Util.isOlympicEdition from the
                    // configured server and app id.
                    if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer,
                            PPCore.getInstance().getConfig().appId)) {
                        fb = new Facebook("FACEBOOK_APP_ID_OLYMPIC");
                    } else {
                        fb = new Facebook("FACEBOOK_APP_ID");
                    }
                    
                    try {
                        fb.logout(context);
                    } catch (MalformedURLException e) {
                    } catch (IOException | NullPointerException e) {
                    } catch(Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Each value doubles as a row index into screen_size (0 to 3); SCREEN_TYPE_GETERROR, 4, is
     * past the table and is returned only when the display metrics are zero.
     */
    public static int SCREEN_TYPE_SMALL = 0x00000000;
    public static int SCREEN_TYPE_NOMAL = 0x00000001;
    public static int SCREEN_TYPE_LARGE = 0x00000002;
    public static int SCREEN_TYPE_EXTRA_LARGE = 0x00000003;
    public static int SCREEN_TYPE_GETERROR = 0x00000004;

    // the min screen size in dp
    private static final int[][] screen_size = { { 426, 320 }, { 470, 320 }, { 640, 480 }, { 960, 720 } };

    /**
     * Only values above LARGE count: EXTRA_LARGE (3), and also GETERROR (4) when the display
     * metrics read as zero.
     */
    public static boolean isTablet(Context context) {
        // if display is xlarge and above screen size then it is tablet.
        return ((getScreenSize(context) > SCREEN_TYPE_LARGE));
    }

    public static boolean isHoneycombTablet(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isTablet(context);
    }

    /**
     * Converts pixels to dp by dividing by density, then tests the table from the largest row down
     * and returns the first row whose long and short minimums both fit. A 1280x800 display at
     * density 2.0 is 640x400 dp: it fails 960x720, fails 640x480 because 400 is under 480, and
     * matches 470x320, giving NOMAL (1).
     */
    public static int getScreenSize(Context context) {
        int nIndex = UIHelper.SCREEN_TYPE_SMALL;
        float density;
        int hPixel;
        int wPixel;

        density = context.getResources().getDisplayMetrics().density;
        hPixel = context.getResources().getDisplayMetrics().heightPixels;
        wPixel = context.getResources().getDisplayMetrics().widthPixels;

        if (density == 0 || hPixel == 0 || wPixel == 0) {
            return UIHelper.SCREEN_TYPE_GETERROR;
        }

        double hResult = hPixel / density;
        double wResult = wPixel / density;

        for (nIndex = UIHelper.SCREEN_TYPE_EXTRA_LARGE; nIndex >= UIHelper.SCREEN_TYPE_SMALL; nIndex--) {
            if ((screen_size[nIndex][0] <= Math.max(hResult, wResult))
                    && (screen_size[nIndex][1] <= Math.min(hResult, wResult))) {
                return nIndex;
            }
        }

        // Displays smaller than 426x320 dp end here and are reported as SCREEN_TYPE_SMALL.
        return 0;
    }

    public static boolean checkManifestPermission(Context context, String permissionName) {
        // Granted if either the calling process or this one holds the permission.
        if (context.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED)
            return true;

        return false;
    }

    public static boolean checkSystemFeature(Context context, String featureName) {
        PackageManager pm = context.getPackageManager();
        boolean hasFeature = pm.hasSystemFeature(featureName);

        return hasFeature;
    }
    
    public static void notifyNotification(Context context, Notification notification, int NotiId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NotiId, notification);
    }
    
    public static void cancelNotification(Context context, int NotiId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotiId);
    }
    
    @SuppressWarnings("deprecation")
    public static Notification generateNotification(Context context, String title, String content, Intent intent, boolean alert) {
        
        // The icon is looked up by name in the host app's own package; 0 means it was not found,
        // and that is only logged.
        int icon = context.getResources().getIdentifier("gcm_notification_icon", "drawable", context.getPackageName());
        if (icon == 0) {
            Log.v("pplus", "GCM: can't find \"gcm_notification_icon\" ");
        }

        Notification notification = new Notification(icon, title, System.currentTimeMillis()); 
        // With FLAG_ONLY_ALERT_ONCE, updating an already-shown notification does not sound or
        // vibrate again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        
        // Sound, and vibration when the VIBRATE permission is granted, are set only when alert is
        // true. Otherwise no defaults are set.
        if (alert == true) {
            if (UIHelper.checkManifestPermission(context, Manifest.permission.VIBRATE.toString())) { // VIBRATION
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                // The pattern alternates off and on times in milliseconds: wait 500 ms, then
                // vibrate 500 ms.
                notification.vibrate = new long[] { 500, 500 };
            } else {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
        }

        try {
            // The gateway activity is loaded by name. If it is missing, the stack trace is printed
            // and the notification is returned without its content or tap action.
            Class myclass = Class.forName("com.brareno.ui.activity.PPGCMGatewayActivity");
            
            Intent i = new Intent(context, myclass);
            i.putExtra(PP_GCM_ACTION_FROM_NOTI, true);
            // intent must carry extras. Type, title and content are always copied; the URL is
            // copied only when it is non-empty.
            i.putExtra(PP_GCM_ACTION_TYPE, intent.getExtras().getString(PP_GCM_ACTION_TYPE));
            i.putExtra(PP_GCM_ACTION_TITLE, intent.getExtras().getString(PP_GCM_ACTION_TITLE));
            i.putExtra(PP_GCM_ACTION_CONTENT, intent.getExtras().getString(PP_GCM_ACTION_CONTENT));
            if (TextUtils.isEmpty(intent.getExtras().getString(PP_GCM_ACTION_URL)) == false) {
                i.putExtra(PP_GCM_ACTION_URL, intent.getExtras().getString(PP_GCM_ACTION_URL));
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent from
            // this method, so only the newest extras are delivered on tap.
            PendingIntent pending = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            
            notification.setLatestEventInfo(context, title, content, pending);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } 
        
        return notification;
    }
}
