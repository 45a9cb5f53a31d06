/*
 * Builds a fixed catalogue of request descriptors for a JSON web API, one static field per
 * endpoint. Each descriptor fixes the URL scheme, the HTTP method, a path template, the reflective
 * type of the JSON reply, and the kind of authentication to attach. Every field but
 * TWT_ACCESS_TOKEN is produced by newBasicURLRequest, which unwraps a Gson TypeToken into a Type
 * and passes it with the other four values to the BasicJsonUrlRequest constructor. The fields are
 * created once, in declaration order, when the class is first initialized. Nothing here sends a
 * request or fills the braced path segments.
 */
package com.brareno.core.internal.request;

import static com.brareno.core.internal.request.HttpMethod.GET;
import static com.brareno.core.internal.request.HttpMethod.POST;
import static com.brareno.core.internal.request.RequestScheme.HTTP;
import static com.brareno.core.internal.request.RequestScheme.HTTPS;
import static com.brareno.core.internal.request.dto.ApiAuthType.APP_AUTH;
import static com.brareno.core.internal.request.dto.ApiAuthType.NO_AUTH;
import static com.brareno.core.internal.request.dto.ApiAuthType.TOKEN_AUTH;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.Banner;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.model.ProductModel;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.model.YeePayResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.Payment;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.Storage;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so each descriptor is one object shared by all code that reads the
 * field. The field's type argument is the payload inside JsonResult. For example, AUTO_LOGIN is a
 * BasicJsonUrlRequest<LoginResult> because its token is TypeToken<JsonResult<LoginResult>>.
 */
public class RequestFactory {

	// Shared result token; must be initialized before the requests that use it
	static TypeToken<JsonResult<Boolean>> booleanToken = new TypeToken<JsonResult<Boolean>>() {};
	
	// Account APIs
	public static final BasicJsonUrlRequest<LoginResult> AUTO_LOGIN = newBasicURLRequest(
			HTTPS, POST, "/accounts/auto_login", new TypeToken<JsonResult<LoginResult>>() {}, APP_AUTH);
	
	/**
	 * Matches AUTO_LOGIN in scheme, method, reply type and APP_AUTH, and differs only in path. The
	 * account calls from AUTO_LOGIN through REGISTER all use APP_AUTH rather than a member token.
	 */
	public static final BasicJsonUrlRequest<LoginResult> LOGIN = newBasicURLRequest(
			HTTPS, POST, "/accounts/login", new TypeToken<JsonResult<LoginResult>>() {}, APP_AUTH);
	
	public static final BasicJsonUrlRequest<LoginResult> ACCT_MERGE = newBasicURLRequest(
			HTTPS, POST, "/accounts/merge", new TypeToken<JsonResult<LoginResult>>() {}, APP_AUTH);
	
	/**
	 * EXTERN_LOGIN and EXTERN_MERGE mirror LOGIN and ACCT_MERGE under an "extern_" path prefix,
	 * with the same LoginResult reply and APP_AUTH.
	 */
	public static final BasicJsonUrlRequest<LoginResult> EXTERN_LOGIN = newBasicURLRequest(
			HTTPS, POST, "/accounts/extern_login", new TypeToken<JsonResult<LoginResult>>() {}, APP_AUTH);
	
	public static final BasicJsonUrlRequest<LoginResult> EXTERN_MERGE = newBasicURLRequest(
			HTTPS, POST, "/accounts/extern_merge", new TypeToken<JsonResult<LoginResult>>() {}, APP_AUTH);
	
	public static final BasicJsonUrlRequest<LoginResult> REGISTER = newBasicURLRequest(
			HTTPS, POST, "/accounts/register", new TypeToken<JsonResult<LoginResult>>() {}, APP_AUTH);
	
	/**
	 * Replies with a LoginResult like the login calls above, but is sent with TOKEN_AUTH, making
	 * it the only account call in this group that needs member token auth.
	 */
	public static final BasicJsonUrlRequest<LoginResult> ADULT_AUTH = newBasicURLRequest(
			HTTPS, POST, "/accounts/adult_auth", new TypeToken<JsonResult<LoginResult>>() {}, TOKEN_AUTH);
	
