/*
 * Process-wide singleton that gives an Android game SDK client one entry point for every server
 * call. Each public method builds a parameter map, picks a request descriptor from RequestFactory
 * or RequestFactoryPortal, and passes both to executeCallbackRequest or executeCompositeReq, which
 * run RequestProcessor.exec on a background task and report back through the caller's ApiCallback.
 * Login-family calls go through LoginCallback, which saves the access token, sets loginMember and
 * then flushes scores and achievements that ScoreStorage queued while nobody was logged in. The
 * login member, its cached clone, the token and the SNS connection maps are shared state that
 * callbacks update and the isLoggedIn guards read. Many methods return false without sending
 * anything when logged out, and init must run before getInstance.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.storage.Record;
import com.brareno.core.internal.storage.ScoreStorage;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.DiceResult;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MarbleResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.model.OptionProfile;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.model.ProductModel;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.model.YeePayResult;
import com.brareno.core.internal.request.BasicJsonUrlRequest;
import com.brareno.core.internal.request.Client;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.ImageUploadRequest;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestFactoryPortal;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.TwitterConnRequest;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.task.ApiAsyncTask;
import com.brareno.core.internal.task.KeyedApiTask;
import com.brareno.core.internal.task.TaskRegistry;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Payment;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.QuestRepeatType;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.ProductLifeType;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final with a private constructor, so instances come only from init and are reached through
 * getInstance.
 */
public final class PPCore {
	/**
	 * Name of the private shared-preferences file holding the saved token and the generated uuid.
	 */
	private static final String KEY_SHARED_PREF = "pp_shared";
	/**
	 * Preference key for the last access token; LoginCallback writes it and autoLogin sends it
	 * back as check_token.
	 */
	private static final String KEY_ACCESSTOKEN = "pp_token";

	/**
	 * Replaced outright by every init call, so a second init discards the previous instance's
	 * login state.
	 */
	private static PPCore instance = null;

	private Context ctx = null;
	/**
	 * Static so that isLoggable can read it without an instance; each constructor call overwrites
	 * it.
	 */
	private static PPConfig config = null;

	/**
	 * Set from the login response and cleared by onLogout; logout only contacts the server while
	 * this is non-null.
	 */
	private String accessToken = null;

	/**
	 * Handed to TaskRegistry.executeUnique for keyed tasks; setHandler only affects tasks started
	 * after the change.
	 */
	private Handler handler = null;
	/**
	 * Must be non-null once callbacks fire, because onLogout and several success wrappers call it
	 * without checking.
	 */
	private PPStatusListener statusListener = null;

	private UdidManager udidManager = null;

	private ScoreStorage dbService = null;

	/**
	 * Bound to config.targetServer at construction; pointing at another server needs a new init.
	 */
	private RequestProcessor reqProcessor = null;

	/**
	 * Live member object that success callbacks mutate; its presence alone is what isLoggedIn
	 * tests, not the token.
	 */
	private Member loginMember = null;
	/**
	 * Cached copy handed out by getLoginMember; every change to loginMember sets it back to null
	 * so the next getter call copies again.
	 */
	private Member clone = null;

	/**
	 * Keyed by SnsService name; only true is ever stored, so a missing key means not connected.
	 * Concurrent because callbacks and callers touch it from different threads.
	 */
	private Map<String, Boolean> snsConnStatus = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Stays null until a login result carries SNS infos; setSnsConnectionInfo and
	 * getSnsConnectionToken dereference it directly.
	 */
	private Map<String, SnsRegInfo> snsConnStatusData = null;

	/**
	 * Taken from each login response; AutologinCallbackAdapter reads it to choose between the
	 * adult-auth and the success path.
	 */
	private AtomicBoolean requireAdultAuth = new AtomicBoolean(false);

	/**
	 * Set true after an explicit logout succeeds and set false again by an autologin that succeeds
	 * without needing adult auth.
	 */
	private AtomicBoolean intentionalLogout = new AtomicBoolean(false);

	/**
	 * When set, postScore attaches it to each score as the addr parameter.
	 */
	private String areaName = null;
	/**
	 * Static cache filled by listPromotionBanners, so it survives a new init.
	 */
	private static List<AppBanner> promotionBannerList = null;

	/**
	 * Sent as extra_info by login, autoLogin, register and externLogin whenever it is non-null.
	 */
	private String extraInfoString;

	public static final boolean TAPSONIC_UDID_INTEGRITY = false;
	/**
	 * Preference key under which UdidManager stores the uuid it obtains.
	 */
	private static final String UUID_PREF_KEY = "pp_uuid";

	private String mopAppId;

	/**
	 * Fields are assigned before UdidManager is built because that inner class reads ctx and
	 * shared preferences in its constructor.
	 */
	private PPCore(Context ctx, PPConfig config, Handler handler, PPStatusListener statusListener) {
		this.ctx = ctx;
		PPCore.config = config;
		this.handler = handler;
		this.statusListener = statusListener;
		this.udidManager = new UdidManager();

		this.dbService = new ScoreStorage();

		this.reqProcessor = new RequestProcessor(config.targetServer);
	}

	/**
	 * Overloads below fill in defaults: a 13000 ms (13 second) timeout and sharedTimeout off
	 * unless given.
	 */
	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(ApiCallback<Result> callback, UrlRequest<Result, Resp> req) {
		return executeCallbackRequest(callback, req, null, 13000, false);
	}

	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(ApiCallback<Result> callback, final UrlRequest<Result, Resp> req, Map<String, Object> params) {
		return executeCallbackRequest(callback, req, params, 13000, false);
	}

	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(ApiCallback<Result> callback, final UrlRequest<Result, Resp> req, Map<String, Object> params, boolean sharedTimeout) {
		return executeCallbackRequest(callback, req, params, 13000, sharedTimeout);
	}

	/**
	 * With sharedTimeout the task goes through TaskRegistry.executeUnique keyed on the request's
	 * raw URL, so all calls to one endpoint share a key whatever their parameters; otherwise a
	 * fresh ApiAsyncTask starts at once and calls stay independent.
	 */
	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(ApiCallback<Result> callback, final UrlRequest<Result, Resp> req,
			final Map<String, Object> params, int timeout, boolean sharedTimeout) {
		if (sharedTimeout) {
			return TaskRegistry.executeUnique(handler, new KeyedApiTask<UrlRequest<Result, Resp>, Result>(callback, timeout) {
				@Override
				public final String getTaskKey() {
					// The key ignores params, so for example two login attempts with different
					// emails map to the same key.
					return req.getRawUrl();
				}

				@Override
				protected final Result request(UrlRequest<Result, Resp> req) throws PPException {
					return exec(req);
				}

				private Result exec(UrlRequest<Result, Resp> req) throws PPException {
					// reqProcessor.exec returns an untyped value; the cast trusts the request
					// descriptor to produce Result.
					return (Result) reqProcessor.exec(req, params);
				}
			}, req);
		} else {
			// Each call gets its own task; params is captured by the anonymous class and read on
			// the worker thread.
			return new ApiAsyncTask<UrlRequest<Result, Resp>, Result>(callback, timeout) {
				@Override
				protected final Result request(UrlRequest<Result, Resp> req) throws PPException {
					return exec(req);
				}

				private Result exec(UrlRequest<Result, Resp> req) throws PPException {
					return (Result) reqProcessor.exec(req, params);
				}
			}.execute(req);
		}
	}

