/*
 * Static helpers for an Android UI layer, plus two local stores of pending purchase transactions.
 * The view helpers size ListViews to their rows, convert dp to px, resolve attribute and resource
 * strings, and build formatted or ellipsized TextView text. Others build relative "last played"
 * and rank-percentile text and set dialog backgrounds from asset images. One store is an org.json
 * object kept under the "transaction" preference key; sendRegisterTStoreItem writes an entry there
 * before its verify request and removes it after a successful response, then moves on to the next
 * pending entry for the logged-in member. The other store is a Gson-serialized TreeMap kept under
 * TOKENKEY_SHARED_TRANSACTION, whose entries carry a SHA-1 of their own sorted JSON that
 * checkUnfinishedTransaction checks before handing them to the delegate. Most logging goes through
 * the nested Log class, which is gated by PPCore's log level.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase.ProductType;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.ui.PP.BgTileMode;
import com.brareno.ui.PPImpl;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

	public static final String TOKENKEY_SHARED_PREF = "pp_pay_shared";
	/**
	 * Preference key under which the Gson transaction list is stored; setPref and getPref always
	 * use the "pp_shared" file, so this key lives beside the org.json "transaction" entry.
	 */
	public static final String TOKENKEY_SHARED_TRANSACTION = "new_ransaction";

	/**
	 * Key names used inside each token map built by generateTransaction and read back by
	 * checkUnfinishedTransaction.
	 */
	public static final String TOKENKEY_APP_ID = "app_id";
	public static final String TOKENKEY_MEMBER_ID = "member_id";
	public static final String TOKENKEY_APPLICATION_ID = "application_id";
	public static final String TOKENKEY_TIME_STAMP = "time_stamp";
	/**
	 * The private entry is added only while a hash is computed and is removed again before the map
	 * is returned or stored, so it never reaches preferences.
	 */
	public static final String TOKENKEY_PRIVATE_KEY = "private";
	public static final String TOKENKEY_PRIVATE_VALUE = "33mtnvkwmql";
	public static final String TOKENKEY_TID = "tid";
	public static final String TOKENKEY_INAPP_ID = "inapp_id";

	public static final String TOKENKEY_HASH = "hash";
	public static final String TOKENKEY_CURRENT_TIME = "current_time";
	public static final String TOKENKEY_GAMEAUTH = "gameAuth";

    private static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
    private static final String ellipStr = "... ";
    /**
     * Cached display density; the negative value marks "not read yet", so the first Resources
     * passed to convertDpToPx fixes the ratio for the life of the process.
     */
    private static float dpToPxRatio = -1.0f;

    static final int TEST_CASE_CODE = 0;

	public static long NEW_TEST_CASE = 0;


    /**
     * Sets the list's layout height to the sum of its measured row heights plus dividers, so it
     * can sit inside a scrolling parent without scrolling itself; a null adapter leaves the height
     * unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean isRowHasSameHeight) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        if (isRowHasSameHeight) {
            // Example of the same-height path: 2 headers measured at 40px and 10 items in all give
            // 8 content rows at 60px; with a 1px divider the height is 2*40 + 8*60 + 9*1 = 569.
            int contentRowStartIdx = listView.getHeaderViewsCount();
            int cotentRowCount = listAdapter.getCount() - contentRowStartIdx;
            if (listView.getHeaderViewsCount() > 0)
                totalHeight += getListViewRowHeight(listAdapter.getView(0, null, listView)) * listView.getHeaderViewsCount();
            if (cotentRowCount > 0)
                totalHeight += getListViewRowHeight(listAdapter.getView(contentRowStartIdx, null, listView) ) * cotentRowCount;
            // Item count n has n - 1 dividers between rows.
            totalHeight += (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        } else {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                totalHeight += getListViewRowHeight(listAdapter.getView(i, null, listView));
            }
            totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
        }


        // The list must already carry layout params (for example after inflation into a parent),
        // or this assignment fails on null.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Rows built with a null parent have no layout params, and measure needs them, so params are
     * created first; a negative current height falls back to WRAP_CONTENT.
     */
    private static int getListViewRowHeight(View listItem) {
		if(listItem.getLayoutParams() == null){
			int height = listItem.getHeight();
			if(height < 0){
				height = LayoutParams.WRAP_CONTENT;
			}
			listItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
		}
        // A MeasureSpec of 0 is UNSPECIFIED with size 0, so the row reports its natural height
        // with no width constraint.
        listItem.measure(0, 0);
        return listItem.getMeasuredHeight();
    }

    public static int convertDpToPx(float dp, Resources r) {
        if (dpToPxRatio < 0)
            dpToPxRatio = r.getDisplayMetrics().density;

        // Example: density 2.0 and 1.5dp give 3px; density 1.5 and 1dp give round(1.5) = 2px.
        int px = Math.round(dpToPxRatio * dp);

        if (PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d("pplus", "dp" + dp + "-> px" + px);
        }
        return px;
    }


    /**
     * Reads an android: namespace attribute; a -1 resource id means the attribute is a literal
     * string rather than a reference and is returned as is, which is null when the attribute is
     * absent.
     */
    public static String getString(Resources res, AttributeSet attrs, String attrName) {
        int resId = attrs.getAttributeResourceValue(ANDROID_SCHEMA, attrName, -1);
        String text;

        if (resId == -1) {
            text = attrs.getAttributeValue(ANDROID_SCHEMA, attrName);

        } else {

            try {
                text = res.getString(resId);
            } catch (NotFoundException e) {
                // When the referenced string is missing, the resource's entry name is returned
                // instead, so the caller still gets readable text.
                text = res.getResourceEntryName(resId);
                if (PPCore.isLoggable(LogLevel.DEBUG)) {
                    Log.d("pplus", "resource not found. need localization?" + text);
                }
            }
        }
        return text;
    }

    /**
     * Same fallback as getString: an unresolvable string id yields its entry name rather than an
     * exception.
     */
    public static String getResourceSafely(Resources res, int resId) {
        String string;
        try {
            string = res.getString(resId);
        } catch (NotFoundException e) {
            string = res.getResourceEntryName(resId);
        }
        return string;
    }

    /**
     * The first call saves the view's current text in its tag as the format template; later calls
     * format from that template, not from already formatted text, so the view's tag must not be
     * used for anything else.
     */
    public static void applyFormatArg(TextView view, Object... args) {
        String formatStr = (String) view.getTag();

        if (formatStr == null) {
            view.setTag(view.getText());
            formatStr = view.getText().toString();
        }

        view.setText(String.format(formatStr, args));
    }

    /**
     * Uses the same tag-cached template as applyFormatArg, but shortens the argument with
     * ellipsizeCustom so the result fits the view's width.
     */
    public static void applyFormatArgWithEllipsize(TextView view, String arg) {
        String formatStr = (String) view.getTag();

        if (formatStr == null) {
            view.setTag(view.getText());
            formatStr = view.getText().toString();
        }

        view.setText(ellipsizeCustom(view, formatStr, arg));
    }

    public static String getDateStr(Date date) {
        // A null date maps to the "pp_not_found" string; other dates use the deprecated
        // locale-dependent Date.toLocaleString.
        return date == null ? PPCore.getInstance().getCtx().getResources().getString(ResourceUtil.get_string("pp_not_found")) :
                date.toLocaleString();
    }

    public static boolean isKoreanLocale() {
        // Compares language codes only, so any Korean locale region matches.
        return Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage());
    }

    /**
     * The pattern's literal text, without "%s", is measured together with the ellipsis so that
     * only the argument is cut; the view must already be measured, since its measured width minus
     * padding is the space available.
     */
    public static String ellipsizeCustom(TextView tv, String pattern, String arg) {
        String patternStr = pattern.replaceAll("%s", "");
        String totalStr = String.format(pattern, arg);
        int totalStrCount = totalStr.length();
        float tvWriteSize = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        // breakText with measureForwards true returns how many leading characters fit; fewer than
        // the full length means the text would overflow.
        int strCount = tv.getPaint().breakText(totalStr, true, tvWriteSize, null);
        if (strCount < totalStrCount) {
            float ellipAndPattenWidth = tv.getPaint().measureText(ellipStr + patternStr);

            // Example: 200px of space where "... " plus the literal text takes 40px leaves 160px,
            // so the argument keeps as many leading characters as fit in 160px and then gets "...
            // ".
            String ellipArg = arg.substring(0, (tv.getPaint().breakText(arg, true, tvWriteSize - ellipAndPattenWidth, null))) + Utility.ellipStr;
            totalStr = String.format(pattern, ellipArg);
        }

        return totalStr;
    }

    /**
     * 86,400,000 ms is 24 hours; the eleven-day limit is 950,400,000 ms.
     */
    static final long oneDayInMilliSeconds = 86400000;
    static final long elevenDayInMilliSeconds = oneDayInMilliSeconds * 11;

    /**
     * Turns a last-login time into "today", "yesterday", "n days ago" or a formatted date; a null
     * date counts as today.
     */
    public static String getLastPlayedTxt(Date lastLoginDt) {
        Resources r = PPCore.getInstance().getCtx().getResources();
        String string;
        if (lastLoginDt == null) {
            string = r.getString(ResourceUtil.get_string("pp_lastplay_today"));
        } else {

            Calendar cal = Calendar.getInstance();
            long lastLoginTime = lastLoginDt.getTime();

            // More than eleven full 24-hour periods before now goes straight to an absolute date,
            // skipping the calendar-day logic.
            if (cal.getTimeInMillis() - lastLoginTime > elevenDayInMilliSeconds) {
                string = DateFormat.format(r.getString(ResourceUtil.get_string("pp_message_format_date")), lastLoginDt).toString();
            } else {
                // Setting hour, minute and second to zero moves the calendar to the start of the
                // current day, the reference point for the day buckets.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                long todayStartTime = cal.getTimeInMillis();

                if (lastLoginTime >= todayStartTime) {
                    string = r.getString(ResourceUtil.get_string("pp_lastplay_today"));
                } else if (lastLoginTime >= todayStartTime - oneDayInMilliSeconds) {
                    string = r.getString(ResourceUtil.get_string("pp_lastplay_yesterday"));
                } else {
                    // Example: now Wednesday 15:00 and last login Monday 10:00; midnight Wednesday
                    // minus Monday 10:00 is 38h, 38/24 floors to 1, plus 1 gives 2 days ago.
                    int dayDIff = (int) ((todayStartTime - lastLoginTime) / oneDayInMilliSeconds) + 1;
                    // The +1 above can reach 11 even inside the 950,400,000 ms window, so this
                    // second check keeps "n days ago" at 10 or fewer.
                    if (dayDIff >= 11) {
                        string = DateFormat.format(r.getString(ResourceUtil.get_string("pp_message_format_date")), lastLoginDt).toString();
                    } else {
                        string = r.getString(ResourceUtil.get_string("pp_lastplay_ndaysago"), dayDIff);
                    }
                }
            }
        }

        return string;
    }

    /**
     * Rank 0 means no rank; otherwise a percentile of 50 or less reads as the top position and
     * above 50 as the bottom.
     */
    public static String getRatioTitle(long rank, long totalPlayers, Resources r) {
        return rank == 0 ? r.getString(ResourceUtil.get_string("pp_rank_not_exist_compare")) : (getAbsRatio(rank, totalPlayers) <= 50 ? r.getString(ResourceUtil.get_string("pp_position_top")) : r.getString(ResourceUtil.get_string("pp_position_bottom")));
    }

    /**
     * Returns the percentile counted from the nearer end: rank 3 of 7 gives ceil(300/7) = 43,
     * while rank 5 of 7 gives ceil(500/7) = 72 and so 100 - 72 = 28; rank 0 returns 1.
     */
    public static int convertRankToRatio(long rank, long totalPlayers) {
        if (rank == 0)
            return 1;

        int absRatio = getAbsRatio(rank, totalPlayers);
        if (absRatio > 50) {
            int reverseRatio = 100 - absRatio;

            //in case of the last rank, reverse ratio should never be 0
            return reverseRatio == 0 ? 1 : reverseRatio;
        } else
            return absRatio;
    }

    public static int getAbsRatio(long myRank, long totalPlayers) {
        // Percentile is ceil(100 * rank / total), with a total of 0 treated as 1 so the division
        // never fails.
        return (int) Math.ceil((double) (100 * myRank) / (totalPlayers == 0 ? 1 : totalPlayers));
    }

    public static String getAreaNameTxt(Resources r) {
        String areaName = PPCore.getInstance().getAreaName();
        // A null area name from PPCore is replaced by the localized "unknown district" string.
        areaName = areaName == null ? r.getString(ResourceUtil.get_string("pp_district_unknown")) : areaName;
        return areaName;
    }

    public static BitmapDrawable getBitmapDrawable(int resId, Resources res) {
        return new BitmapDrawable(BitmapFactory.decodeResource(res, resId));
    }

    public static int[] getBigProfileImageCoord(Resources res) {
        // Width and height are both set to the single dimen pp_img_profile_big, giving a square.
        int customImgCoordSize = res.getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_big"));
        return new int[]{customImgCoordSize, customImgCoordSize};
    }

    public static int getPPQuantity(long quantity) {
        // A quantity of 0 is shown as 1; other values are cast to int and truncated above
        // Integer.MAX_VALUE.
        return quantity == 0 ? 1 : (int) quantity;
    }

    /**
     * Picks the full dialog theme when PPImpl has a background asset, otherwise the plain dialog
     * theme; call this before the activity's content is set, because setTheme only affects views
     * inflated after it.
     */
    public static void setBackground(Activity act) {

		String bgImagePath = PPImpl.getInstance().getBgImageAssetPath();
		if(bgImagePath != null){
			act.setTheme(ResourceUtil.get_style("pp_dialog_full"));
			try {
				BitmapDrawable bgDrawable = loadImgToAsset(act, bgImagePath);
				if (PPImpl.getInstance().getBgImageTileMode() == BgTileMode.Tile) {
					bgDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				}
				act.getWindow().setBackgroundDrawable(bgDrawable);
			} catch (Throwable e) {
				Log.w("pplus_ui","set dialog background failed", e);
			}
		}else{
			act.setTheme(ResourceUtil.get_style("pp_dialog"));
		}

    }

    /**
     * Decodes an image from the app's assets; on an IOException the bitmap stays null and a
     * drawable wrapping null is returned instead of throwing.
     */
    public static BitmapDrawable loadImgToAsset(Context context, String imgPath) {
        InputStream is = null;
        Bitmap bitmap = null;
        AssetManager assets = context.getAssets();
        try {
			is = assets.open(imgPath);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
        } finally {
        	// The stream is closed in finally whether or not decoding succeeded.
        	Util.closeQuietly(is);
		}

        BitmapDrawable bgDrawable = new BitmapDrawable(bitmap);
        return bgDrawable;
    }

	/**
	 * Returns true only when the URL answers HTTP 200; malformed URLs and I/O errors return false,
	 * and the request blocks, so it has to run off the main thread.
	 */
	public static boolean checkHttpConnection(String sURL){
		URLConnection urlCon = null;
		try {
            URL url = new URL(sURL.toString());
            urlCon = url.openConnection();
		    if(((HttpURLConnection) urlCon).getResponseCode() == HttpURLConnection.HTTP_OK)
		    	return true;
		} catch (MalformedURLException e){
		} catch (IOException e) {
        } finally {
			// The connection is disconnected on every path that opened one, including the early
			// true return.
			if (urlCon instanceof HttpURLConnection)
				((HttpURLConnection) urlCon).disconnect();
		}
		return false;
	}

    /**
     * Field names of each entry in the org.json "transaction" store, written by getPutData and
     * read by loadTransactionAndRegister.
     */
    private final static String keyApplicationId 	= "application_id";
    private final static String keyTid 				= "tid";
    private final static String keyCurrentTime 		= "currentTime";
    private final static String keyGameAuth 		= "gameAuth";

    private final static String key_member_id		= "member_id";
    private final static String key_time_stamp		= "time_stamp";
    private final static String key_product_id		= "product_id";
    private final static String key_product_type	= "product_type";
    private final static String key_hash			= "hash";
    /**
     * Appended as the last field of the hashed string and never stored, so a stored entry alone
     * cannot reproduce its hash.
     */
    private final static String key_private			= "23mtnvkwmql";

    private final static String sharedPrefName = "pp_shared";
    private final static String sharedTransaction = "transaction";

    /**
     * Request ids link each CompositeReqItem to its entry in the response map passed to onSuccess.
     */
    final static String reqIdVerifyTStore = "verifyTstore";
    final static String reqIdAppProductInfo = "appproductinfo";
    final static String reqIdVaProductInfo = "vaproductinfo";

    /**
     * Sends one composite GET with two items, a payment verification and a product lookup, using
     * the app or "vcash" endpoints depending on productType.
     */
    public static void sendRegisterTStoreItem(final Context ctx
    		, final String applicationId , final long productId
    		, final ProductType productType
    		, final String transactionId, final String currentTime
    		, final String gameAuth, final boolean isRestoreData, final ApiCallbackAdapter callback) {

    	String.valueOf(productId);
		// Only new purchases are saved first, so a crash or failed request leaves them for
		// doUnFinishedTstoreTransaction; restore calls come from an entry that is already stored.
		if (!isRestoreData) {
			saveTransactionInLocal(ctx, applicationId, productId, productType, transactionId, currentTime, gameAuth);
		}

        CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);
        if (ProductType.APP == productType) {
            compReq.addReqItem(new CompositeReqItem(reqIdVerifyTStore,
                    RequestFactory.VERIFY_TSTORE_PAYMENT_OF_APP_PRODUCT_2, Util.newMap(
									"access_token", PPCore.getInstance().getAccessToken(),
									"tstoreAppId", applicationId,
									"productType", "app",
									"productId", productId,
									"tid", transactionId,
									"tm", currentTime ,
									"gameAuth", gameAuth)));
            compReq.addReqItem(new CompositeReqItem(reqIdAppProductInfo,
                    RequestFactory.GET_PRODUCT, Util.newMap("app_id",
                    PPCore.getInstance().getConfig().appId, "product_id", productId)));
        } else {
            compReq.addReqItem(new CompositeReqItem(reqIdVerifyTStore,
                    RequestFactory.VERIFY_TSTORE_PAYMENT_OF_VA_PRODUCT_2, Util.newMap(
									"access_token", PPCore.getInstance().getAccessToken(),
									"tstoreAppId", applicationId,
									"productType", "vcash",
									"productId", productId,
									"tid", transactionId,
									"tm", currentTime ,
									"gameAuth", gameAuth)));
            compReq.addReqItem(new CompositeReqItem(reqIdVaProductInfo,
                    RequestFactory.VA_PRODUCT_GET, Util.newMap("app_id",
                    PPCore.getInstance().getConfig().appId, "product_id", productId)));
        }

        PPCore.getInstance().executeCompositeReq(
        		new ApiCallbackAdapter<Map<String,CompositeRespItem>>(){
        			@Override
        			public void onError(Throwable e){
        				super.onError(e);
        				if(callback != null)
        					callback.onError(e);
    					Log.e("pplus", "error while do sendRegisterTStoreItem .. ", e);
	        		}
	    			@Override
	    			public void onSuccess(Map<String,CompositeRespItem> result) {
		    				super.onSuccess(result);
		    				// Drops the local entry and calls payFinalize before the product is
		    				// read from the response.
		    				hasReceiveResponseFromPP(ctx, transactionId);
		    				if (ProductType.APP == productType) {
		    					AppProduct appProduct = (AppProduct) result
		    							.get(reqIdAppProductInfo).getResultObject();
		    					if(callback != null)
		    						callback.onSuccess(appProduct);
								// Restore runs have a null callback, so the delegate is how
								// completed restores are reported.
								if(isRestoreData) {
									PPImpl.getInstance().getDelegate().onCompleteRestoredTransaction(appProduct);
								}
		    				} else {
		    					VaProduct vaProduct = (VaProduct) result
		    							.get(reqIdVaProductInfo).getResultObject();
		    					if(callback != null)
		    						callback.onSuccess(vaProduct);
								if(isRestoreData) {
									PPImpl.getInstance().getDelegate().onCompleteRestoredTransaction(vaProduct);
								}
		    				}
								// After each success the next pending entry is submitted, so
								// stored transactions are resent one at a time, each waiting for
								// the previous response.
								doUnFinishedTstoreTransaction(PPImpl.getInstance().getMemberInfo());
		    				}
		    			}, compReq, null);
	}
    
    /**
     * Needs a logged-in member, because entries are matched against its member id; a null member
     * is only logged.
     */
    public static void doUnFinishedTstoreTransaction(Member member) {
    	if (member == null) {
            Log.e("pplus",
                    "user not logged in. plz call PPImpl.initializePurchase after user is logged in.");
            return;
        }
    	// The literal "transaction" is the same key as sharedTransaction, the store written by
    	// saveTransactionInLocal.
    	String rawTransaction = Utility.getPref(PPCore.getInstance().getCtx(), "transaction");
    	if (rawTransaction != null) {
    		try {
    			JSONObject transactionList = new JSONObject(rawTransaction);
    			if (transactionList.length() > 0) {
    				Iterator<String> iter = transactionList.keys();
    				// registers the first matching transaction; the rest follow after its response
    				Utility.loadTransactionAndRegister(transactionList, iter, member);
    			}
    		} catch (JSONException e) {
    			Log.e("pplus", "doUnFinishedTstoreTransaction has JSONException..", e);
    		}
    	}
    }

    /**
     * Walks the iterator recursively, skipping entries of other members; the first entry for this
     * member is resubmitted only if its recomputed hash matches, and either way the walk stops
     * there until the next success calls doUnFinishedTstoreTransaction again.
     */
    private static void loadTransactionAndRegister(JSONObject transactionList, Iterator<String> iter, Member nowMemberInfo) {
    	try {
    		if(iter.hasNext()){
    			JSONObject transaction = transactionList.getJSONObject(iter.next());
    			long memberId = transaction.getLong(key_member_id);
    			
    			if(memberId != nowMemberInfo.getMemberId()){
    				Log.i("pplus", "member id maching was failed. this member not relative with this Transaction. check another...");
    				loadTransactionAndRegister(transactionList, iter, nowMemberInfo);
    			} else{
    				
    				String applicationId 	= (String)transaction.get(keyApplicationId);
    				String transactionId 	= (String)transaction.get(keyTid);
    				String currentTime 		= (String)transaction.get(keyCurrentTime);
    				String gameAuth 		= (String)transaction.get(keyGameAuth);
    				// The product type is parsed back with valueOf, so the stored string must be
    				// an enum constant name or this throws.
    				ProductType productType = ProductType.valueOf((String)transaction.get(key_product_type));
    				long stamp 				= transaction.getLong(key_time_stamp);  
    				long productId			= transaction.getLong(key_product_id);
    				String hash				= (String)transaction.get(key_hash);
    				
    				// Fields must be joined in exactly the order getPutData uses, with the same
    				// separator and trailing key_private, or the hash never matches.
    				String data = memberId + "|" + applicationId + "|" + productId + "|" + productType + "|" + transactionId + "|" + currentTime + "|" + gameAuth + "|" + stamp + "|" + key_private;
    				
    				if(getSHA1(data).equals(hash)){
    					// isRestoreData is true so the entry is not saved again, and the callback
    					// is null.
    					Utility.sendRegisterTStoreItem(PPCore.getInstance().getCtx(), applicationId, productId, productType, transactionId, currentTime, gameAuth, true, null);
    				}
    			}
    		}
    	} catch (JSONException e) {
    		Log.e("pplus", "loadTransactionAndRegister has JSONException..", e);
    	}
    }
    
    /**
     * Removes the entry for this transaction id from the org.json store, if present, then tells
     * the server the payment is final whether or not a store existed.
     */
    public static void hasReceiveResponseFromPP(Context ctx, String transactionId) {
    	String prefTransaction = Utility.getPref(ctx, sharedTransaction);
    	if (prefTransaction != null) {
    		try {
    			JSONObject transactionList = new JSONObject(prefTransaction);
    			if (transactionList != null) {
    				// JSONObject.remove leaves the object unchanged when the id is absent.
    				transactionList.remove(transactionId);
    			}
    			Utility.setPref(ctx, sharedTransaction, transactionList.toString());
    		} catch (JSONException e) {
    			Log.e("pplus", "hasReceiveResponseFromPP has JSONError. ", e);
    		}
    	}
    	// Both callbacks are empty, so the outcome of payFinalize is not acted on here.
    	PPCore.getInstance().payFinalize(new ApiCallbackAdapter<Boolean>(){
    		@Override
    		public void onSuccess(Boolean result) {
    		}
    		@Override
    		public void onError(Throwable e) {
		   	}
	   	}, transactionId);
    	
    }
    
    /**
     * Adds or replaces the entry keyed by transaction id; a second save with the same id
     * overwrites the first.
     */
    private static void saveTransactionInLocal(Context ctx, String applicationId ,long productId, ProductType productType, String transactionId, String currentTime,
			String gameAuth) {
    	try {
			JSONObject putData = getPutData(applicationId, productId, productType, transactionId, currentTime,
					gameAuth);
	    	if (putData != null) {
		    	String rawTransaction = Utility.getPref(ctx, sharedTransaction);
		    	JSONObject transactionList;
		    	// Starts a new JSON object when nothing is stored yet; otherwise the existing list
		    	// is parsed and extended.
		    	if (rawTransaction == null) {
		    		transactionList = new JSONObject();
		    		transactionList.put(transactionId, putData);
		    	} else {
		    		transactionList = new JSONObject(rawTransaction);
		    		transactionList.put(transactionId, putData);
		    	}
		    	Utility.setPref(ctx, sharedTransaction, transactionList.toString());
		    	
	    	} else {
	    		// putData null means, user not logged in.
	    		Log.e("pplus", "user not logged in. plz call PPImpl.initializePurchase after user is logged in.");
	    	}
    	} catch (JSONException e) {
	    	Log.e("pplus", "saveTransactionInLocal has JSONError. ", e);
	    }
    }
    
    /**
     * Builds a stored entry with the current member id and a millisecond timestamp, plus a SHA-1
     * over all fields; returns null when no member is logged in or a JSON error occurs.
     */
    private static JSONObject getPutData(String applicationId, long productId, ProductType productType, String transactionId, String currentTime,
			String gameAuth){
    		
    	JSONObject object = null;
    	try{
    		if(PPImpl.getInstance().getMemberInfo() == null)
    			return null;
    		
			long   memberId   = PPImpl.getInstance().getMemberInfo().getMemberId();
			// The timestamp is part of the hashed string, so identical purchases saved at
			// different times get different hashes.
			long   stamp	  = System.currentTimeMillis();    		
    		
			String data 	  = memberId + "|" + applicationId + "|" + productId + "|" + productType + "|" + transactionId + "|" + currentTime + "|" + gameAuth + "|" + stamp + "|" + key_private;

    		object = new JSONObject();
			object.put(key_member_id,       memberId);
			object.put(keyApplicationId,    applicationId);
			object.put(key_product_id,      productId);
			object.put(key_product_type,    productType);
			object.put(keyTid,              transactionId);
			object.put(keyCurrentTime,      currentTime);
			object.put(keyGameAuth,         gameAuth);
			object.put(key_time_stamp,      stamp);
			object.put(key_hash,            getSHA1(data));

        } catch(JSONException e){
        	Log.e("pplus", "getPutData has JSONError. ", e);
        	object = null;
        }
    	return object;
    }

    private static void setPref(Context ctx, String key, String val) {

		SharedPreferences.Editor editor = getSharedPref(ctx).edit();
		editor.putString(key, val);
		// commit writes synchronously, so a later getPref in the same process sees the new value.
		editor.commit();
    }

    private static String getPref(Context ctx, String key) {
    	// Returns null when the key has never been written, which callers treat as an empty store.
    	return getSharedPref(ctx).getString(key, null);
    }

    private static SharedPreferences getSharedPref(Context ctx) {
    	return ctx.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
    }
  
    /**
     * Returns the SHA-1 of the input as lowercase hex, or null if the algorithm is missing.
     */
    private static String getSHA1(String input) {

      try {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        // getBytes uses the platform default charset.
        byte[] messageDigest = sha1.digest(input.getBytes());
       
        // Signum 1 makes the digest a non-negative number, so toString(16) has no minus sign but
        // drops leading zero nibbles.
        BigInteger number = new BigInteger(1, messageDigest);
           
        String hashtext = number.toString(16);
   
        // Left-pads with zeros until at least 32 characters; stored and recomputed hashes both
        // come from this method, so equality checks compare values formatted the same way.
        while (hashtext.length() < 32) { hashtext = "0" + hashtext; }
        
        return hashtext;
      
      }
      catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
      
      return null;
   }

    // cause intentional crash
    private static void makeCrash(String msg){
    	Log.e("pplus", msg);
    	String nullStr = null;
    	nullStr.equals(msg);
    }
    
    // 送信するTransactionを生成する
    public static TreeMap<String, String> generateTransaction(Map<String, String> param) {

        // hash値の計算 + 初期化
        TreeMap<String, String> tokenMap = new TreeMap<String, String>(param);

        // A TreeMap sorts keys, so Gson serializes the map in the same order whenever the same
        // keys are present, which checkHash relies on; a logged-in member is required, as
        // getMemberInfo is dereferenced here.
        String appId = String.valueOf(PPCore.getInstance().getConfig().appId);
        String memberId = String
                .valueOf(PPImpl.getInstance().getMemberInfo().getMemberId());
        String stamp = String.valueOf(System.currentTimeMillis());

        tokenMap.put(TOKENKEY_APP_ID, appId);
        tokenMap.put(TOKENKEY_MEMBER_ID, memberId);

        tokenMap.put(TOKENKEY_TIME_STAMP, stamp);
        // The private entry is only present while the JSON is hashed; removing it afterwards
        // leaves the hash but not the value it was salted with.
        tokenMap.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);
        
        String temp = Util.getGson().toJson(tokenMap);
        String hash = getSHA1(temp);
        tokenMap.put(TOKENKEY_HASH, hash);
        tokenMap.remove(TOKENKEY_PRIVATE_KEY);
        // These two lines call android.util.Log directly, so they log the token map regardless of
        // PPCore's log level.
        android.util.Log.d("pplus2", "generateTransactionToken 이걸로 hash만듬 : "+Util.getGson().toJson(tokenMap));
        android.util.Log.d("pplus2", "generateTransactionToken 저장할거 : "+Util.getGson().toJson(tokenMap));
        return tokenMap;

    }

    /**
     * Transactionを保存する
     * @param transactionId
     * @param transactionMap
     */
    public static void saveTransaction(String transactionId,
            TreeMap<String, String> transactionMap) {

        // Reads the whole list, adds or replaces one entry, and writes the whole list back; an
        // existing id is overwritten.
        TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();

        transactionListMap.put(transactionId, transactionMap);

        String newTransactionList = Util.getGson().toJson(transactionListMap);

        setPref(PPCore.getInstance().getCtx(), TOKENKEY_SHARED_TRANSACTION,
                newTransactionList);
        android.util.Log.d("pplus2", "save setPref " + newTransactionList);
    }

    /**
     * transactionId에 해당하는 transaction을 삭제하고 저장함
     * @param transactionId
     */
    public static void removeTransaction(String transactionId) {
        // Same read-modify-write as saveTransaction; removing an absent id just rewrites the
        // unchanged list.
        TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();

        transactionListMap.remove(transactionId);
        String newTransactionList = Util.getGson().toJson(transactionListMap);
        setPref(PPCore.getInstance().getCtx(), TOKENKEY_SHARED_TRANSACTION,
                newTransactionList);
        android.util.Log.d("pplus2", "removed setPref (갯수:"
                + transactionListMap.size() + ") : " + newTransactionList);
    }

    /**
     * TransactionMapが改ざんされていなかったかを確認する
     * @param transactionMap
     */
    public static boolean checkHash(TreeMap<String, String> transactionMap) {

        // Rebuilds the map generateTransaction hashed: the private entry is added back and the
        // hash removed, then the hash of the sorted JSON is compared; the map must contain
        // TOKENKEY_HASH, or the comparison fails on null.
        boolean result = false;

        // hash値の計算 + 初期化
        transactionMap.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);
        String hash = transactionMap.get(TOKENKEY_HASH);
        transactionMap.remove(TOKENKEY_HASH);

        String temp = Util.getGson().toJson(transactionMap);
        
        if (hash.equals(getSHA1(temp))) {
            result = true;
            android.util.Log.d("pplus2", "[[checkHash]] 일치");
        } else {
            android.util.Log.d("pplus2", "[[checkHash]] 불 일치");
        }
        // The caller's map is changed in place during the check, so it is restored afterwards: the
        // private entry is dropped and the hash put back.
        transactionMap.remove(TOKENKEY_PRIVATE_KEY); // 구조가 바뀌지 않고 새객체로 동작하지 않음, 검사후 원래대로 돌려놓
        transactionMap.put(TOKENKEY_HASH, hash);

        return result;
    }

    /**
     * pref에 저장된 transactionListMap을 getする
     * 저장된 값의 길이가 10 미만인 경우는 빈 Map을 돌려줌
     */
    public static TreeMap<String, TreeMap<String, String>> getTransactionListMap() {
        // Returns a new map built from preferences on every call, so changes only persist through
        // saveTransaction or removeTransaction.
        Context ctx = PPCore.getInstance().getCtx();
        String rawTransactionList = getPref(ctx, TOKENKEY_SHARED_TRANSACTION);

        TreeMap<String, TreeMap<String, String>> transactionList;
        // Any stored text shorter than 10 characters, such as "{}" with its 2, is treated as an
        // empty list without parsing.
        if (rawTransactionList == null || rawTransactionList.length() < 10) {
            android.util.Log.d("pplus2", "[[getTransactionListMap]] 현재 0개");
            transactionList = new TreeMap<String, TreeMap<String, String>>();

        } else {
            transactionList = Util.getGson().fromJson(rawTransactionList,
                    new TypeToken<TreeMap<String, TreeMap<String, String>>>() {
                    }.getType());
            // A stored value that parses to nothing is reset to "{}" so later reads take the short
            // path above.
            if(transactionList == null || transactionList.size() == 0){
                android.util.Log.d("pplus2", "[[getTransactionListMap]] null or 0 !!!!!!!!!");
                setPref(ctx, TOKENKEY_SHARED_TRANSACTION, "{}");
                transactionList = new TreeMap<String, TreeMap<String, String>>();
            }else{
                android.util.Log.d("pplus2", "[[getTransactionListMap]] 현재 "
                        + transactionList.size() + " 개");
            }
        }
        return transactionList;
    }

    public static TreeMap<String, String> getTransactionMap(String transactionId) {

        TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();

        TreeMap<String, String> transactionMap = transactionListMap
                .get(transactionId);
        // An entry with no fields is deleted from the store and reported as null, the same as a
        // missing id.
        if (transactionMap != null && transactionMap.size() == 0) {
            removeTransaction(transactionId);
            transactionMap = null;
        }

        return transactionMap;
    }

    /**
     * For each stored entry of the current app and member, an entry whose key equals its tid and
     * whose hash checks out is passed to the delegate's queryPurchaseProperties; any other entry
     * of that app and member is removed, and entries for other apps or members are left alone.
     */
    public static void checkUnfinishedTransaction() {
        android.util.Log.d("pplus2", "[[  checkUnfinishedTransaction start  ]]");

        TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();

        if (transactionListMap.size() == 0) {
            android.util.Log
                    .d("pplus2", "[[  checkUnfinishedTransaction 없음]]");
        } else {
            android.util.Log.d("pplus2",
                    "[[  checkUnfinishedTransaction "
                            + transactionListMap.size() + " 개");

            Member member = PPImpl.getInstance().getMemberInfo();

            // With no logged-in member nothing is checked or removed.
            if (member != null) {
                String appId = String.valueOf(PPCore.getInstance().getConfig().appId);
                String memberId = String.valueOf(member.getMemberId());

                Iterator<String> keys = transactionListMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    TreeMap<String, String> transactionMap = transactionListMap
                            .get(key);

                    String appIdTemp = transactionMap.get("app_id");
                    String memberIdTemp = transactionMap.get("member_id");
                    String tidTemp = transactionMap.get(TOKENKEY_TID);
                    String inappIdTemp = transactionMap.get(TOKENKEY_INAPP_ID);

                    if (appId.equals(appIdTemp) && memberId.equals(memberIdTemp)) {

                        // The hash is checked only when the key matches the tid field, because &&
                        // stops at the first false.
                        if (key.equals(tidTemp) && checkHash(transactionMap)) {
                            PPImpl.getInstance()
                                    .getDelegate()
                                    .queryPurchaseProperties(inappIdTemp,
                                            tidTemp);
                        } else {
                        	android.util.Log.d("pplus2", "해킹이군.. 이거 삭제해야함 : "+key);
                            // removeTransaction reads and writes its own copy of the list from
                            // preferences, so the map being iterated here is not modified and the
                            // iterator stays valid.
                            removeTransaction(key);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Inside Utility the bare name Log means this class, so every call through it is dropped
     * unless PPCore.isLoggable allows that level; only calls written as android.util.Log skip the
     * check.
     */
    public static class Log {
    	public static void e(String tag, String msg){
    		if (PPCore.isLoggable(LogLevel.ERROR))
    			android.util.Log.e(tag, msg);
    	}


        public static void e(String tag, String msg, Throwable e){
    		if (PPCore.isLoggable(LogLevel.ERROR))
    			android.util.Log.e(tag, msg, e);
    	}
    	
    	public static void d(String tag, String msg){
    		if (PPCore.isLoggable(LogLevel.DEBUG))
    			android.util.Log.d(tag, msg);
    	}
    	
    	public static void i(String tag, String msg){
    		if (PPCore.isLoggable(LogLevel.INFO))
                android.util.Log.i(tag, msg);
    	}
    	
    	
    	public static void w(String tag, String msg){
    		if (PPCore.isLoggable(LogLevel.WARN))
    			android.util.Log.w(tag, msg);
    	}
    	
    	
    	public static void w(String tag, String msg, Throwable e){
    		if (PPCore.isLoggable(LogLevel.WARN))
    			android.util.Log.w(tag, msg,e);
    	}

    }
}