	// Friend APIs
	public static final BasicJsonUrlRequest<PagingList<Friend>> MEMBER_APP_FRNDS = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}/friends", new TypeToken<JsonResult<PagingList<Friend>>>() {}, TOKEN_AUTH);

	// Application APIs
	public static final BasicJsonUrlRequest<App> APP_INFO = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}", new TypeToken<JsonResult<App>>() {}, TOKEN_AUTH);

	/**
	 * Shares the "/apps/{app_id}/notices" path with GET_NOTICE. The list comes back wrapped in
	 * PagingList, while GET_NOTICE adds a {notice_id} segment and returns a bare Notice.
	 */
	public static final BasicJsonUrlRequest<PagingList<Notice>> APP_NOTICES = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}/notices", new TypeToken<JsonResult<PagingList<Notice>>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Notice> GET_NOTICE = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}/notices/{notice_id}", new TypeToken<JsonResult<Notice>>() {}, TOKEN_AUTH);

	/**
	 * MEMBER_INFO and MEMBER_APPS share the "/members/{member_id}" prefix. The first returns one
	 * MemberInfo and the second a paged list of App for that member.
	 */
	public static final BasicJsonUrlRequest<MemberInfo> MEMBER_INFO = newBasicURLRequest(
			HTTPS, GET, "/members/{member_id}", new TypeToken<JsonResult<MemberInfo>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<PagingList<App>> MEMBER_APPS = newBasicURLRequest(
			HTTPS, GET, "/members/{member_id}/apps", new TypeToken<JsonResult<PagingList<App>>>() {}, TOKEN_AUTH);

	/**
	 * First field to reuse booleanToken. Static initializers run top to bottom, so this works only
	 * because booleanToken is assigned above; moved below, it would still be null here. getType()
	 * on the token yields JsonResult<Boolean>, so T is inferred as Boolean.
	 */
	public static final BasicJsonUrlRequest<Boolean> MEMBER_CHECK_PASSWD = newBasicURLRequest(
			HTTPS, POST, "/accounts/passwd/check", RequestFactory.booleanToken, TOKEN_AUTH);

	// Leader Board APIs
	public static final BasicJsonUrlRequest<List<LeaderboardMenu>> APP_LB_LIST = newBasicURLRequest(
			HTTP, GET, "/apps/{app_id}/lbmenus/{menu_id}", new TypeToken<JsonResult<List<LeaderboardMenu>>>() {}, APP_AUTH);

	// Achievement APIs
	public static final BasicJsonUrlRequest<List<Achievement>> APP_ACHV_LIST_LOGIN = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}/achievements", new TypeToken<JsonResult<List<Achievement>>>() {}, TOKEN_AUTH);

	/**
	 * Same GET path as APP_ACHV_LIST_LOGIN, but over HTTP with APP_AUTH instead of HTTPS with
	 * TOKEN_AUTH. The LOGIN and NON_LOGIN pair differ only in scheme and auth type, and both reply
	 * with List<Achievement>.
	 */
	public static final BasicJsonUrlRequest<List<Achievement>> APP_ACHV_LIST_NON_LOGIN = newBasicURLRequest(
			HTTP, GET, "/apps/{app_id}/achievements", new TypeToken<JsonResult<List<Achievement>>>() {}, APP_AUTH);

	/**
	 * The path carries four braced segments, {app_id}, {board_srl}, {event_srl} and {period_srl}.
	 * All four are left as literal text in the template.
	 */
	public static final BasicJsonUrlRequest<Scores> APP_LB_GLOBAL_LOGIN = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/global", new TypeToken<JsonResult<Scores>>() {}, TOKEN_AUTH);

	/**
	 * Counterpart of APP_LB_GLOBAL_LOGIN with the same path and Scores reply, but HTTP with
	 * APP_AUTH rather than HTTPS with TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<Scores> APP_LB_GLOBAL_NON_LOGIN = newBasicURLRequest(
			HTTP, GET, "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/global", new TypeToken<JsonResult<Scores>>() {}, APP_AUTH);

	/**
	 * The friends leaderboard has no NON_LOGIN twin; it is built only with HTTPS and TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<Scores> APP_LB_FRIEND = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/friends", new TypeToken<JsonResult<Scores>>() {}, TOKEN_AUTH);

	/**
	 * The "_me" paths return List<Ranker> rather than Scores, so the two descriptors below need
	 * their own token type.
	 */
	public static final BasicJsonUrlRequest<List<Ranker>> APP_LB_FORME_GLOBAL_LOGIN = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/global_me", new TypeToken<JsonResult<List<Ranker>>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<Ranker>> APP_LB_FORME_FRIEND = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/friends_me", new TypeToken<JsonResult<List<Ranker>>>() {}, TOKEN_AUTH);

	// Friend APIs
	public static final BasicJsonUrlRequest<PagingList<Friend>> FRNDS = newBasicURLRequest(
			HTTPS, GET, "/friends", new TypeToken<JsonResult<PagingList<Friend>>>() {}, TOKEN_AUTH);

	// Sns APIs
	public static final BasicJsonUrlRequest<Boolean> REGISTER_SNS_TOKEN = newBasicURLRequest(
			HTTPS, POST, "/externs/{sns_cd}/register", RequestFactory.booleanToken, TOKEN_AUTH);

	/**
	 * The three "/externs/{sns_cd}/..." calls here differ only in the last path word. All three
	 * are HTTPS POSTs with TOKEN_AUTH and a Boolean reply through booleanToken.
	 */
	public static final BasicJsonUrlRequest<Boolean> PUBLISH_ON_SNS = newBasicURLRequest(
			HTTPS, POST, "/externs/{sns_cd}/publish", RequestFactory.booleanToken, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> UNREGISTER_SNS_TOKEN = newBasicURLRequest(
			HTTPS, POST, "/externs/{sns_cd}/unregister", RequestFactory.booleanToken, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> UPDATE_FEELING = newBasicURLRequest(
			HTTPS, POST, "/accounts/feeling/update", RequestFactory.booleanToken, TOKEN_AUTH);

	/**
	 * UPDATE_FEELING and UPDATE_FRIEND_ACCEPT follow the "/accounts/<field>/update" pattern and
	 * reply with Boolean through booleanToken.
	 */
	public static final BasicJsonUrlRequest<Boolean> UPDATE_FRIEND_ACCEPT = newBasicURLRequest(
			HTTPS, POST, "/accounts/friend_accept/update", RequestFactory.booleanToken, TOKEN_AUTH);

	// For account management
	public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_NICK_CHECK_DUP = newBasicURLRequest(
			HTTP, GET, "/accounts/nickname/check", new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {}, NO_AUTH);

	/**
	 * The nickname and email duplicate checks are the account calls sent as plain HTTP GET with
	 * NO_AUTH. Both decode into MemberAttirbuteDupCheckResult.
	 */
	public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_EMAIL_CHECK_DUP = newBasicURLRequest(
			HTTP, GET, "/accounts/email/check", new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {}, NO_AUTH);

	/**
	 * Builds its own TypeToken<JsonResult<Boolean>> instead of reusing booleanToken. getType() on
	 * either token gives an equal parameterized type, so the resulting descriptor is typed the
	 * same way.
	 */
	public static final BasicJsonUrlRequest<Boolean> ACCT_NICK_UPDATE = newBasicURLRequest(
			HTTPS, POST, "/accounts/nickname/update", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> ACCT_EMAIL_UPDATE = newBasicURLRequest(
			HTTPS, POST, "/accounts/email/update", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> ACCT_PASSWD_UPDATE = newBasicURLRequest(
			HTTPS, POST, "/accounts/passwd/update", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);

	/**
	 * The password reset goes to "/accounts/passwd/find" with APP_AUTH. The three update calls
	 * above it use TOKEN_AUTH.
	 */
	public static final BasicJsonUrlRequest<Boolean> ACCT_PASSWD_RESET = newBasicURLRequest(
			HTTPS, POST, "/accounts/passwd/find", new TypeToken<JsonResult<Boolean>>() {}, APP_AUTH);

	/**
	 * MISC_LIST_COUNTY lists areas at "/miscs/areas". MISC_LIST_DISTRICT below appends
	 * {district_srl} to the same path; both return List<District> over HTTP with NO_AUTH.
	 */
	public static final BasicJsonUrlRequest<List<District>> MISC_LIST_COUNTY = newBasicURLRequest(
			HTTP, GET, "/miscs/areas", new TypeToken<JsonResult<List<District>>>() {}, NO_AUTH);

	public static final BasicJsonUrlRequest<List<District>> MISC_LIST_DISTRICT = newBasicURLRequest(
			HTTP, GET, "/miscs/areas/{district_srl}", new TypeToken<JsonResult<List<District>>>() {}, NO_AUTH);

	/**
	 * The reply decodes into a Map from String keys to SnsRegInfo values rather than a list.
	 */
	public static final BasicJsonUrlRequest<Map<String, SnsRegInfo>> EXTERN_SNS_INFO = newBasicURLRequest(
			HTTPS, GET, "/externs", new TypeToken<JsonResult<Map<String, SnsRegInfo>>>() {}, TOKEN_AUTH);

	/**
	 * Combines an app and a member in one path, {app_id} then {member_id}, and returns a
	 * FriendCompare.
	 */
	public static final BasicJsonUrlRequest<FriendCompare> APP_COMPARE_FRND = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}/friends/{member_id}", new TypeToken<JsonResult<FriendCompare>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<FriendInfo> FRND_INFO = newBasicURLRequest(
			HTTPS, GET, "/friends/{frnd_id}", new TypeToken<JsonResult<FriendInfo>>() {}, TOKEN_AUTH);

	/**
	 * Uses the "/friends/{frnd_id}" prefix of FRND_INFO and appends "frnd_list", returning that
	 * friend's friends as a PagingList<Friend>.
	 */
	public static final BasicJsonUrlRequest<PagingList<Friend>> FRND_FRNDS = newBasicURLRequest(
			HTTPS, GET, "/friends/{frnd_id}/frnd_list", new TypeToken<JsonResult<PagingList<Friend>>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FRND_SEND_REQUEST = newBasicURLRequest(
			HTTPS, POST, "/frnd_reqs/send/{member_id}", RequestFactory.booleanToken, TOKEN_AUTH);

	/**
	 * Same path as FRND_SEND_REQUEST plus "/detail". It returns a FriendRequestResult instead of a
	 * Boolean, so it needs its own token.
	 */
	public static final BasicJsonUrlRequest<FriendRequestResult> FRND_REQUEST_DETAIL = newBasicURLRequest(
			HTTPS, POST, "/frnd_reqs/send/{member_id}/detail", new TypeToken<JsonResult<FriendRequestResult>>() {}, TOKEN_AUTH);

	/**
	 * FIND_MEMBER_PP is a GET on "/members" with no braced segment and returns
	 * PagingList<MemberInfo>.
	 */
	public static final BasicJsonUrlRequest<PagingList<MemberInfo>> FIND_MEMBER_PP = newBasicURLRequest(
			HTTPS, GET, "/members", new TypeToken<JsonResult<PagingList<MemberInfo>>>() {}, TOKEN_AUTH);

	/**
	 * Shares scheme, method, path and auth with EXTERN_RECOMM_PP_FRIENDS further down. The two
	 * differ only in the element type of the PagingList, MemberInfo here and BasicMember there.
	 */
	public static final BasicJsonUrlRequest<PagingList<MemberInfo>> EXTERN_PP_USERS = newBasicURLRequest(
			HTTPS, GET, "/externs/{sns_cd}/pp_friends", new TypeToken<JsonResult<PagingList<MemberInfo>>>() {}, TOKEN_AUTH);

	/**
	 * Path ends in "/friends" rather than "/pp_friends", and the elements are SnsRegInfo rather
	 * than MemberInfo.
	 */
	public static final BasicJsonUrlRequest<PagingList<SnsRegInfo>> EXTERN_NON_PP_USERS = newBasicURLRequest(
			HTTPS, GET, "/externs/{sns_cd}/friends", new TypeToken<JsonResult<PagingList<SnsRegInfo>>>() {}, TOKEN_AUTH);

	/**
	 * Carries two braced segments, {sns_cd} and {sns_user_srl}, and replies with Boolean through
	 * booleanToken.
	 */
	public static final BasicJsonUrlRequest<Boolean> EXTERN_INVITE_SNS_FRND = newBasicURLRequest(
			HTTPS, POST, "/externs/{sns_cd}/friends/{sns_user_srl}/invite", RequestFactory.booleanToken, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FRND_DELETE = newBasicURLRequest(
			HTTPS, POST, "/friends/{frnd_id}/delete", RequestFactory.booleanToken, TOKEN_AUTH);

	/**
	 * Received friend requests come back paged under "/frnd_reqs/recv". The deny and accept calls
	 * below add {member_id} and an action word, and reply with Boolean.
	 */
	public static final BasicJsonUrlRequest<PagingList<FriendRequest>> FRND_REQUEST_LIST = newBasicURLRequest(
			HTTPS, GET, "/frnd_reqs/recv", new TypeToken<JsonResult<PagingList<FriendRequest>>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FRND_REQUEST_DENY = newBasicURLRequest(
			HTTPS, POST, "/frnd_reqs/recv/{member_id}/deny", RequestFactory.booleanToken, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> FRND_REQUEST_ACCEPT = newBasicURLRequest(
			HTTPS, POST, "/frnd_reqs/recv/{member_id}/accept", RequestFactory.booleanToken, TOKEN_AUTH);

	/**
	 * The message calls share the "/msgs" root. The list of friends is paged, while MSG_LIST,
	 * MSG_COUNT and MSG_SEND each take a {friend_id} segment.
	 */
	public static final BasicJsonUrlRequest<PagingList<Friend>> MSG_FRNDS = newBasicURLRequest(
			HTTPS, GET, "/msgs", new TypeToken<JsonResult<PagingList<Friend>>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Messages> MSG_LIST = newBasicURLRequest(
			HTTPS, GET, "/msgs/{friend_id}", new TypeToken<JsonResult<Messages>>() {}, TOKEN_AUTH);

	/**
	 * The reply payload is an Integer, the only numeric payload in this class.
	 */
	public static final BasicJsonUrlRequest<Integer> MSG_COUNT = newBasicURLRequest(
			HTTPS, GET, "/msgs/{friend_id}/cnt", new TypeToken<JsonResult<Integer>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> MSG_SEND = newBasicURLRequest(
			HTTPS, POST, "/msgs/{friend_id}/send", RequestFactory.booleanToken, TOKEN_AUTH);

	/**
	 * Same request shape as EXTERN_PP_USERS, decoded as BasicMember elements instead of
	 * MemberInfo.
	 */
	public static final BasicJsonUrlRequest<PagingList<BasicMember>> EXTERN_RECOMM_PP_FRIENDS = newBasicURLRequest(
			HTTPS, GET, "/externs/{sns_cd}/pp_friends", new TypeToken<JsonResult<PagingList<BasicMember>>>() {}, TOKEN_AUTH);

	/**
	 * The achievement id and a {status} segment are both part of the path. The reply is the single
	 * Achievement.
	 */
	public static final BasicJsonUrlRequest<Achievement> APP_ACHV_POST = newBasicURLRequest(
			HTTPS, POST, "/apps/{app_id}/achievements/{achv_id}/{status}", new TypeToken<JsonResult<Achievement>>() {}, TOKEN_AUTH);

	/**
	 * Lists apps over HTTP with NO_AUTH under "/apps", paged as PagingList<App>.
	 */
	public static BasicJsonUrlRequest<PagingList<App>> APPS = newBasicURLRequest(
			HTTP, GET, "/apps", new TypeToken<JsonResult<PagingList<App>>>() {}, NO_AUTH);

	/**
	 * The {selector} segment follows "/apps" under a friend's path. The reply has the same
	 * PagingList<App> shape as APPS.
	 */
	public static BasicJsonUrlRequest<PagingList<App>> FRND_APPS = newBasicURLRequest(
			HTTPS, GET, "/friends/{frnd_id}/apps/{selector}", new TypeToken<JsonResult<PagingList<App>>>() {}, TOKEN_AUTH);

	/**
	 * Addresses one member inside one app, {app_id} then {member_id}, and returns MemberAppInfo.
	 */
	public static BasicJsonUrlRequest<MemberAppInfo> MEMBER_APP_INFO = newBasicURLRequest(
			HTTPS, GET, "/apps/{app_id}/members/{member_id}", new TypeToken<JsonResult<MemberAppInfo>>() {}, TOKEN_AUTH);

	public static BasicJsonUrlRequest<Boolean> LOGOUT = newBasicURLRequest(
			HTTPS, POST, "/accounts/logout", RequestFactory.booleanToken, TOKEN_AUTH);

	/**
	 * Posts to the leaderboard path with only {app_id} and {board_srl}, not the event and period
	 * segments the leaderboard reads use. The reply is a ScorePostResult.
	 */
	public static BasicJsonUrlRequest<ScorePostResult> APP_SCORE_POST = newBasicURLRequest(
			HTTPS, POST, "/apps/{app_id}/leaderboards/{board_srl}", new TypeToken<JsonResult<ScorePostResult>>() {}, TOKEN_AUTH);

	/**
	 * The only field not built through newBasicURLRequest. It is a TwitterConnRequest assigned
	 * where a BasicJsonUrlRequest<SnsServiceToken> is expected, so that class must extend
	 * BasicJsonUrlRequest with that type argument.
	 */
	public static BasicJsonUrlRequest<SnsServiceToken> TWT_ACCESS_TOKEN = new TwitterConnRequest();

	public static BasicJsonUrlRequest<List<Banner>> MISC_BANNERS = newBasicURLRequest(
			HTTP, GET, "/miscs/banners/@type/{banner_type}", new TypeToken<JsonResult<List<Banner>>>() {}, NO_AUTH);
	
	/**
	 * A POST to "/members/by_id" returning a plain List<MemberInfo>, not a PagingList like
	 * FIND_MEMBER_PP.
	 */
	public static final BasicJsonUrlRequest<List<MemberInfo>> MEMBER_BY_ID = newBasicURLRequest(HTTPS, POST, "/members/by_id", new TypeToken<JsonResult<List<MemberInfo>>>() {}, TOKEN_AUTH);
	
	// In-App 상품 목록 조회
	public static final BasicJsonUrlRequest<List<AppProduct>> LIST_PRODUCT = newBasicURLRequest(HTTPS, GET, "/product/app/{app_id}", new TypeToken<JsonResult<List<AppProduct>>>() {}, APP_AUTH);

	// In-App 카테고리에 속한 상품 목록 조회
	public static final BasicJsonUrlRequest<List<AppProduct>> LIST_PRODUCTS_BY_CATEGORY = newBasicURLRequest(HTTPS, GET, "/product/app/{app_id}/category/{product_category}", new TypeToken<JsonResult<List<AppProduct>>>() {}, APP_AUTH);

	/**
	 * Mirrors LIST_PRODUCT and LIST_PRODUCTS_BY_CATEGORY under "/product/vcash", decoding into
	 * VaProduct instead of AppProduct. These calls also use APP_AUTH.
	 */
	public static final BasicJsonUrlRequest<List<VaProduct>> LIST_GAMECURRENCY_PRODUCTS = newBasicURLRequest(HTTPS, GET, "/product/vcash/{app_id}", new TypeToken<JsonResult<List<VaProduct>>>() {}, APP_AUTH);

	public static final BasicJsonUrlRequest<List<VaProduct>> LIST_GAMECURRENCY_PRODUCTS_BY_CATEGORY = newBasicURLRequest(HTTPS, GET, "/product/vcash/{app_id}/category/{product_category}", new TypeToken<JsonResult<List<VaProduct>>>() {}, APP_AUTH);
	
	/**
	 * Fetches one AppProduct by appending {product_id} to the LIST_PRODUCT path.
	 */
	public static BasicJsonUrlRequest<AppProduct> GET_PRODUCT = newBasicURLRequest(HTTPS, GET, "/product/app/{app_id}/{product_id}", new TypeToken<JsonResult<AppProduct>>() {}, APP_AUTH);

	// 게임머니 아이템 정보 조회
	public static final BasicJsonUrlRequest<VaProduct> VA_PRODUCT_GET = newBasicURLRequest(HTTPS, GET, "/product/vcash/{app_id}/{product_id}", new TypeToken<JsonResult<VaProduct>>() {}, APP_AUTH);
	
	// 결제수단 정보 조회
	public static final BasicJsonUrlRequest<PaymentRequestInfo> INAPP_MEMBER_PAYINFO = newBasicURLRequest(HTTPS, POST, "/pay/payinfo", new TypeToken<JsonResult<PaymentRequestInfo>>() {}, TOKEN_AUTH);

	// 유저가 구매한 아이템(결제/게임머니겸용) 정보 list
	public static final BasicJsonUrlRequest<Map<String, List<PurchaseResultLog>>> LIST_INVENTORY_ITEMS = newBasicURLRequest(HTTPS, GET, "/inapp/{app_id}/purchases", new TypeToken<JsonResult<Map<String, List<PurchaseResultLog>>>>() {}, TOKEN_AUTH);
	
	
	// 특정 결제방법으로 구매한 인앱상품에 대한 정보 list
	public static final BasicJsonUrlRequest<List<PurchaseResultLog>> LIST_INVENTORY_ITEMS_BY_PAYTYPE = newBasicURLRequest(HTTPS, GET, "/inapp/{app_id}/purchases/{product_pay_type}", new TypeToken<JsonResult<List<PurchaseResultLog>>>() {}, TOKEN_AUTH);

	// 인앱상품 거래 내역 조회
	public static final BasicJsonUrlRequest<List<Payment>> LIST_TRANSACTIONS = newBasicURLRequest(HTTPS, GET, "/inapp/{app_id}/transactions", new TypeToken<JsonResult<List<Payment>>>() {}, TOKEN_AUTH);

	// 소모성 상품 소비 결과 조회
	public static final BasicJsonUrlRequest<PurchaseResultLog> INAPP_PURCHASE_CONSUME = newBasicURLRequest(HTTPS, GET, "/inapp/{app_id}/transaction/{product_id}/{buy_id}/consume", new TypeToken<JsonResult<PurchaseResultLog>>() {}, TOKEN_AUTH);

	// 비소모성 상품 구매 가능 여부 조회
	public static final BasicJsonUrlRequest<Boolean> PURCHASABLE_PRODUCT = newBasicURLRequest(HTTPS, GET, "/pay/{productId}/purchasable_nonconsumable", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);
	
	// 인앱상품 결제
	public static final BasicJsonUrlRequest<Boolean> INAPP_PURCHASE_ID_PAY = newBasicURLRequest(HTTPS, POST, "/pay/{product_type}/{product_id}", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);

	// 구매 결제용 fingerprint 생성
	public static final BasicJsonUrlRequest<HashMap<String, String>> INAPP_PURCHASE_GENERATE_FINGERPRINT = newBasicURLRequest(HTTPS, POST, "/pay/fp/{product_type}/{product_id}/{pay_type}", new TypeToken<JsonResult<HashMap<String, String>>>() {}, TOKEN_AUTH);
	
	// 사용자 결제수단 변경용 fingerprint 생성
	public static final BasicJsonUrlRequest<HashMap<String, String>> INAPP_CHANGE_PAYINFO_GENERATE_FINGERPRINT = newBasicURLRequest(HTTPS, POST, "/pay/fp", new TypeToken<JsonResult<HashMap<String, String>>>() {}, TOKEN_AUTH);

	// in-app상품을 가상화폐로 구매
	public static final BasicJsonUrlRequest<PurchaseResultLog> VA_PRODUCT_PURCHASE = newBasicURLRequest(HTTPS, GET, "/vaccount/{app_id}/account/{account_id}/products/{product_id}/checkout", new TypeToken<JsonResult<PurchaseResultLog>>() {}, TOKEN_AUTH);

	/**
	 * Differs from VA_PRODUCT_PURCHASE only by the plural "checkouts" path ending and a
	 * List<PurchaseResultLog> reply instead of a single log.
	 */
	public static final BasicJsonUrlRequest<List<PurchaseResultLog>> VA_PRODUCTS_PURCHASE = newBasicURLRequest(HTTPS, GET, "/vaccount/{app_id}/account/{account_id}/products/{product_id}/checkouts", new TypeToken<JsonResult<List<PurchaseResultLog>>>() {}, TOKEN_AUTH);

	/**
	 * Drops the "account" and "products" path words and ends in "transaction", keeping {app_id}
	 * and {account_id}. It replies with a list of PurchaseResultLog.
	 */
	public static final BasicJsonUrlRequest<List<PurchaseResultLog>> VA_PRODUCTS_PURCHASE_MULTI_ID = newBasicURLRequest(HTTPS, GET, "/vaccount/{app_id}/{account_id}/transaction", new TypeToken<JsonResult<List<PurchaseResultLog>>>() {}, TOKEN_AUTH);
	
	// 게임머니 사용하기 (아이템 구매 없이 차감)
	public static final BasicJsonUrlRequest<VaAccount> DEDUCT_ACCOUNT = newBasicURLRequest(HTTPS, POST, "/vaccount/{account_id}/use", new TypeToken<JsonResult<VaAccount>>() {}, TOKEN_AUTH);

	// 특정 앱에서 계정의 게임 어카운트 정보를 list 로 리턴
	public static final BasicJsonUrlRequest<List<VaAccount>> LIST_ACCOUNTS = newBasicURLRequest(HTTPS, GET, "/vaccount/{app_id}/accounts", new TypeToken<JsonResult<List<VaAccount>>>() {}, TOKEN_AUTH);

	// 가상화폐 계정생성 요청
	public static final BasicJsonUrlRequest<List<VaAccount>> VA_ACCOUNT_REGISTER = newBasicURLRequest(HTTPS, GET, "/vaccount/{app_id}/register", new TypeToken<JsonResult<List<VaAccount>>>() {}, TOKEN_AUTH);

	// 가상화폐 거래 내역 조회
	public static final BasicJsonUrlRequest<PagingList<VaChargeHistory>> LIST_GAMECURRENCY_PRODUCT_TRANSACTIONS = newBasicURLRequest(HTTPS, GET, "/vaccount/{app_id}/account/{account_id}/history/{start}/{size}", new TypeToken<JsonResult<PagingList<VaChargeHistory>>>() {}, TOKEN_AUTH);

	/**
	 * Posts under "/mop" with {product_type} and {product_id}, the same pair used by
	 * INAPP_PURCHASE_ID_PAY, and replies with Boolean.
	 */
	public static final BasicJsonUrlRequest<Boolean> MOP_CHECKOUT = newBasicURLRequest(HTTPS, POST, "/mop/{product_type}/{product_id}/checkout", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);

	/**
	 * Posts to the account's "charge" path and returns the updated VaAccount, like DEDUCT_ACCOUNT.
	 */
	public static final BasicJsonUrlRequest<VaAccount> VA_ACCOUNT_REWARD_CHARGE = newBasicURLRequest(HTTPS,POST, "/vaccount/{app_id}/account/{account_id}/charge", new TypeToken<JsonResult<VaAccount>>() {}, TOKEN_AUTH);

	/**
	 * The "/gamepayauth" calls take no braced segments. The list returns List<Payment>, the
	 * validate POST a Boolean, and the inquiry GET a single Payment.
	 */
	public static final BasicJsonUrlRequest<List<Payment>> LIST_INCOMPLETE_TRANSACTIONS = newBasicURLRequest(HTTPS, GET, "/gamepayauth", new TypeToken<JsonResult<List<Payment>>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<Boolean> COMPLETE_TRANSACTION = newBasicURLRequest(HTTPS, POST, "/gamepayauth/validate", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<Payment> GET_TRANSACTION = newBasicURLRequest(HTTPS,GET, "/gamepayauth/inquiry", new TypeToken<JsonResult<Payment>>() {}, TOKEN_AUTH);

	/**
	 * Posts to "/market/sid/{storeId}/payload" and decodes the reply as a GoogleIAPRequest.
	 * GOOG_IAP_VERIFY_PURCHASE below returns a list of GoogleIAPResult.
	 */
	public static final BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD = newBasicURLRequest(HTTPS, POST, "/market/sid/{storeId}/payload", new TypeToken<JsonResult<GoogleIAPRequest>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE = newBasicURLRequest(HTTPS, POST, "/market/verify", new TypeToken<JsonResult<List<GoogleIAPResult>>>() {}, TOKEN_AUTH);
	
	/**
	 * TENPAY_GET_TOKEN, ALIPAY_GET_ORDERINFO and YEEPAY_REQUEST_PAYMENT all return a bare String
	 * payload. The latter two use camelCase placeholders such as {productType} where most other
	 * paths use snake_case.
	 */
	public static final BasicJsonUrlRequest<String> TENPAY_GET_TOKEN = newBasicURLRequest(HTTPS, POST, "/tenpay/{product_type}/{product_id}/token", new TypeToken<JsonResult<String>>() {}, TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<String> ALIPAY_GET_ORDERINFO = newBasicURLRequest(HTTPS, POST, "/alipay/{productType}/{productId}/orderinfo", new TypeToken<JsonResult<String>>() {}, TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<String> YEEPAY_REQUEST_PAYMENT = newBasicURLRequest(HTTPS, POST, "/yeepay/{productType}/{productId}/checkout", new TypeToken<JsonResult<String>>() {}, TOKEN_AUTH);
	
	/**
	 * A GET with {productType} and {payId} that replies with a structured YeePayResult rather than
	 * a String.
	 */
	public static final BasicJsonUrlRequest<YeePayResult> YEEPAY_VERIFY = newBasicURLRequest(HTTPS, GET, "/yeepay/{productType}/{payId}/verify", new TypeToken<JsonResult<YeePayResult>>() {}, TOKEN_AUTH);
	
	/**
	 * The storage calls key everything by a {key} path segment. Saving replies with Boolean, and
	 * reading returns a Storage.
	 */
	public static final BasicJsonUrlRequest<Boolean> VALUE_TO_STORAGE = newBasicURLRequest(HTTPS, POST, "/storage/save/{key}", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<Storage> VALUE_FROM_STORAGE = newBasicURLRequest(HTTPS, GET, "/storage/read/{key}", new TypeToken<JsonResult<Storage>>() {}, TOKEN_AUTH);
			
	/**
	 * Same read path as VALUE_FROM_STORAGE with a trailing {member_id}, and the same Storage reply
	 * type.
	 */
	public static final BasicJsonUrlRequest<Storage> MEMBER_VALUE_FROM_STORAGE = newBasicURLRequest(HTTPS, GET, "/storage/read/{key}/{member_id}", new TypeToken<JsonResult<Storage>>() {}, TOKEN_AUTH);
	
	/**
	 * Returns the stored key names as List<String>, with no braced segment.
	 */
	public static final BasicJsonUrlRequest<List<String>> KEYS_FROM_STORAGE = newBasicURLRequest(HTTPS, GET, "/storage/keylist", new TypeToken<JsonResult<List<String>>>() {}, TOKEN_AUTH);

	/**
	 * Unlike MISC_BANNERS, which is HTTP with NO_AUTH, this banner call is HTTPS with APP_AUTH, is
	 * scoped by {app_id}, and decodes into AppBanner.
	 */
	public static final BasicJsonUrlRequest<List<AppBanner>> BANNER_INFO = newBasicURLRequest(HTTPS, GET, "/apps/{app_id}/banners", new TypeToken<JsonResult<List<AppBanner>>>() {}, APP_AUTH);

	/**
	 * Posts under "/c2dm/{app_id}" with TOKEN_AUTH and a Boolean reply.
	 */
	public static final BasicJsonUrlRequest<Boolean> C2DM_REGISTER = newBasicURLRequest(HTTPS, POST, "/c2dm/{app_id}/register", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<Boolean> C2DM_UNREGISTER = newBasicURLRequest(HTTPS, POST, "/c2dm/{app_id}/register", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);
	
	/**
	 * The quest reads share "/apps/{app_id}/quests". One quest is addressed by {quest_id}, groups
	 * by the literal "groups", and the full list has no extra segment.
	 */
	public static final BasicJsonUrlRequest<Quest> GET_QUEST = newBasicURLRequest(HTTPS, GET, "/apps/{app_id}/quests/{quest_id}", new TypeToken<JsonResult<Quest>>() {}, TOKEN_AUTH);
	
	public static final BasicJsonUrlRequest<List<QuestGroup>> LIST_QUESTGROUPS = newBasicURLRequest(HTTPS, GET, "/apps/{app_id}/quests/groups", new TypeToken<JsonResult<List<QuestGroup>>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<List<Quest>> LIST_QUESTS = newBasicURLRequest(HTTPS, GET, "/apps/{app_id}/quests", new TypeToken<JsonResult<List<Quest>>>() {}, TOKEN_AUTH);
	
	/**
	 * The path carries {complete_type} before {quest_id}. The reply is the single Quest.
	 */
	public static final BasicJsonUrlRequest<Quest> COMPLETTE_QUEST = newBasicURLRequest(HTTPS, POST, "/apps/{app_id}/quests/done/{complete_type}/{quest_id}", new TypeToken<JsonResult<Quest>>() {}, TOKEN_AUTH);

	/**
	 * Uses the literal "all" in place of {quest_id}, so the reply is a List<Quest> instead of one
	 * Quest.
	 */
	public static final BasicJsonUrlRequest<List<Quest>> COMPLETTE_QUESTS = newBasicURLRequest(HTTPS, POST, "/apps/{app_id}/quests/done/all/{complete_type}", new TypeToken<JsonResult<List<Quest>>>() {}, TOKEN_AUTH);
	
	/**
	 * Shares its path, scheme, method and APP_AUTH with VERIFY_TSTORE_PAYMENT_OF_VA_PRODUCT. Only
	 * the decoded type differs, AppProduct here and VaProduct there.
	 */
	public static final BasicJsonUrlRequest<AppProduct> VERIFY_TSTORE_PAYMENT_OF_APP_PRODUCT = newBasicURLRequest(HTTPS, POST, "/tstore/verify/{productType}/{productId}", new TypeToken<JsonResult<AppProduct>>() {}, APP_AUTH);
	
	/**
	 * A checkout under "/vaccount/vcash" keyed by {productId}, returning the VaProduct.
	 */
	public static final BasicJsonUrlRequest<VaProduct> VA_CHECKOUT_VIA_VA = newBasicURLRequest(HTTPS, POST, "/vaccount/vcash/{productId}/checkout", new TypeToken<JsonResult<VaProduct>>() {}, TOKEN_AUTH);

	public static final BasicJsonUrlRequest<VaProduct> VERIFY_TSTORE_PAYMENT_OF_VA_PRODUCT = newBasicURLRequest(HTTPS, POST, "/tstore/verify/{productType}/{productId}", new TypeToken<JsonResult<VaProduct>>() {}, APP_AUTH);
	
	/**
	 * The "_2" pair repeat the pair above with the path word "verify2" and the same AppProduct and
	 * VaProduct split.
	 */
	public static final BasicJsonUrlRequest<AppProduct> VERIFY_TSTORE_PAYMENT_OF_APP_PRODUCT_2 = newBasicURLRequest(HTTPS, POST, "/tstore/verify2/{productType}/{productId}", new TypeToken<JsonResult<AppProduct>>() {}, APP_AUTH);
	
	public static final BasicJsonUrlRequest<VaProduct> VERIFY_TSTORE_PAYMENT_OF_VA_PRODUCT_2 = newBasicURLRequest(HTTPS, POST, "/tstore/verify2/{productType}/{productId}", new TypeToken<JsonResult<VaProduct>>() {}, APP_AUTH);
	
	// 결제 완료 후 리포팅
	public final static BasicJsonUrlRequest<Boolean> PAY_FINALIZE = newBasicURLRequest(HTTPS, POST, "/pay/finalize", new TypeToken<JsonResult<Boolean>>() {}, TOKEN_AUTH);
	
	// T store 결제 검증
	public static final BasicJsonUrlRequest<ProductModel> VERIFY_TSTORE = newBasicURLRequest(HTTPS, POST, "/tstore/sid/{storeProductId}/verify", new TypeToken<JsonResult<ProductModel>>() {}, APP_AUTH);
 
	/**
	 * Builds each descriptor from five values. T is inferred from the token, which must be exactly
	 * TypeToken<JsonResult<T>>. For example, a TypeToken<JsonResult<App>> fixes T as App, so
	 * assigning the result to a field of another payload type fails to compile.
	 */
	static <T> BasicJsonUrlRequest<T> newBasicURLRequest(RequestScheme scheme, HttpMethod method, String path, TypeToken<JsonResult<T>> typeToken, ApiAuthType apiAuthType) {
		// getType() returns the full parameterized type, such as JsonResult<App>, which survives
		// erasure only because each token is an anonymous subclass. That Type, not the token
		// itself, is what the BasicJsonUrlRequest constructor receives.
		return new BasicJsonUrlRequest<T>(scheme, method, path, typeToken.getType(), apiAuthType);
	}
}