	/**
	 * Synchronized with getInstance so a caller never sees a half-built instance; Cache.cleanup
	 * runs on every init.
	 */
	public static synchronized void init(Context ctx, PPConfig config, Handler handler, PPStatusListener statusListener) {
		instance = new PPCore(ctx, config, handler, statusListener);
		Cache.cleanup();

		// Util.getGson is called on a separate thread and its result thrown away; only the call's
		// side effects matter here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Util.getGson();
			}
		}).start();
	}

	/**
	 * Throws IllegalStateException until init has run at least once.
	 */
	public static synchronized PPCore getInstance() {
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}

	private SharedPreferences getSharedPref() {
		return ctx.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
	}

	private String getPref(String key) {
		return getSharedPref().getString(key, null);
	}

	private void setPref(String key, String val) {
		SharedPreferences.Editor ed = getSharedPref().edit();
		ed.putString(key, val);
		// commit writes synchronously, so the value is on disk before the method returns.
		ed.commit();
	}

	/**
	 * Replaces the detail map with the server's and marks each listed service connected. Entries
	 * already in snsConnStatus that the server no longer lists are left as they were, and a null
	 * info map leaves both maps untouched.
	 */
	private void checkSnsConnection(LoginResult result) {
		if (result.getSnsInfos() != null) {
			snsConnStatusData = result.getSnsInfos();
			for (Map.Entry<String, SnsRegInfo> element : snsConnStatusData.entrySet()) {
				snsConnStatus.put(element.getKey(), true);
			}
		}
	}

	/**
	 * A message passes when its level number is at least the configured threshold number; before
	 * init the threshold falls back to WARN.
	 */
	public static boolean isLoggable(LogLevel level) {
		if (config != null) {
			return config.optionalConfig.logLevel.logLevel <= level.logLevel;
		} else {
			return LogLevel.WARN.logLevel <= level.logLevel;
		}
	}

	/**
	 * Only drops the flag so isSnsConnected reports false; unlike unregisterSnsToken it does not
	 * notify the status listener.
	 */
	public final void updateSnsStatusByError(SnsService service) {
		snsConnStatus.remove(service.name());
	}

	public final Handler getHandler() {
		return handler;
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final PPConfig getConfig() {
		return config;
	}

	public final Context getCtx() {
		return ctx;
	}

	public final void setStatusListener(PPStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * Clears in-memory login state only; the token saved in preferences and snsConnStatusData are
	 * kept, so autoLogin can still send the old token.
	 */
	private void onLogout() {
		this.accessToken = null;
		loginMember = null;
		clone = null;
		snsConnStatus.clear();

		statusListener.onLogout();
	}

	/**
	 * Guarded by isLoggedIn so repeated expiry notices reach the listener only once per login.
	 */
	public final void notifyTokenExpired() {
		if (!isLoggedIn()) {
			return;
		}

		onLogout();
	}

	/* public API */
	public final synchronized Member getLoginMember() {
		// Copies lazily under the instance lock; callers receive a copy, so editing it does not
		// change loginMember, and the same copy is returned until something resets clone.
		if (clone == null && loginMember != null) {
			clone = loginMember.clone();
		}
		return clone;
	}

	/**
	 * Returns -1 as the logged-out marker.
	 */
	public final long getMemerId() {
		if (loginMember != null) {
			return loginMember.getMemberId();
		}
		return -1;
	}

	public final boolean isLoggedIn() {
		if (loginMember != null)
			return true;
		return false;
	}

	public final boolean isRequireAdultAuth() {
		return requireAdultAuth.get();
	}

	public final boolean isIntentionalLogout() {
		return intentionalLogout.get();
	}

	/**
	 * Always reports N; login calls send this as jailbreak_yn.
	 */
	public final YN isRootedDevice() {
		return YN.N;
	}

	/**
	 * Falls back to an empty string if the package lookup throws, so callers never get null.
	 */
	public final String getAppVersion() {
		String version = "";
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.w("pplus", "get package version failed", e);
		}

		return version;
	}

	public final void setSessionExtraString(String extraInfoString) {
		this.extraInfoString = extraInfoString;
	}

	/**
	 * Exposes the SHA-1 based udid computed by UdidManager, or null if the manager is absent.
	 */
	public final String getOldUdid() {
		return udidManager != null ? udidManager.udid : null;
	}

	public final String getMopAppId() {
		return mopAppId;
	}

	public final void setMopAppId(String mopAppId) {
		this.mopAppId = mopAppId;
	}

	public final void getExternInfo(ApiCallbackAdapter<Map<String, SnsRegInfo>> wrapper) {
		executeCallbackRequest(wrapper, RequestFactory.EXTERN_SNS_INFO, null);
	}

	/**
	 * The SNS code is the enum constant's name; the paging map is built first and then extended.
	 */
	public final void listExternPPMember(ApiCallback<PagingList<MemberInfo>> callback, SnsService sns, PagingParam param) {
		Map<String, Object> params = param.toMap();
		params.put("sns_cd", sns.name());
		executeCallbackRequest(callback, RequestFactory.EXTERN_PP_USERS, params);
	}

	public final void listExternNonPPMember(ApiCallback<PagingList<SnsRegInfo>> callback, SnsService sns, PagingParam param) {
		Map<String, Object> params = param.toMap();
		params.put("sns_cd", sns.name());
		executeCallbackRequest(callback, RequestFactory.EXTERN_NON_PP_USERS, params);
	}

	public final void inviteSnsFriend(ApiCallback<Boolean> callback, SnsService sns, String snsUserId, String msg) {
		Map<String, Object> params = Util.newMap("sns_cd", sns.name(), "sns_user_srl", snsUserId, "content", msg);
		executeCallbackRequest(callback, RequestFactory.EXTERN_INVITE_SNS_FRND, params);
	}

	public final void getRecommFriendList(ApiCallback<PagingList<BasicMember>> callback, String snsServiceName, PagingParam param) {
		Map<String, Object> params = param.toMap();
		params.put("sns_cd", snsServiceName);

		executeCallbackRequest(callback, RequestFactory.EXTERN_RECOMM_PP_FRIENDS, params);
	}

	/**
	 * On success the service is marked connected and the listener notified before the caller's
	 * onSuccess runs; errors pass straight through.
	 */
	public final void registerSnsToken(ApiCallback<Boolean> callback, final SnsServiceToken token) {
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(Boolean response) {
				snsConnStatus.put(token.getType().name(), true);
				statusListener.onSnsConnectStatusChanged(token.getType(), true);
				super.onSuccess(response);
			}
		}, RequestFactory.REGISTER_SNS_TOKEN, token.toParamMap());
	}

	/**
	 * Mirror of registerSnsToken: the flag is removed and the listener told false before the
	 * caller hears of success.
	 */
	public final void unregisterSnsToken(ApiCallback<Boolean> callback, final SnsService sns) {
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(Boolean response) {
				snsConnStatus.remove(sns.name());
				statusListener.onSnsConnectStatusChanged(sns, false);
				super.onSuccess(response);
			}
		}, RequestFactory.UNREGISTER_SNS_TOKEN, Util.newMap("sns_cd", sns.name()));
	}

	/**
	 * Uses a 14 second timeout and the shared URL key, and returns the task so the caller keeps a
	 * handle on it.
	 */
	public final AsyncTask<UrlRequest<SnsServiceToken, String>, Integer, SnsServiceToken> getTwitterToken(ApiCallback<SnsServiceToken> callback, String oauth_token,
			String oauth_verifier) {
		return executeCallbackRequest(callback, RequestFactory.TWT_ACCESS_TOKEN, TwitterConnRequest.makeParamMap(oauth_token, oauth_verifier), 14 * 1000, true);
	}

	/**
	 * Absent keys count as disconnected; present keys always hold true.
	 */
	public final boolean isSnsConnected(SnsService sns) {
		if (snsConnStatus.containsKey(sns.name())) {
			return snsConnStatus.get(sns.name());
		} else {
			return false;
		}
	}

	public final void getAppList(ApiCallback<PagingList<App>> callback, PagingParam param) {
		Map<String, Object> map = param.toMap();
		executeCallbackRequest(callback, RequestFactory.APPS, map);
	}

	public final void getMemberAppList(ApiCallback<PagingList<App>> callback, long memberid, PagingParam param) {
		Map<String, Object> map = param.toMap();
		if (memberid > 0) {
			map.put("member_id", memberid);
		} else {
			map.put("member_id", "@self");
		}
		executeCallbackRequest(callback, RequestFactory.MEMBER_APPS, map);
	}

	/**
	 * The caller's onSuccess runs before loginMember is updated, so it still sees the old feeling;
	 * the listener then receives the live loginMember, not a copy.
	 */
	public final void updateFeeling(ApiCallback<Boolean> callback, final String message) {
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public final void onSuccess(Boolean response) {
				super.onSuccess(response);
				loginMember.setFeeling(message);
				statusListener.onMemberInfoChanged(loginMember);
				clone = null;
			}
		}, RequestFactory.UPDATE_FEELING, Util.newMap("feeling", message));
	}

	public final void getMember(ApiCallback<MemberInfo> callback, long memberId) {
		Map<String, Object> params;
		if (memberId == 0) {
			params = Util.newMap("member_id", "@self");
		} else {
			params = Util.newMap("member_id", memberId);
		}
		executeCallbackRequest(callback, RequestFactory.MEMBER_INFO, params);
	}

	public final void getMemberAppInfo(ApiCallback<MemberAppInfo> callback, long appId, long memberId) {
		executeCallbackRequest(callback, RequestFactory.MEMBER_APP_INFO, Util.newMap("app_id", appId, "member_id", memberId));
	}

	/**
	 * Uses the configured app and the logged-in member; returns false with no request when logged
	 * out.
	 */
	public final boolean getMemberAppInfo(ApiCallback<MemberAppInfo> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		this.getMemberAppInfo(callback, config.appId, loginMember.getMemberId());
		return true;
	}

	public final boolean getGameFriendList(ApiCallback<PagingList<Friend>> callback, long appId, PagingParam param) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> map = param.toMap();
		// Negative appId falls back to config.appId; zero is sent as zero.
		map.put("app_id", appId >= 0 ? appId : config.appId);
		executeCallbackRequest(callback, RequestFactory.MEMBER_APP_FRNDS, map);
		return true;
	}

	/**
	 * Same FRND_APPS endpoint as getCommonGameList; only the selector value differs.
	 */
	public final void getExclusiveGameList(ApiCallback<PagingList<App>> callback, long friendId, PagingParam param) {
		Map<String, Object> map = param.toMap();
		map.put("selector", "@friendonly");
		map.put("frnd_id", friendId);
		executeCallbackRequest(callback, RequestFactory.FRND_APPS, map);
	}

	public final void getCommonGameList(ApiCallback<PagingList<App>> callback, long friendId, PagingParam param) {
		Map<String, Object> map = param.toMap();
		map.put("selector", "@common");
		map.put("frnd_id", friendId);
		executeCallbackRequest(callback, RequestFactory.FRND_APPS, map);
	}

	public final void compareWithFriend(ApiCallback<FriendCompare> callback, long friendId, long appId) {
		executeCallbackRequest(callback, RequestFactory.APP_COMPARE_FRND, Util.newMap("member_id", friendId, "app_id", appId));
	}

	public final String getAreaName() {
		return areaName;
	}

	public final void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public final List<AppBanner> getPromotionBannerList() {
		return promotionBannerList;
	}

	/**
	 * Runs under the fixed key "dump_achv". It reads every queued achievement, sends them as one
	 * composite POST and lets DumpCallback clear storage; with nothing queued no request is sent,
	 * yet onSuccess still clears.
	 */
	private void submitAchievementDump() {
		KeyedApiTask<Object, Object> task = new KeyedApiTask<Object, Object>(new DumpCallback(DumpMode.ACHV)) {
			@Override
			protected Object request(Object data) throws PPException {
				List<Record<Achievement>> list = dbService.getAchievements();
				List<CompositeReqItem> array = Util.newList();
				long appId = getConfig().appId;
				for (Record<Achievement> record : list) {
					Achievement achv = record.getValue();
					Map<String, Object> params = Util.newMap("achv_id", achv.getAchievementId(), "app_id", appId, "status", achv.getStatus().name().toLowerCase());

					// The storage row id, as text, is each composite item's request id.
					array.add(new CompositeReqItem(Long.toString(record.getRowId()), RequestFactory.APP_ACHV_POST, params));
				}

				if (array.size() > 0) {
					CompositeUrlRequest req = new CompositeUrlRequest(array, HttpMethod.POST);
					reqProcessor.exec(req, null);
				}

				return null;
			}

			@Override
			public String getTaskKey() {
				return "dump_achv";
			}
		};

		TaskRegistry.executeUnique(handler, task, null);
	}

	/**
	 * Same flow as submitAchievementDump under key "dump_score"; the configured app_id overwrites
	 * whatever the stored param map held.
	 */
	private void submitScoreDump() {
		KeyedApiTask<Object, Object> task = new KeyedApiTask<Object, Object>(new DumpCallback(DumpMode.SCORE)) {
			@Override
			protected Object request(Object data) throws PPException {
				List<Record<ScorePostParam>> list = dbService.getScores();
				List<CompositeReqItem> array = Util.newList();
				long appId = getConfig().appId;
				for (Record<ScorePostParam> record : list) {
					Map<String, Object> params = record.getValue().toMap();
					params.put("app_id", appId);

					array.add(new CompositeReqItem(Long.toString(record.getRowId()), RequestFactory.APP_SCORE_POST, params));
				}

				if (array.size() > 0) {
					CompositeUrlRequest req = new CompositeUrlRequest(array, HttpMethod.POST);
					reqProcessor.exec(req, null);
				}

				return null;
			}

			@Override
			public String getTaskKey() {
				return "dump_score";
			}
		};

		TaskRegistry.executeUnique(handler, task, null);
	}

	public final boolean createOptionProfile(ApiCallback<Boolean> callback, String gender, String age, String genre) {
		return postOptionProfile(callback, gender, age, genre, true);
	}

	public final boolean updateOptionProfile(ApiCallback<Boolean> callback, String gender, String age, String genre) {
		return postOptionProfile(callback, gender, age, genre, false);
	}

	/**
	 * Shared body for create and update; isCreate only picks the portal endpoint, the parameters
	 * are identical.
	 */
	private boolean postOptionProfile(ApiCallback<Boolean> callback, String gender, String age, String genre, boolean isCreate) {
		if (!isLoggedIn()) {
			return false;
		} else {
			Map<String, Object> params = Util.newMap("member_id", loginMember.getMemberId(), "gender", gender, "age_group", age, "preferred_genre", genre);
			executeCallbackRequest(callback, isCreate ? RequestFactoryPortal.CREATE_MEMBER_OPTION_PROFILE : RequestFactoryPortal.UPDATE_MEMBER_OPTION_PROFILE, params);
		}
		return true;
	}

	public final boolean getOptionProfile(ApiCallback<OptionProfile> callback) {
		if (isLoggedIn()) {
			Map<String, Object> params = Util.newMap("member_id", loginMember.getMemberId());
			executeCallbackRequest(callback, RequestFactoryPortal.MEMBER_OPTION_PROFILE, params);
			return true;
		}
		return false;
	}

	/**
	 * The parameter key is survay_id as written; the server side defines the expected spelling.
	 */
	public final void getSurvey(ApiCallback<Boolean> callback, long surveyId) {
		Map<String, Object> params = Util.newMap("survay_id", surveyId);
		executeCallbackRequest(callback, RequestFactoryPortal.GET_SERVAY, params);
	}

	public final void createAppReview(ApiCallback<Boolean> callback, float rating, String comment) {
		Map<String, Object> params = Util.newMap("rating", rating, "comment", comment);
		executeCallbackRequest(callback, RequestFactoryPortal.CREATE_APP_REVIEW, params);
	}

	/**
	 * Paging keys are added after member_id, so a paging key of the same name would replace it.
	 */
	public final boolean listApps(ApiCallback<PagingList<App>> callback, PagingParam param) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> params = Util.newMap("member_id", loginMember.getMemberId());
		params.putAll(param.toMap());
		executeCallbackRequest(callback, RequestFactoryPortal.LIST_APP, params);
		return true;
	}

	public final boolean listMissions(ApiCallback<PagingList<Mission>> callback, PagingParam param) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> params = Util.newMap("member_id", loginMember.getMemberId());
		params.putAll(param.toMap());
		executeCallbackRequest(callback, RequestFactoryPortal.LIST_MISSIONS, params);
		return true;
	}

	public final boolean listMarbleItems(ApiCallback<MarbleResult> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		executeCallbackRequest(callback, RequestFactoryPortal.LIST_MARBLE_ITEM);
		return true;
	}

	public final boolean marblePlay(ApiCallback<DiceResult> callback, String key, String time) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> params = Util.newMap("key", key, "time", time);
		executeCallbackRequest(callback, RequestFactoryPortal.MARBLE_PLAY, params);
		return true;
	}

	public final boolean pickMarbleItem(ApiCallback<Boolean> callback, String token, boolean pick) {
		if (!isLoggedIn()) {
			return false;
		}
		// The boolean becomes the text Y or N from the YN enum names.
		Map<String, Object> params = Util.newMap("token", token, "YN", pick ? YN.Y.name() : YN.N.name());
		executeCallbackRequest(callback, RequestFactoryPortal.MARBLE_ITEM_PICK, params);
		return true;
	}

	public final void updateFriendAccept(ApiCallback<Boolean> callback, String frndAcceptCode) {
		executeCallbackRequest(callback, RequestFactory.UPDATE_FRIEND_ACCEPT, Util.newMap("friend_accept_cd", frndAcceptCode));
	}

	/**
	 * Logged out, the score is queued in ScoreStorage and false returned; the next successful
	 * login sends it via submitScoreDump. Logged in, true is returned as soon as the request
	 * starts, whatever its outcome.
	 */
	public final boolean postScore(final ScorePostParam param, ApiCallback<ScorePostResult> callback) {
		if (!isLoggedIn()) {
			dbService.addScore(param);
			return false;
		} else {
			Map<String, Object> map = Util.newMap();

			map.putAll(param.toMap());
			// Set after copying param's map so the configured app always wins.
			map.put("app_id", getConfig().appId);

			if (getAreaName() != null) {
				map.put("addr", areaName);
			}
			executeCallbackRequest(new WrappedApiCallback<ScorePostResult, ScorePostResult>(callback) {
				@Override
				public void onSuccess(ScorePostResult response) {
					// The result gets the board serial from the posted param before the caller
					// sees it.
					response.setBoardSrl(param.boardSrl);
					super.onSuccess(response);
				}

				@Override
				public void onError(Throwable t) {
					// Only failures that are not ApiFailException, such as network errors, are
					// queued for retry; a score the server rejected is not stored again.
					if (!(t instanceof ApiFailException)) {
						dbService.addScore(param);
					}
					super.onError(t);
				}
			}, RequestFactory.APP_SCORE_POST, map, false);
		}
		return true;
	}

	public final boolean listQuestgroups(ApiCallback<List<QuestGroup>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		Map<String, Object> param = Util.newMap("app_id", getConfig().appId);
		executeCallbackRequest(callback, RequestFactory.LIST_QUESTGROUPS, param);
		return true;
	}

	/**
	 * Each filter is sent only when non-null, so passing null for all three lists every quest of
	 * the app.
	 */
	public final boolean listQuests(Long questGroupId, QuestRepeatType type, QuestCompleteType completeType, ApiCallback<List<Quest>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		Map<String, Object> param = Util.newMap("app_id", getConfig().appId);
		if (questGroupId != null) {
			param.put("quest_group_id", questGroupId);
		}
		if (type != null) {
			param.put("type", type);
		}
		if (completeType != null) {
			param.put("complete_type", completeType);
		}
		executeCallbackRequest(callback, RequestFactory.LIST_QUESTS, param);
		return true;
	}

	public final boolean getQuest(long quest_id, ApiCallback<Quest> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		Map<String, Object> param = Util.newMap("app_id", getConfig().appId);
		param.put("quest_id", quest_id);
		executeCallbackRequest(callback, RequestFactory.GET_QUEST, param);
		return true;
	}

	public final boolean completeQuest(long quest_id, QuestCompleteType completeType, long measure, String gameAuth, ApiCallback<Quest> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		Map<String, Object> param = Util.newMap("app_id", getConfig().appId, "quest_id", quest_id, "complete_type", completeType, "amount", measure);
		if (gameAuth != null) {
			param.put("gameAuth", gameAuth);
		}
		executeCallbackRequest(callback, RequestFactory.COMPLETTE_QUEST, param);
		return true;
	}

	/**
	 * Ids are joined with "|": {3, 7, 9} becomes "3|7|9"; a null or empty array sends an empty
	 * string.
	 */
	public final boolean completeQuests(long[] quest_ids, QuestCompleteType completeType, long measure, String gameAuth, ApiCallback<List<Quest>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		String questIds = "";
		if (quest_ids != null && quest_ids.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (long id : quest_ids) {
				sb.append(id + "|");
			}
			// Drops the single trailing separator the loop appended.
			questIds = sb.substring(0, sb.length() - 1);
		}
		Map<String, Object> param = Util.newMap("app_id", getConfig().appId, "quest_ids", questIds, "complete_type", completeType, "amount", measure);
		if (gameAuth != null) {
			param.put("gameAuth", gameAuth);
		}
		executeCallbackRequest(callback, RequestFactory.COMPLETTE_QUESTS, param);
		return true;
	}

	public final void listMsgFrnds(ApiCallbackAdapter<PagingList<Friend>> wrapper, PagingParam param) {
		executeCallbackRequest(wrapper, RequestFactory.MSG_FRNDS, param.toMap());
	}

	public final void sendMessage(ApiCallback<Boolean> callback, long friendId, String message) {
		executeCallbackRequest(callback, RequestFactory.MSG_SEND, Util.newMap("friend_id", friendId, "content", message));
	}

	public final void sendMessage(ApiCallback<Boolean> callback, long friendId, String message, long sentAppId) {
		executeCallbackRequest(callback, RequestFactory.MSG_SEND, Util.newMap("friend_id", friendId, "content", message, "sent_app_id", sentAppId));
	}

	public final void getMessage(ApiCallback<Messages> callback, long friendId, Date from) {
		Map<String, Object> map = Util.newMap("friend_id", friendId);
		if (from != null) {
			map.put("date", from.getTime());
		} else {
			map.put("date", "@last");
		}
		executeCallbackRequest(callback, RequestFactory.MSG_LIST, map);
	}

	/**
	 * The caller's map is sent unchanged, so it must already hold any paging keys.
	 */
	public final void getMoreMessageList(ApiCallback<PagingList<Friend>> callback, Map<String, Object> params) {
		executeCallbackRequest(callback, RequestFactory.MSG_FRNDS, params);
	}

	public final void listFriendsOfFriends(ApiCallback<PagingList<Friend>> callback, long friendId, PagingParam param) {
		Map<String, Object> map = param.toMap();
		map.put("frnd_id", friendId);
		executeCallbackRequest(callback, RequestFactory.FRND_FRNDS, map);
	}

	/**
	 * Goes through MemberLoginCallback, so success replaces the login state exactly as a login
	 * does.
	 */
	public final synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> authAdult(ApiCallback<Member> _callback, String name, String ssn1, String ssn2) {
		Map<String, Object> params = Util.newMap();
		params.put("name", name);
		params.put("ssn1", ssn1);
		params.put("ssn2", ssn2);

		return executeCallbackRequest(new MemberLoginCallback(_callback), RequestFactory.ADULT_AUTH, params);
	}

	public final synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> login(ApiCallback<Member> _callback, String email, String passwd, boolean merge,
			String userAgent) {
		// Device, version and locale fields are sent with the credentials; config.toMap is merged
		// last and overrides any same-named key.
		Map<String, Object> params = Util.newMap("udid", udidManager.udid, "os_ver", Build.VERSION.RELEASE, "app_ver", getAppVersion(), "locale", Util.getLocaleCode(),
				"jailbreak_yn", isRootedDevice().toString(), "email", email, "passwd", passwd, "User-Agent", Util.makeUserAgentInfo(userAgent));
		if (extraInfoString != null) {
			params.put("extra_info", extraInfoString);
		}
		params.putAll(config.toMap());

		// merge picks the account-merge endpoint; both return LoginResult and share the same
		// callback handling.
		BasicJsonUrlRequest<LoginResult> req = merge ? RequestFactory.ACCT_MERGE : RequestFactory.LOGIN;
		// Shared URL key: repeated login taps key onto the same task slot.
		return executeCallbackRequest(new MemberLoginCallback(_callback), req, params, true);
	}

	public final void autoLogin(ApiCallback<Member> _callback, String userAgent) {
		// check_token comes from preferences and is null when no login has ever saved one.
		Map<String, Object> params = Util.newMap("udid", udidManager.udid, "check_token", getPref(KEY_ACCESSTOKEN), "os_ver", Build.VERSION.RELEASE, "app_ver", getAppVersion(), "locale",
				Util.getLocaleCode(), "jailbreak_yn", isRootedDevice().toString(), "User-Agent", Util.makeUserAgentInfo(userAgent));
		if (extraInfoString != null) {
			params.put("extra_info", extraInfoString);
		}
		params.putAll(config.toMap());

		executeCallbackRequest(new MemberLoginCallback(_callback), RequestFactory.AUTO_LOGIN, params);
	}

	/**
	 * Wraps the caller's AutologinCallback so server outcomes are split into the specific
	 * callbacks below.
	 */
	public final void autoLogin(final AutologinCallback callback, String userAgent) {
		ApiCallback<Member> _callback = new AutologinCallbackAdapter(callback);
		autoLogin(_callback, userAgent);
	}

	public final synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> register(ApiCallback<RegisterResult> callback, String email, String nickname, String passwd) {
		Map<String, Object> params = Util.newMap();
		// Config values go in first here, so the explicit email, nickname, password and udid
		// override them.
		params.putAll(config.toMap());
		params.put("email", email);
		params.put("nickname", nickname);
		params.put("passwd", passwd);
		params.put("udid", udidManager.udid);
		if (extraInfoString != null) {
			params.put("extra_info", extraInfoString);
		}
		// A successful registration also logs the member in, because LoginCallback stores the
		// token and member before getResult builds the RegisterResult.
		return executeCallbackRequest(new LoginCallback<RegisterResult>(callback) {
			@Override
			public final RegisterResult getResult(LoginResult r) {
				RegisterResult result = new RegisterResult(r.getMember());
				result.setApps(r.getApps());
				result.setAccessToken(r.getAccessToken());
				result.setRegMemberId(r.getMember().getMemberId());
				return result;
			}
		}, RequestFactory.REGISTER, params, true);
	}

	/**
	 * Same login bookkeeping as register, but the member is identified by an external service
	 * token and secret; merge picks the merge endpoint.
	 */
	public final synchronized AsyncTask<UrlRequest<LoginResult, String>, Integer, LoginResult> externLogin(ApiCallback<RegisterResult> callback, String snsCd, String accessToken,
			String accessSecret, boolean merge) {
		Map<String, Object> params = Util.newMap("udid", udidManager.udid, "os_ver", Build.VERSION.RELEASE, "app_ver", getAppVersion(), "locale", Util.getLocaleCode(), "jailbreak_yn",
				isRootedDevice().toString(), "sns_cd", snsCd, "extern_access_token", accessToken, "extern_access_token_secret", accessSecret);
		if (extraInfoString != null) {
			params.put("extra_info", extraInfoString);
		}
		params.putAll(config.toMap());

		BasicJsonUrlRequest<LoginResult> req = merge ? RequestFactory.EXTERN_MERGE : RequestFactory.EXTERN_LOGIN;
		return executeCallbackRequest(new LoginCallback<RegisterResult>(callback) {
			@Override
			public final RegisterResult getResult(LoginResult r) {
				RegisterResult result = new RegisterResult(r.getMember());
				result.setApps(r.getApps());
				result.setAccessToken(r.getAccessToken());
				result.setRegMemberId(r.getMember().getMemberId());
				return result;
			}
		}, req, params, true);
	}

	public final AsyncTask<UrlRequest<Boolean, String>, Integer, Boolean> resetPassword(ApiCallback<Boolean> callback, String email) {
		Map<String, Object> params = Util.newMap("email", email);
		params.putAll(config.toMap());
		return executeCallbackRequest(callback, RequestFactory.ACCT_PASSWD_RESET, params);
	}

	/**
	 * Only EMAIL and NICKNAME can be checked; any other attribute returns false with no request.
	 */
	public final boolean checkDuplicate(ApiCallback<MemberAttirbuteDupCheckResult> callback, MemberAttribute type, String val) {
		BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> req;
		Map<String, Object> params;
		switch (type) {
			case EMAIL:
				req = RequestFactory.ACCT_EMAIL_CHECK_DUP;
				params = Util.newMap("email", val);
				break;
			case NICKNAME:
				req = RequestFactory.ACCT_NICK_CHECK_DUP;
				params = Util.newMap("nickname", val);
				break;
			default:
				return false;
		}
		executeCallbackRequest(callback, req, params);
		return true;
	}

	/**
	 * The wrapper is built first but only used once the switch has picked a request; unsupported
	 * attributes return false before anything is sent.
	 */
	public final boolean updateMemberAttr(ApiCallback<Boolean> callback, final MemberAttribute type, final String newVal, String oldVal) {
		// For PASSWORD neither field changes, yet clone is still reset and onMemberInfoChanged
		// still fires.
		WrappedApiCallback<Boolean, Boolean> wrapper = new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(Boolean response) {
				switch (type) {
					case EMAIL:
						loginMember.setEmail(newVal);
						break;
					case NICKNAME:
						loginMember.setNickname(newVal);
						break;
				}
				clone = null;
				statusListener.onMemberInfoChanged(loginMember);
				// Only a nickname change gets the extra onNicknameChanged notice.
				switch (type) {
					case NICKNAME:
						statusListener.onNicknameChanged(newVal);
						break;
				}
				super.onSuccess(response);
			}
		};
		BasicJsonUrlRequest<Boolean> req;
		Map<String, Object> map;
		switch (type) {
			case EMAIL:
				req = RequestFactory.ACCT_EMAIL_UPDATE;
				// For an email change the oldVal argument is sent under the passwd key.
				map = Util.newMap("email", newVal, "passwd", oldVal);
				break;
			case NICKNAME:
				req = RequestFactory.ACCT_NICK_UPDATE;
				map = Util.newMap("nickname", newVal);
				break;
			case PASSWORD:
				req = RequestFactory.ACCT_PASSWD_UPDATE;
				map = Util.newMap("passwd", newVal, "old_passwd", oldVal);
				break;
			default:
				return false;
		}
		executeCallbackRequest(wrapper, req, map);
		return true;
	}

	/**
	 * Without a token the caller's onError receives TaskCanceledException synchronously; a failed
	 * server logout leaves the login state as it was.
	 */
	public final void logout(ApiCallback<Boolean> callback) {
		// logout.do 일 때는 accesstoken 이 필요하다. 만료로 로그인 처리된 경우에는 logout 호출하지 않는다.
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
				@Override
				public final void onSuccess(Boolean response) {
					// The caller's onSuccess runs first, then the flag is set and onLogout clears
					// state and fires the listener.
					getOrignial().onSuccess(response);
					intentionalLogout.set(true);
					onLogout();
				}
			}, RequestFactory.LOGOUT, Util.newMap("access_token", accessToken, "udid", udidManager.udid));
		} else {
			callback.onError(new TaskCanceledException());
		}
	}

	public final boolean getTransaction(ApiCallback<Payment> callback, String transactionId) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.GET_TRANSACTION, Util.newMap("app_id", getConfig().appId, "tid", transactionId));
		return true;
	}

	public final boolean listTransactions(ApiCallback<List<Payment>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.LIST_TRANSACTIONS, Util.newMap("app_id", getConfig().appId));
		return true;
	}

	public final boolean listIncompleteTransactions(ApiCallback<List<Payment>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.LIST_INCOMPLETE_TRANSACTIONS, Util.newMap("app_id", getConfig().appId));
		return true;
	}

	public final boolean completeTransaction(ApiCallback<Boolean> callback, String transactionId, String gameAuth) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.COMPLETE_TRANSACTION, Util.newMap("app_id", getConfig().appId, "tid", transactionId, "gameAuth", gameAuth));
		return true;
	}

	public final void listNotices(ApiCallback<PagingList<Notice>> callback, PagingParam param) {
		// The paging map is extended with the configured app id.
		Map<String, Object> map = param.toMap();
		map.put("app_id", config.appId);
		executeCallbackRequest(callback, RequestFactory.APP_NOTICES, map);
	}

	public final boolean listAccounts(ApiCallback<List<VaAccount>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.LIST_ACCOUNTS, Util.newMap("app_id", getConfig().appId));
		return true;
	}

	public final boolean registerVaAccount(ApiCallback<List<VaAccount>> callback) {
		if (!isLoggedIn()) {
			return false;
		}

		executeCallbackRequest(callback, RequestFactory.VA_ACCOUNT_REGISTER, Util.newMap("app_id", getConfig().appId));
		return true;
	}

	public final boolean rewardCharge(long accountId, long cash, long point, long mile, String reason, ApiCallback<VaAccount> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> params = Util.newMap("app_id", getConfig().appId, "account_id", accountId, "cash", cash, "point", point, "mileage", mile, "reason", reason);
		executeCallbackRequest(callback, RequestFactory.VA_ACCOUNT_REWARD_CHARGE, params);
		return true;
	}

	public final boolean deductAccount(ApiCallback<VaAccount> callback, long accountId, long cash, long point, long mile, String reason) {
		if (!isLoggedIn()) {
			return false;
		}
		// A null reason is sent as an empty string.
		Map<String, Object> params = Util.newMap("account_id", accountId, "cash", cash, "point", point, "mileage", mile, "reason", (reason == null) ? "" : reason);
		executeCallbackRequest(callback, RequestFactory.DEDUCT_ACCOUNT, params);
		return true;
	}

	public final void getVaProduct(long productId, ApiCallback<VaProduct> callback) {
		executeCallbackRequest(callback, RequestFactory.VA_PRODUCT_GET, Util.newMap("app_id", getConfig().appId, "product_id", productId));
	}

	public final void listGameCurrencyProducts(ApiCallback<List<VaProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.LIST_GAMECURRENCY_PRODUCTS, Util.newMap("app_id", getConfig().appId));
	}

	public final void listGameCurrencyProductsByCategory(String category, ApiCallback<List<VaProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.LIST_GAMECURRENCY_PRODUCTS_BY_CATEGORY, Util.newMap("app_id", getConfig().appId, "product_category", category));
	}

	public final boolean listGameCurrencyProductTransactions(long accountId, final PagingParam param, ApiCallback<PagingList<VaChargeHistory>> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> map = Util.newMap("app_id", getConfig().appId, "account_id", accountId);
		map.putAll(param.toMap());
		executeCallbackRequest(callback, RequestFactory.LIST_GAMECURRENCY_PRODUCT_TRANSACTIONS, map);
		return true;
	}

	public final void registerGameCurrencyProductOfTstore(ApiCallback<VaProduct> callback, String tstoreAppId, String productId, String payId, String tid, long memberId) {
		Map<String, Object> params = Util.newMap("access_token", getAccessToken(), "tstoreAppId", tstoreAppId, "productType", "vcash", "productId", productId, "payId", payId, "tid",
				tid);
		// A positive memberId adds toMemberId; zero or below sends no recipient.
		if (memberId > 0) {
			params.put("toMemberId", memberId);
		}
		executeCallbackRequest(callback, RequestFactory.VERIFY_TSTORE_PAYMENT_OF_VA_PRODUCT, params);
	}

	public final void purchaseGameCurrencyProduct(ApiCallback<VaProduct> callback, long productId, String tid, long memberId) {
		Map<String, Object> params = Util.newMap("productId", productId, "tid", tid);
		if (memberId > 0) {
			params.put("toMemberId", memberId);
		}
		executeCallbackRequest(callback, RequestFactory.VA_CHECKOUT_VIA_VA, params);
	}

	public final void listProducts(ApiCallback<List<AppProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.LIST_PRODUCT, Util.newMap("app_id", getConfig().appId));
	}

	public final void listProductsByCategory(String category, ApiCallback<List<AppProduct>> callback) {
		executeCallbackRequest(callback, RequestFactory.LIST_PRODUCTS_BY_CATEGORY, Util.newMap("app_id", getConfig().appId, "product_category", category));
	}

	public final void getProduct(long productId, ApiCallback<AppProduct> callback) {
		executeCallbackRequest(callback, RequestFactory.GET_PRODUCT, Util.newMap("app_id", getConfig().appId, "product_id", productId));
	}

	public final void registerProductOfTstore(ApiCallback<AppProduct> callback, String tstoreAppId, String productId, String payId, String tid) {
		Map<String, Object> params = Util.newMap("access_token", getAccessToken(), "tstoreAppId", tstoreAppId, "productType", "app", "productId", productId, "payId", payId, "tid", tid);
		executeCallbackRequest(callback, RequestFactory.VERIFY_TSTORE_PAYMENT_OF_APP_PRODUCT, params);
	}

	/**
	 * 
	 * @param productId
	 * @param callback
	 *            .onSuccess() 의 param 은 Boolean 이다.
	 */
	public final void firstPurchaseOfNonconsumable(long productId, ApiCallback<Boolean> callback) {
		// The caller's onSuccess receives a Boolean, as the request descriptor returns it.
		Map<String, Object> params = Util.newMap("access_token", getAccessToken(), "productId", productId);
		executeCallbackRequest(callback, RequestFactory.PURCHASABLE_PRODUCT, params);
	}

	public final void verifyTstore(String storeProductId, String tid, String tm, String tstoreAppId, String gameAuth, ApiCallback<ProductModel> callback) {
		Map<String, Object> param = Util.newMap("access_token", getAccessToken(), "storeProductId", storeProductId, "tstoreAppId", tstoreAppId, "tid", tid, "tm", tm, "gameAuth",
				gameAuth);
		executeCallbackRequest(callback, RequestFactory.VERIFY_TSTORE, param);
	}

	/**
	 * Purchase products as specified in product identifiers.
	 * 
	 * @param accountId
	 *            accountId retrieved with registerVaAccount, or listAccounts.
	 * @param productId
	 *            product identifiers
	 * @param tid
	 *            an transaction id
	 * @param gameAuth
	 *            an gameAuth retrieved from purchase authority received from
	 *            gameserver
	 * @param callback
	 *            a callback that receives PurchaseResultLog as result
	 */
	public final void purchaseProductsMultiId(final long accountId, final long[] productId, final String tid, final String gameAuth, ApiCallback<List<PurchaseResultLog>> callback) {
		// Unlike completeQuests the trailing separator is kept: {5, 6} becomes "5|6|".
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < productId.length; i++) {
			ids.append(productId[i] + "|");
		}
		// When gameAuth is null the key is left out; otherwise both branches send the same fields
		// plus gameAuth.
		if (gameAuth == null) {
			executeCallbackRequest(callback, RequestFactory.VA_PRODUCTS_PURCHASE_MULTI_ID,
					Util.newMap("app_id", getConfig().appId, "account_id", accountId, "product_ids", ids.toString(), "tid", tid));
		} else {
			executeCallbackRequest(callback, RequestFactory.VA_PRODUCTS_PURCHASE_MULTI_ID,
					Util.newMap("app_id", getConfig().appId, "account_id", accountId, "product_ids", ids.toString(), "tid", tid, "gameAuth", gameAuth));
		}
	}

	/**
	 * Purchase products as specified in a long type product identifier.
	 * 
	 * @param accountId
	 *            accountId retrieved with registerVaAccount, or listAccounts.
	 * @param productId
	 *            an product identifier
	 * @param amount
	 *            the number of product to purchase
	 * @param tid
	 *            an transaction id
	 * @param gameAuth
	 *            an gameAuth retrieved from purchase authority received from
	 *            gameserver
	 * @param callback
	 *            a callback that receives PurchaseResultLog as result
	 */
	public final void purchaseProductsSingleId(final long accountId, final long productId, final int amount, final String tid, final String gameAuth, ApiCallback<List<PurchaseResultLog>> callback) {
		executeCallbackRequest(
				callback,
				RequestFactory.VA_PRODUCTS_PURCHASE,
				Util.newMap("app_id", getConfig().appId, "account_id", accountId, "product_id", productId, "amount", amount, "tid", tid, "gameAuth", gameAuth));
	}

	/**
	 * Sends the purchase and a product lookup as one composite POST; PurchaseResultLogCallback
	 * attaches the product to the purchase log.
	 */
	public final void purchaseProductsSingleId(final long accountId, final long productId, final String tid, final String gameAuth, ApiCallback<PurchaseResultLog> callback) {
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.POST);
		Map<String, Object> params = Util.newMap("app_id", getConfig().appId, "account_id", accountId, "product_id", productId, "gameAuth", gameAuth);
		// tid is sent only when non-empty.
		if (tid != null && tid.length() > 0) {
			params.put("tid", tid);
		}
		req.addReqItem(new CompositeReqItem("purchase", RequestFactory.VA_PRODUCT_PURCHASE, params));
		req.addReqItem(new CompositeReqItem("info", RequestFactory.GET_PRODUCT, Util.newMap("app_id", getConfig().appId, "product_id", productId)));
		executeCompositeReq(new PurchaseResultLogCallback(callback, "purchase", "info"), req, null);
	}

	/**
	 * Same composite pattern as the single purchase: consume and product info are fetched together
	 * and merged under their request ids.
	 */
	public final boolean consumeProduct(long productId, long buyId, ApiCallback<PurchaseResultLog> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.POST);
		req.addReqItem(new CompositeReqItem("consume", RequestFactory.INAPP_PURCHASE_CONSUME, Util.newMap("app_id", getConfig().appId, "product_id", productId, "buy_id", buyId)));
		req.addReqItem(new CompositeReqItem("info", RequestFactory.GET_PRODUCT, Util.newMap("app_id", getConfig().appId, "product_id", productId)));
		executeCompositeReq(new PurchaseResultLogCallback(callback, "consume", "info"), req, null);
		return true;
	}

	public final boolean processIdPayment(ApiCallback<ProductBase> callback, String productType, long productId, String passwd, String tid, String gameAuth, long toMemberId) {
		if (!isLoggedIn()) {
			return false;
		}
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.POST);
		// A type of "app" uses the app product lookup; any other type uses the virtual-currency
		// product lookup.
		BasicJsonUrlRequest productReq = productType.equals("app") ? RequestFactory.GET_PRODUCT : RequestFactory.VA_PRODUCT_GET;
		Map<String, Object> params = Util.newMap("product_type", productType, "product_id", productId, "tid", tid, "gameAuth", gameAuth, "passwd", passwd);
		if (toMemberId > 0) {
			params.put("toMemberId", toMemberId);
		}
		req.addReqItem(new CompositeReqItem("pay", RequestFactory.INAPP_PURCHASE_ID_PAY, params));
		req.addReqItem(new CompositeReqItem("product", productReq, Util.newMap("product_id", productId, "app_id", getConfig().appId)));
		executeCompositeReq(new WrappedApiCallback<ProductBase, Map<String, CompositeRespItem>>(callback) {
			@Override
			public void onSuccess(Map<String, CompositeRespItem> response) {
				// A pay result that unboxes to false is turned into an ApiFailException with
				// API_ERR_UNKNOWN, so the caller's onSuccess never sees a failed payment.
				if (!(Boolean) response.get("pay").getResultObject()) {
					getOrignial().onError(new ApiFailException(new JsonResult(ErrorCode.API_ERR_UNKNOWN)));
					return;
				}
				ProductBase product = (ProductBase) response.get("product").getResultObject();
				getOrignial().onSuccess(product);
			}
		}, req, null);
		return true;
	}

	/**
	 * Public so other classes can send composite requests; it always starts a new ApiAsyncTask
	 * with that class's default timeout.
	 */
	public final void executeCompositeReq(ApiCallback<Map<String, CompositeRespItem>> callback, CompositeUrlRequest req, final Map<String, Object> params) {
		new ApiAsyncTask<CompositeUrlRequest, Map<String, CompositeRespItem>>(callback) {
			@Override
			protected Map<String, CompositeRespItem> request(CompositeUrlRequest data) throws PPException {
				return (Map<String, CompositeRespItem>) reqProcessor.exec(data, params);
			}
		}.execute(req);
	}

	/**
	 * Merges two composite results: the item under reqIdOriginal must be a PurchaseResultLog and
	 * the one under reqIdGet an AppProduct.
	 */
	class PurchaseResultLogCallback extends WrappedApiCallback<PurchaseResultLog, Map<String, CompositeRespItem>> {
		String reqIdOriginal;
		String reqIdGet;

		public PurchaseResultLogCallback(ApiCallback<PurchaseResultLog> original, String reqIdOriginal, String reqIdGet) {
			super(original);
			this.reqIdOriginal = reqIdOriginal;
			this.reqIdGet = reqIdGet;
		}

		@Override
		public void onSuccess(Map<String, CompositeRespItem> response) {
			PurchaseResultLog purchaseResultLog = (PurchaseResultLog) response.get(reqIdOriginal).getResultObject();
			purchaseResultLog.setProduct((AppProduct) response.get(reqIdGet).getResultObject());
			getOrignial().onSuccess(purchaseResultLog);
		}
	}

	/**
	 * Sends no parameters; listCounty narrows by district_srl.
	 */
	public final void listDistrict(ApiCallback<List<District>> callback) {
		executeCallbackRequest(callback, RequestFactory.MISC_LIST_COUNTY, null);
	}

	public final void listCounty(ApiCallback<List<District>> callback, long districtId) {
		executeCallbackRequest(callback, RequestFactory.MISC_LIST_DISTRICT, Util.newMap("district_srl", districtId));
	}

	public final boolean searchMembers(ApiCallback<PagingList<MemberInfo>> callback, String query, String field, PagingParam param, long appId, int includeFriends) {
		// An empty query or field returns false with no request.
		if (query.equals("") || field.equals("")) {
			return false;
		}
		Map<String, Object> map = param.toMap();
		map.put("field", field);
		map.put("query", query);
		// app_id is sent only for positive ids, so zero or below searches without an app filter.
		if (appId > 0) {
			map.put("app_id", appId);
		}
		map.put("include_friends", includeFriends);
		executeCallbackRequest(callback, RequestFactory.FIND_MEMBER_PP, map);
		return true;
	}

	/**
	 * Returns false when logged out or when the array is empty; the ids are joined with "|" as in
	 * completeQuests.
	 */
	public final boolean listMembers(long[] memberIds, ApiCallback<List<MemberInfo>> callback) {
		if (!isLoggedIn() || memberIds.length == 0) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < memberIds.length; i++) {
			sb.append(memberIds[i] + "|");
		}
		String ids = sb.substring(0, sb.length() - 1);
		executeCallbackRequest(callback, RequestFactory.MEMBER_BY_ID, Util.newMap("app_id", getConfig().appId, "memberIds", ids));
		return true;
	}

	public final void getFriend(ApiCallback<FriendInfo> callback, long friendId) {
		executeCallbackRequest(callback, RequestFactory.FRND_INFO, Util.newMap("frnd_id", friendId));
	}

	public final void listFriends(ApiCallback<PagingList<Friend>> callback, PagingParam param) {
		executeCallbackRequest(callback, RequestFactory.FRNDS, param.toMap());
	}

	/**
	 * Bypasses executeCallbackRequest: the parameter map is the task input itself and the task is
	 * returned to the caller.
	 */
	public final AsyncTask<Map<String, Object>, Integer, Boolean> sendFriendRequest(ApiCallback<Boolean> callback, long memberId) {
		return new ApiAsyncTask<Map<String, Object>, Boolean>(callback) {
			@Override
			protected Boolean request(Map<String, Object> data) throws PPException {
				return reqProcessor.exec(RequestFactory.FRND_SEND_REQUEST, data);
			}
		}.execute(Util.newMap("member_id", memberId));
	}

	public final void listFriendRanking(ApiCallback<Scores> callback, LeaderboardParam leaderboardParam, PagingParam pagingParam) {
		Map<String, Object> params = leaderboardParam.toMap();
		params.putAll(pagingParam.toMap());
		executeCallbackRequest(callback, RequestFactory.APP_LB_FRIEND, params);
	}

	public final void getLeaderboards(ApiCallback<List<LeaderboardMenu>> callback, String menuId) {
		getLeaderboards(callback, config.appId, menuId);
	}

	public final void getLeaderboards(ApiCallback<List<LeaderboardMenu>> callback, long appId, String menuId) {
		// A null menu id asks for the top-level menu with "@top".
		if (menuId == null) {
			menuId = "@top";
		}
		executeCallbackRequest(callback, RequestFactory.APP_LB_LIST, Util.newMap("menu_id", menuId, "app_id", appId));
	}

	/**
	 * size is added to the leaderboard map; app_id defaults to the configured app only when the
	 * param did not supply one.
	 */
	public final boolean listLeaderboardRankForMeInFriends(ApiCallback<List<Ranker>> callback, LeaderboardParam param, long size) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> params = param.toMap();
		params.put("size", size);

		/*
		 * Limit query if app_id is not specified on leaderboard param
		 */
		if (!params.containsKey("app_id")) {
			params.put("app_id", config.appId);
		}

		executeCallbackRequest(callback, RequestFactory.APP_LB_FORME_FRIEND, params);
		return true;
	}

	public final boolean listLeaderboardRankInFriends(ApiCallback<Scores> callback, LeaderboardParam leaderboardParam, PagingParam pagingParam) {
		if (!isLoggedIn()) {
			return false;
		}

		Map<String, Object> params = leaderboardParam.toMap();
		params.putAll(pagingParam.toMap());

		/*
		 * Limit query if app_id is not specified on leaderboard param
		 */
		if (!params.containsKey("app_id")) {
			params.put("app_id", config.appId);
		}

		executeCallbackRequest(callback, RequestFactory.APP_LB_FRIEND, params);
		return true;
	}

	public final boolean listLeaderboardRankForMeInGlobal(ApiCallback<List<Ranker>> callback, LeaderboardParam param, long size) {
		if (!isLoggedIn()) {
			return false;
		}

		Map<String, Object> params = param.toMap();
		params.put("size", size);

		/*
		 * Limit query if app_id is not specified on leaderboard param
		 */
		if (!params.containsKey("app_id")) {
			params.put("app_id", config.appId);
		}

		executeCallbackRequest(callback, RequestFactory.APP_LB_FORME_GLOBAL_LOGIN, params);
		return true;
	}

	public final void listLeaderboardRankInGlobal(ApiCallback<Scores> callback, LeaderboardParam leaderboardParam, PagingParam pagingParam) {
		// Logged-in callers hit the login variant; anyone else the non-login one, so this method
		// never returns false.
		BasicJsonUrlRequest<Scores> request = isLoggedIn() ? RequestFactory.APP_LB_GLOBAL_LOGIN : RequestFactory.APP_LB_GLOBAL_NON_LOGIN;
		Map<String, Object> params = leaderboardParam.toMap();
		params.putAll(pagingParam.toMap());

		/*
		 * Limit query if app_id is not specified on leaderboard param
		 */
		if (!params.containsKey("app_id")) {
			params.put("app_id", config.appId);
		}

		executeCallbackRequest(callback, request, params);
	}

	public final boolean postAchivement(long achievementId, Achievement.Status status, ApiCallback<Achievement> callback) {
		// LOCK cannot be posted and returns false at once.
		if (status == Achievement.Status.LOCK) {
			return false;
		}

		// Built before the login check so it can be queued in either path.
		final Achievement achv = new Achievement(achievementId, getConfig().appId, status);

		// Logged out, the achievement is queued and false returned; the next login flushes it
		// through submitAchievementDump.
		if (!isLoggedIn()) {
			dbService.addAchievement(achv);
			return false;
		} else {
			Map<String, Object> params = Util.newMap("achv_id", achievementId, "status", status.name().toLowerCase(), "app_id", config.appId);
			executeCallbackRequest(new WrappedApiCallback<Achievement, Achievement>(callback) {
				@Override
				public void onError(Throwable t) {
					// Same retry rule as postScore: only non-API failures are queued.
					if (!(t instanceof ApiFailException)) {
						dbService.addAchievement(achv);
					}
					super.onError(t);
				}
			}, RequestFactory.APP_ACHV_POST, params, false);
		}
		return true;
	}

	public final void getAchievements(ApiCallback<List<Achievement>> callback, long appId) {
		if (isLoggedIn()) {
			executeCallbackRequest(callback, RequestFactory.APP_ACHV_LIST_LOGIN, Util.newMap("app_id", appId));
		} else {
			executeCallbackRequest(callback, RequestFactory.APP_ACHV_LIST_NON_LOGIN, Util.newMap("app_id", appId));
		}
	}

	/**
	 * The local file is deleted after the upload on success and on error, so callers should pass a
	 * file they can lose.
	 */
	public final boolean uploadProfileImage(ApiCallback<Boolean> callback, final String localImagePath) {
		if (!isLoggedIn()) {
			return false;
		} else {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(callback) {
				@Override
				public void onSuccess(Boolean response) {
					File img = new File(localImagePath);
					if (img.exists()) {
						// The uploaded file is stored under the member's current profile image URL
						// before deletion.
						ImageGetter.putProfileImage(img, loginMember.getProfileImgUrl());
						img.delete();
					}
					statusListener.onMemberInfoChanged(loginMember);
					statusListener.onProfileImageChanged();
					super.onSuccess(response);
				}

				@Override
				public void onError(Throwable t) {
					File img = new File(localImagePath);
					if (img.exists()) {
						img.delete();
					}
					super.onError(t);
				}
			}, new ImageUploadRequest(), Util.newMap("member_id", loginMember.getMemberId(), "image", localImagePath), 14 * 1000, true);
		}
		return true;
	}

	/**
	 * Reads config through getInstance rather than this, so it reports on whichever instance init
	 * last created.
	 */
	public final boolean isUsingChineseSNS() {
		return PPCore.getInstance().getConfig().targetCountry == PPConfig.Country.CHN;
	}

	public final boolean listKeysFromStorage(Storage.StorageType type, ApiCallback<List<String>> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> params = Util.newMap("", "");
		// The first StorageType constant is treated as the default namespace and sends no ns;
		// other types send their ordinal.
		if (type.ordinal() != 0) {
			params.put("ns", type.ordinal());
		}
		executeCallbackRequest(callback, RequestFactory.KEYS_FROM_STORAGE, params);
		return true;
	}

	public final boolean saveValueToStorage(String key, String value, Storage.StorageType type, ApiCallback<Boolean> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		Map<String, Object> params = Util.newMap("key", key, "data", value);
		if (type.ordinal() != 0) {
			params.put("ns", type.ordinal());
		}
		executeCallbackRequest(callback, RequestFactory.VALUE_TO_STORAGE, params);
		return true;
	}

	public final boolean getValueFromStorage(Storage.StorageType type, long memberId, String key, ApiCallback<Storage> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		// A member id of 0 reads the caller's own storage with an optional namespace; any other id
		// reads that member's storage and sends no ns.
		if (memberId == 0) {
			Map<String, Object> params = Util.newMap("key", key);
			if (type.ordinal() != 0) {
				params.put("ns", type.ordinal());
			}
			executeCallbackRequest(callback, RequestFactory.VALUE_FROM_STORAGE, params);
		} else {
			Map<String, Object> params = Util.newMap("member_id", memberId, "key", key);
			executeCallbackRequest(callback, RequestFactory.MEMBER_VALUE_FROM_STORAGE, params);
		}
		return true;
	}

	/**
	 * Always returns true once the request is queued.
	 */
	public final boolean registerC2DM(String deviceRegId, ApiCallback<Boolean> callback) {
		Map<String, Object> params = Util.newMap("device_token", deviceRegId, "app_id", getConfig().appId);
		executeCallbackRequest(callback, RequestFactory.C2DM_REGISTER, params);
		return true;
	}

	public final boolean unRegisterC2DM(ApiCallback<Boolean> callback) {
		// Sends a fixed placeholder token rather than a device id.
		Map<String, Object> params = Util.newMap("device_token", "nothing", "app_id", getConfig().appId);
		executeCallbackRequest(callback, RequestFactory.C2DM_UNREGISTER, params);
		return true;
	}

	/**
	 * The response is stored in the static field before being forwarded; callback may be null, and
	 * then only the cache is filled.
	 */
	public final void listPromotionBanners(final ApiCallback<List<AppBanner>> callback) {
		getPromotionBanner(new ApiCallbackAdapter<List<AppBanner>>() {
			@Override
			public void onSuccess(List<AppBanner> response) {
				promotionBannerList = response;
				if (callback != null) {
					callback.onSuccess(promotionBannerList); // 프로퍼티에 보관함
				}
			}

			@Override
			public void onError(Throwable t) {
				if (callback != null) {
					callback.onError(t);
				}
			}
		});
	}

	public final void listBanners(ApiCallback<List<AppBanner>> callback) {
		executeCallbackRequest(callback, RequestFactoryPortal.LIST_GAME_BANNER);
	}

	/**
	 * callback must be non-null; onPrepare and onAlreadyRunning are swallowed so only success and
	 * error reach it.
	 */
	public final void getPromotionBanner(final ApiCallback<List<AppBanner>> callback) {
		executeCallbackRequest(new ApiCallback<List<AppBanner>>() {
			@Override
			public void onError(Throwable t) {
				callback.onError(t);
			}

			@Override
			public void onSuccess(List<AppBanner> result) {
				callback.onSuccess(result);
			}

			@Override
			public void onPrepare() {
			}

			@Override
			public void onAlreadyRunning() {
			}
		}, RequestFactory.BANNER_INFO, Util.newMap("app_id", getConfig().appId));
	}

	public final boolean unregisterDevice(final ApiCallback<Boolean> callback) {
		PPConfig.ApiServer srv = getInstance().getConfig().targetServer;
		// Works only against the QA server; any other target returns false with no request.
		if (srv != PPConfig.ApiServer.QA) {
			return false;
		}

		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... args) {
				try {
					// A plain HTTP form POST with the udid, sent outside RequestProcessor.
					String uri = "http://" + RequestProcessor.ApiHost.getHostByApiServer(getInstance().getConfig().targetServer).host + "/test/reset";
					HttpPost req = new HttpPost(uri);
					List<NameValuePair> formParams = new ArrayList<NameValuePair>();
					formParams.add(new BasicNameValuePair("udid", udidManager.udid));
					req.setEntity(new UrlEncodedFormEntity(formParams, "utf-8"));

					// Any response, whatever its status, counts as success: all preferences
					// including the saved token and uuid are cleared and the uuid file deleted.
					// The callback runs on the background thread.
					Client.getClient().execute(req, new ResponseHandler<String>() {
						@Override
						public String handleResponse(HttpResponse response) {
							SharedPreferences.Editor ed = getSharedPref().edit();
							ed.clear();
							ed.commit();
							ctx.deleteFile("brareno.uuid");
							Log.w("pplus", "succeeded unregister device");
							callback.onSuccess(true);
							return null;
						}
					});
				} catch (Exception e) {
					Log.w("pplus", "failed unregister device", e);
					callback.onError(e);
				}
				return null;
			}
		}.execute((Object) null);
		return true;
	}

	public final void getFrndReqList(ApiCallback<PagingList<FriendRequest>> callback, PagingParam pagingParam) {
		executeCallbackRequest(callback, RequestFactory.FRND_REQUEST_LIST, pagingParam.toMap());
	}

	public final void friendRequestDetail(ApiCallback<FriendRequestResult> callback, long friendId) {
		executeCallbackRequest(callback, RequestFactory.FRND_REQUEST_DETAIL, Util.newMap("member_id", friendId));
	}

	public final void acceptFriendRequest(ApiCallback<Boolean> callback, long friendId) {
		new ApiAsyncTask<Map<String, Object>, Boolean>(callback) {
			@Override
			protected Boolean request(Map<String, Object> data) throws PPException {
				return reqProcessor.exec(RequestFactory.FRND_REQUEST_ACCEPT, data);
			}
		}.execute(Util.newMap("member_id", friendId));
	}

	public final void denyFriendRequest(ApiCallback<Boolean> callback, long friendId) {
		new ApiAsyncTask<Map<String, Object>, Boolean>(callback) {
			@Override
			protected Boolean request(Map<String, Object> data) throws PPException {
				return reqProcessor.exec(RequestFactory.FRND_REQUEST_DENY, data);
			}
		}.execute(Util.newMap("member_id", friendId));
	}

	public final void deleteFriend(ApiCallback<Boolean> callback, long friendId) {
		executeCallbackRequest(callback, RequestFactory.FRND_DELETE, Util.newMap("frnd_id", friendId));
	}

	public final void getApps(ApiCallback<PagingList<App>> callback, PagingParam pagingParam) {
		executeCallbackRequest(callback, RequestFactory.APPS, pagingParam.toMap());
	}

	public final void getNotice(ApiCallback<Notice> callback, String noticeId) {
		executeCallbackRequest(callback, RequestFactory.GET_NOTICE, Util.newMap("app_id", config.appId, "notice_id", noticeId));
	}

	/**
	 * gameAuthData is parsed only to test that it is a non-empty JSON object; "{}" is omitted and
	 * malformed text throws JSONException before any request is sent.
	 */
	public final void registerProductOfGooglePlayMarket(String signedData, String signature, final String gameAuthData, ApiCallback<List<GoogleIAPResult>> callback) throws JSONException {
		Map<String, Object> params = Util.newMap("signedData", signedData, "signature", signature);
		if (gameAuthData != null && new JSONObject(gameAuthData).length() > 0) {
			params.put("gameAuths", gameAuthData);
		}
		executeCallbackRequest(callback, RequestFactory.GOOG_IAP_VERIFY_PURCHASE, params);
	}

	/**
	 * A null callback returns false and sends nothing.
	 */
	public final boolean getGoogleIAPRequestInfo(String storeId, String tid, ApiCallback<GoogleIAPRequest> callback) {
		boolean result = false;
		if (callback != null) {
			Map<String, Object> params = Util.newMap("storeId", storeId, "tid", tid);
			executeCallbackRequest(callback, RequestFactory.GOOG_IAP_GENERATE_PAYLOAD, params);
			result = true;
		}
		return result;
	}

	public final boolean listInventoryItems(ApiCallback<Map<String, List<PurchaseResultLog>>> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		executeCallbackRequest(callback, RequestFactory.LIST_INVENTORY_ITEMS, Util.newMap("app_id", getConfig().appId));
		return true;
	}

	public final boolean listInventoryItemsByType(ProductLifeType paytype, ApiCallback<List<PurchaseResultLog>> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		executeCallbackRequest(callback, RequestFactory.LIST_INVENTORY_ITEMS_BY_PAYTYPE, Util.newMap("app_id", getConfig().appId, "product_pay_type", paytype));
		return true;
	}

	public final boolean getPayInfoChangeFingerprint(ApiCallback<HashMap<String, String>> callback, String cardNo) {
		boolean result = false;
		if (isLoggedIn()) {
			// The cardNo argument is sent under the tid key with the language code.
			executeCallbackRequest(callback, RequestFactory.INAPP_CHANGE_PAYINFO_GENERATE_FINGERPRINT, Util.newMap("lang", Util.getLocaleCode().getLangCd(), "tid", cardNo));
			result = true;
		}
		return result;
	}

	/**
	 * Sends three GET items in one composite request: payment info, app info and the product. On
	 * success loginMember is replaced by the member from the payment info, clone reset, and the
	 * member removed from the result before the caller gets it.
	 */
	public final boolean checkFirstPayment(final ApiCallback<PaymentRequestInfo> callback, long productId, boolean isAppProduct) {
		boolean result = false;
		if (isLoggedIn()) {
			CompositeUrlRequest cmp = new CompositeUrlRequest(HttpMethod.GET);
			cmp.addReqItem(new CompositeReqItem("pay_check", RequestFactory.INAPP_MEMBER_PAYINFO, Util.newMap("pay_type", config.optionalConfig.pg.name(), "currency", config.targetCountry.currency)));
			long appId = getConfig().appId;
			cmp.addReqItem(new CompositeReqItem("app", RequestFactory.APP_INFO, Util.newMap("app_id", appId)));
			cmp.addReqItem(new CompositeReqItem("product", isAppProduct ? RequestFactory.GET_PRODUCT : RequestFactory.VA_PRODUCT_GET, Util.newMap("app_id", appId, "product_id", productId)));
			executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
				@Override
				public void onPrepare() {
					callback.onPrepare();
				}

				@Override
				public void onSuccess(Map<String, CompositeRespItem> response) {
					PaymentRequestInfo requestInfo = (PaymentRequestInfo) response.get("pay_check").getResultObject();
					// The member is swapped without notifying statusListener, unlike the other
					// places that change loginMember.
					PPCore.this.loginMember = requestInfo.getMember();
					clone = null;
					requestInfo.setMember(null);
					requestInfo.setAppName(((App) response.get("app").getResultObject()).getAppTitle());
					requestInfo.setProduct((ProductBase) response.get("product").getResultObject());
					callback.onSuccess(requestInfo);
				}

				@Override
				public void onError(Throwable t) {
					callback.onError(t);
				}
			}, cmp, null);

			result = true;
		}
		return result;
	}

	/**
	 * Same flow as checkFirstPayment with a fourth fingerprint item; onPrepare is not forwarded
	 * here, and product_type "app" selects the app product lookup.
	 */
	public final boolean checkFirstPaymentWithFingerprint(final ApiCallback<PaymentRequestInfo> callback, long product_id, String product_type, String fingerPrint) {
		boolean result = false;
		if (isLoggedIn()) {
			CompositeUrlRequest cmp = new CompositeUrlRequest(HttpMethod.GET);
			cmp.addReqItem(new CompositeReqItem("pay_check", RequestFactory.INAPP_MEMBER_PAYINFO, Util.newMap("pay_type", config.optionalConfig.pg.name(), "currency", config.targetCountry.currency)));
			cmp.addReqItem(new CompositeReqItem("fingerprint", RequestFactory.INAPP_PURCHASE_GENERATE_FINGERPRINT, Util.newMap("product_id", product_id, "product_type", product_type,
					"pay_type", "CARD", "lang", Util.getLocaleCode().getLangCd(), "tid", fingerPrint)));
			cmp.addReqItem(new CompositeReqItem("app", RequestFactory.APP_INFO, Util.newMap("app_id", getConfig().appId)));
			cmp.addReqItem(new CompositeReqItem("product", product_type.equals("app") ? RequestFactory.GET_PRODUCT : RequestFactory.VA_PRODUCT_GET, Util.newMap("app_id", config.appId,
					"product_id", product_id)));
			executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
				@Override
				public void onSuccess(Map<String, CompositeRespItem> response) {
					PaymentRequestInfo requestInfo = (PaymentRequestInfo) response.get("pay_check").getResultObject();
					PPCore.this.loginMember = requestInfo.getMember();
					clone = null;
					requestInfo.setMember(null);
					requestInfo.setPaymentRequestFingerprint((HashMap<String, String>) response.get("fingerprint").getResultObject());
					requestInfo.setAppName(((App) response.get("app").getResultObject()).getAppTitle());
					requestInfo.setProduct((ProductBase) response.get("product").getResultObject());
					callback.onSuccess(requestInfo);
				}

				@Override
				public void onError(Throwable t) {
					callback.onError(t);
				}
			}, cmp, null);

			result = true;
		}
		return result;
	}

	public final void checkPassword(ApiCallback<Boolean> callback, String passwd) {
		executeCallbackRequest(callback, RequestFactory.MEMBER_CHECK_PASSWD, Util.newMap("passwd", passwd));
	}

	/**
	 * Requires both a login and a connected service; otherwise returns false without a request.
	 */
	public final boolean writeOnSns(ApiCallback<Boolean> callback, SnsService sns, String content) {
		if (isLoggedIn() && isSnsConnected(sns)) {
			executeCallbackRequest(callback, RequestFactory.PUBLISH_ON_SNS, Util.newMap("sns_cd", sns.name(), "content", content));
		} else {
			return false;
		}
		return true;
	}

	public final void payFinalize(ApiCallback<Boolean> callback, String tid) {
		Map<String, Object> map = Util.newMap("tid", tid);
		executeCallbackRequest(callback, RequestFactory.PAY_FINALIZE, map);
	}

	public final boolean mopCheckOut(long productId, String productType, String tid, String trxId, String isSecondService, String gameAuth, ApiCallback<Boolean> callback) {
		if (!isLoggedIn()) {
			return false;
		}
		executeCallbackRequest(
				callback,
				RequestFactory.MOP_CHECKOUT,
				Util.newMap("app_id", getConfig().appId, "product_type", productType, "product_id", productId, "tid", tid, "trxId", trxId, "is_second_service", isSecondService, "gameAuth",
						gameAuth));
		return true;
	}

	/**
	 * Requires snsConnStatusData to be non-null, which only a login whose result had SNS infos
	 * ensures. It replaces the stored token pair but does not touch snsConnStatus.
	 */
	public final void setSnsConnectionInfo(SnsService sns, String accessToken, String accessSecret) {

		if (snsConnStatusData.containsKey(sns.name())) {
			snsConnStatusData.remove(sns.name());
		}

		SnsRegInfo snsInfo = new SnsRegInfo();

		snsInfo.setAccessToken(accessToken);
		snsInfo.setAccessTokenSecret(accessSecret);

		snsConnStatusData.put(sns.name(), snsInfo);
	}

	/**
	 * Index 0 holds the access token and index 1 the secret, filled for TWT only; other services
	 * get two nulls, and FB or TWT need an entry in snsConnStatusData.
	 */
	public final String[] getSnsConnectionToken(SnsService sns) {

		String[] token = new String[2];

		if (sns == SnsService.FB) {
			token[0] = ((snsConnStatusData.get(sns.name())).getAccessToken()).toString();
		} else if (sns == SnsService.TWT) {
			token[0] = ((snsConnStatusData.get(sns.name())).getAccessToken()).toString();
			token[1] = ((snsConnStatusData.get(sns.name())).getAccessTokenSecret()).toString();
		}

		return token;

	}

	public final String getAccessToken() {
		return this.accessToken;
	}

	/**
	 * gameAuth is added only when non-null; the product type is sent as its productPayType value.
	 */
	public final void getTenpayToken(ApiCallbackAdapter<String> callback, ProductBase.ProductType productType, long productId, String tid, String gameAuth) {
		Map<String, Object> params = Util.newMap("product_type", productType.productPayType, "product_id", productId, "tid", tid);
		if (gameAuth != null) {
			params.put("gameAuth", gameAuth);
		}
		executeCallbackRequest(callback, RequestFactory.TENPAY_GET_TOKEN, params);
	}

	/**
	 * Card amount, number and password are forwarded to the payment endpoint as given.
	 */
	public final void requestPurchaseYeepay(ApiCallback<String> callback, ProductBase.ProductType productType, long productId, String tid, String gameAuth, String p7CardAt, String p8CardNo,
			String p9CardPwd, String pdFrpId) {
		Map<String, Object> params = Util.newMap("productType", productType.productPayType, "productId", productId, "tid", tid, "pa7_cardAmt", p7CardAt, "pa8_cardNo", p8CardNo,
				"pa9_cardPwd", p9CardPwd, "pd_FrpId", pdFrpId);
		if (gameAuth != null) {
			params.put("gameAuth", gameAuth);
		}
		executeCallbackRequest(callback, RequestFactory.YEEPAY_REQUEST_PAYMENT, params);
	}

	public final void requestVerifyYeepay(ApiCallback<YeePayResult> callback, ProductBase.ProductType productType, String p2Order) {
		Map<String, Object> params = Util.newMap("productType", productType.productPayType, "payId", p2Order);
		executeCallbackRequest(callback, RequestFactory.YEEPAY_VERIFY, params);
	}

	enum DumpMode {
		SCORE, ACHV
	}

	/**
	 * Clears the whole queue on success or on an ApiFailException; any other error, such as a
	 * network failure, keeps the rows for the next login.
	 */
	class DumpCallback extends ApiCallbackAdapter<Object> {
		private DumpMode mode;

		public DumpCallback(DumpMode mode) {
			this.mode = mode;
		}

		void deleteAll() {
			// 디바이스에 보관 중이던 스코어 또는 업적 정보를 비운다.
			if (mode == DumpMode.SCORE) {
				dbService.clearScores();
			} else {
				dbService.clearAchievements();
			}
		}

		@Override
		public void onSuccess(Object result) {
			deleteAll();
		}

		@Override
		public void onError(Throwable throwable) {
			throwable.printStackTrace();
			if (throwable instanceof ApiFailException) {
				deleteAll();
			}
		}
	}

	/* 로그인 콜백의 동작 */
	abstract class LoginCallback<T> extends WrappedApiCallback<T, LoginResult> {
		public LoginCallback(ApiCallback<T> callback) {
			super(callback);
		}

		public abstract T getResult(LoginResult response);

		/**
		 * Order matters: the token is saved in memory and preferences, the adult flag set and
		 * loginMember replaced before the queued dumps start and before the caller's onSuccess, so
		 * those see the new login. SNS status is updated after the caller's onSuccess, so inside
		 * it isSnsConnected still shows the previous state.
		 */
		@Override
		public void onSuccess(LoginResult response) {
			if (isLoggable(LogLevel.INFO)) {
				Log.i("pplus", "login succes");
			}

			accessToken = response.getAccessToken();
			setPref(KEY_ACCESSTOKEN, accessToken);

			requireAdultAuth.set(response.isRequireAdultAuth());

			// Extra infos from the response are copied onto the member before it is stored.
			response.getMember().setExtraInfos(response.getExtraInfos());

			loginMember = response.getMember();
			clone = null;

			submitScoreDump();
			submitAchievementDump();

			getOrignial().onSuccess(getResult(response));
			checkSnsConnection(response);

			// The listener gets a fresh clone made after clone was reset above.
			statusListener.onMemberInfoChanged(getLoginMember());
		}
	}

	/**
	 * Login callback whose result for the caller is just the member.
	 */
	final class MemberLoginCallback extends LoginCallback<Member> {
		public MemberLoginCallback(ApiCallback<Member> callback) {
			super(callback);
		}

		@Override
		public final Member getResult(LoginResult response) {
			return response.getMember();
		}
	}

	final class AutologinCallbackAdapter extends ApiCallbackAdapter<Member> {
		AutologinCallback callback;

		public AutologinCallbackAdapter(AutologinCallback callback) {
			this.callback = callback;
		}

		/**
		 * requireAdultAuth was set by LoginCallback before this runs, so it reflects the current
		 * response.
		 */
		@Override
		public final void onSuccess(Member member) {
			if (isRequireAdultAuth()) {
				callback.onAdultAuthRequired(member);
			} else {
				intentionalLogout.set(false);
				callback.onLoginSuccess(member);
			}
		}

		@Override
		public final void onError(Throwable t) {
			// Two result codes get dedicated callbacks using email, nickname and profile_img_url
			// from the error params; every other failure, API or not, goes to onFail.
			if (t instanceof ApiFailException) {
				ApiFailException failure = (ApiFailException) t;
				ErrorCode resultCode = failure.resultCode;
				Map<String, String> errorParams = failure.errorParams;
				switch (resultCode) {
					case API_ERR_AUTH_NEED_PASSWORD:
						callback.onPasswdNeeded(errorParams.get("email"), errorParams.get("nickname"), errorParams.get("profile_img_url"));
						break;
					case API_ERR_AUTH_REGISTER_REQUIRE:
						callback.onMemberMergeNeeded(errorParams.get("email"), errorParams.get("nickname"), errorParams.get("profile_img_url"));
						break;
					default:
						callback.onFail(t);
						break;
				}
			} else {
				callback.onFail(t);
			}
		}
	}

	/**
	 * Derives the device identifiers: a uuid from UuidGenerator, a SHA-1 based udid and a hardware
	 * id.
	 */
	final class UdidManager {
		private static final String SALT = "BrareNo!";
		private String uuid = null;
		private String udid = null;
		private String hardwareId = null;

		public UdidManager() {
			// uuid has no value yet when the constructor runs, so a uuid is fetched and saved to
			// preferences on every construction.
			if (uuid == null) {
				uuid = UuidGenerator.getUuid(ctx);
				setPref(UUID_PREF_KEY, uuid);
			}

			// The udid depends on the uuid above, so this step must follow it.
			udid = computeUdid();

			hardwareId = computeHardwareId();

			// Reads back the value just written; uuid is changed after the udid is already
			// computed.
			String pref = getPref(UUID_PREF_KEY);
			if (pref != null) {
				uuid = pref;
			}
		}

		/**
		 * Returns the MD5 as 32 lowercase hex digits, or null when MD5 is unavailable.
		 */
		private String md5Hex(String str) {
			String hex = null;
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] digest = md.digest(str.getBytes());
				hex = new BigInteger(1, digest).toString(16);
				// BigInteger drops leading zeros, so a digest whose first byte is 0x0a yields only
				// 31 digits and gets one "0" prepended.
				while (hex.length() < 32) {
					hex = "0" + hex;
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return hex;
		}

		/**
		 * Any Throwable, such as a missing permission, yields "DEFAULT"; the result can still be
		 * null when the manager returns none.
		 */
		private String getTelephonyDeviceId() {
			String deviceId = null;
			try {
				TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = manager.getDeviceId();
			} catch (Throwable t) {
				Log.w("pplus", "failed to get telephony device id", t);
				deviceId = "DEFAULT";
			}

			return deviceId;
		}

		private String getUdid() {
			return udid;
		}

		/**
		 * Hashes uuid, a fixed text, the telephony id and SALT with SHA-1 and returns 40 lowercase
		 * hex characters, or null if anything throws.
		 */
		private String computeUdid() {
			String udid = null;
			try {
				String android_id = "android_id";
				String telId = getTelephonyDeviceId();

				MessageDigest md = MessageDigest.getInstance("SHA1");
				String str = uuid + android_id + telId + SALT;
				byte[] digest = md.digest(str.getBytes());
				final char[] HEX_LOOKUP = "0123456789abcdef".toCharArray();
				int len = digest.length;
				// Two hex characters per digest byte, so 20 bytes need a capacity of 40.
				StringBuilder hexStr = new StringBuilder(len << 1);
				for (int i = 0; i < len; i++) {
					// High nibble then low nibble: a byte of 0x3C becomes "3c".
					hexStr.append(HEX_LOOKUP[(digest[i] & 0xF0) >> 4]);
					hexStr.append(HEX_LOOKUP[digest[i] & 0x0F]);
				}
				udid = hexStr.toString();
			} catch (Exception e) {
				Log.w("pplus", e);
			}

			return udid;
		}

		/**
		 * Prefers the telephony id; since a failed lookup yields "DEFAULT", the Wi-Fi fallback
		 * runs only when the lookup returned null.
		 */
		private String computeHardwareId() {
			String result = null;

			try {
				result = getTelephonyDeviceId();

				if (result == null) {
					// no telephony id: derive one from the model and the wifi mac address
					result = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

					if (result != null) {
						// The uppercased model is prefixed to the MAC address before hashing, so
						// the id is a 32-digit MD5 hex string.
						result = md5Hex(Build.MODEL.toUpperCase() + result);
					}
				}
			} catch (Exception e) {
				// Any failure in either lookup leaves the hardware id null.
				result = null;
			}

			return result;
		}

	}
}
