/*
 * Turns a few platform events into banners at the top of the screen, and leaves every other
 * callback of the delegate interface empty. Login, SNS post, score submit and achievement events
 * each build an ExtendedToastInfo and pass it to showToast. showToast inflates the notification
 * layout, gets a toast from initToast and shows it once any remote profile image has loaded. Score
 * banners share one reused toast and only have their text updated, while other banners get a new
 * toast each time. Achievement banners may instead be queued under type 2 in
 * ExtendedToastQueueHelper and are shown one after another through pollAndShowToast.
 */
package com.brareno.ui;

import static com.brareno.ui.internal.ResourceUtil.get_dimen;
import static com.brareno.ui.internal.ResourceUtil.get_drawable;
import static com.brareno.ui.internal.ResourceUtil.get_id;
import static com.brareno.ui.internal.ResourceUtil.get_layout;
import static com.brareno.ui.internal.ResourceUtil.get_string;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.Friend.SearchMembersOption;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.Payment;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage.StorageType;
import com.brareno.core.model.ToastBannerType;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.ui.internal.ExtendedToast;
import com.brareno.ui.internal.ExtendedToastInfo;
import com.brareno.ui.internal.ExtendedToastQueueHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.List;
import java.util.Map;

public class PPDelegateImpl implements PPDelegate {

	/**
	 * Most recent non-score toast; initToast replaces it with a new instance on every non-score
	 * call, so it only refers to the last one built.
	 */
	private ExtendedToast toast;
	/**
	 * Single score toast, created lazily on the first score call and reused afterwards, so each
	 * later score call updates the text of this same instance.
	 */
	private ExtendedToast scoreToast;

	/**
	 * Shows a banner that is neither a score toast nor part of the queue.
	 */
	private void showToast(ExtendedToastInfo info) {
		showToast(info, false, false);
	}

	/**
	 * The second argument is passed through as isScoreToast; true routes the banner to the shared
	 * score toast.
	 */
	private void showToast(ExtendedToastInfo info, boolean isSetText) {
		showToast(info, isSetText, false);
	}

	/**
	 * Builds the banner view and shows it. The drawable in info.imgRes is set first as the image.
	 * When info.imgUrl is non-null, the image is fetched through ImageGetter, and the toast is
	 * shown (or its text set) only inside onLoad, so a load that never calls back shows nothing.
	 * Score toasts are never shown here; setText is called on the reused instance instead.
	 */
	private void showToast(final ExtendedToastInfo info, final boolean isScoreToast, final boolean isQueueToast) {
		Context ctx = PPCore.getInstance().getCtx();
		View welcomeView = LayoutInflater.from(ctx).inflate(get_layout("pp_noti_welcome"), null);
		final TextView txtView = (TextView) welcomeView.findViewById(get_id("pp_noti_welcome_text"));
		txtView.setText(info.msg);

		View aldanexLogo = welcomeView.findViewById(get_id("pp_noti_welcome_logo"));
		// The logo is visible only when the info asks for it; GONE also removes its space from the
		// layout.
		aldanexLogo.setVisibility(info.showLogo ? View.VISIBLE : View.GONE);
		final ImageView profile = (ImageView) welcomeView.findViewById(get_id("pp_noti_welcome_img"));
		profile.setImageDrawable(ctx.getResources().getDrawable(info.imgRes));
		final ExtendedToast toast = initToast(ctx, isScoreToast, isQueueToast);

		// The inflated view is wrapped in a vertical LinearLayout so that side and top paddings
		// read in pixels from dimension resources can be applied around it; the bottom padding is
		// 0.
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(welcomeView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int sidePadding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(get_dimen("pp_noti_side_padding"));
		int upperPadding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(get_dimen("pp_noti_top_padding"));

		ll.setPadding(sidePadding, upperPadding, sidePadding, 0);
		toast.setView(ll);
		if (info.imgUrl != null) {
			ImageGetter.getImage(new ImageCallbackAdapter() {
				@Override
				public void onLoad(Bitmap content) {
					profile.setImageBitmap(content);
					// Inside the image callback, the same show-or-update choice is made as in the
					// branch without a URL below.
					if (!isScoreToast) {
						toast.show();
					} else
						toast.setText(txtView, info.msg);
				}
			}, info.imgUrl, true);
		} else {
			if (!isScoreToast) {
				toast.show();
			} else
				toast.setText(txtView, info.msg);
		}
	}

	/**
	 * Returns the toast to use. Score calls reuse the scoreToast field, and no finish listener is
	 * attached to it here. Every other call builds a new top-gravity, short-duration toast, stores
	 * it in the toast field and attaches a finish listener. The listener captures isQueueToast, so
	 * only toasts started from the queue pull the next type-2 entry when they end.
	 */
	private ExtendedToast initToast(Context ctx, boolean isScoreToast, final boolean isQueueToast) {
		ExtendedToast nToast;
		if (isScoreToast) {
			if (scoreToast == null) {
				scoreToast = new ExtendedToast(ctx);
				scoreToast.setGravity(Gravity.TOP, 0, 0);
				scoreToast.setDuration(Toast.LENGTH_SHORT);
			}

			nToast = scoreToast;
		} else {
			toast = new ExtendedToast(ctx);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setOnToastListener(new ExtendedToast.OnToastListener() {
				@Override
				public void onFinishToast() {
					if (isQueueToast) {
						// Chains the queue: pollAndShowToast shows the next entry with
						// isQueueToast true, so its own finish triggers the next poll until the
						// queue is empty.
						pollAndShowToast(2);
					}
				}
			});

			nToast = toast;
		}
		return nToast;
	}

	@Override
	public void onLogin(Member member) {
		// When the configured payment gateway is TSTORE, unfinished transactions for this member
		// are handed to Utility before the welcome banner is shown.
		if (PPCore.getInstance().getConfig().optionalConfig.pg == PPConfig.PG.TSTORE) {
			Utility.doUnFinishedTstoreTransaction(member);
		}

		UIHelper.clearFacebookCookie(PPCore.getInstance().getCtx(), member);

		// Both branches show the same welcome text with the member's nickname and profile image
		// URL. They differ only in the last ExtendedToastInfo argument: false for the Olympic
		// edition and true otherwise.
		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			showToast(new ExtendedToastInfo(
					get_drawable("pp_user_icon_small"),
					PPCore.getInstance().getCtx().getString(get_string("pp_login_success"), member.getNickname()), member.getProfileImgUrl(), false));
		} else {
			showToast(new ExtendedToastInfo(
					get_drawable("pp_user_icon_small"),
					PPCore.getInstance().getCtx().getString(get_string("pp_login_success"), member.getNickname()), member.getProfileImgUrl(), true));
		}

		// GCM service start
		PPImpl.getInstance().startGCMService(PPCore.getInstance().getCtx());
	}

	/**
	 * Login failures raise no banner; this and the other empty callbacks below leave their event
	 * without any UI reaction.
	 */
	@Override
	public void onLoginFail(boolean isAutoLogin, Throwable e) {

	}

	@Override
	public void onMemberInfoChanged(Member member) {

	}

	@Override
	public void onProfileImageChanged() {

	}

	@Override
	public void onNicknameChanged(String newNickname) {

	}

	@Override
	public void onLogout() {

	}

	@Override
	public void onSnsConnectStatusChanged(SnsService service, boolean isConnect) {

	}

	@Override
	public void onPostToSns(SnsService svc) {
		// SNS banners are shown only when ToastBannerType.Sns is in UIHelper.showedToastBanner;
		// otherwise the post is ignored here.
		if (!UIHelper.showedToastBanner.contains(ToastBannerType.Sns)) {
			return;
		}

		// TWT gets the pp_sns_twt name string, and every other service gets the pp_sns_fb string.
		int svcStringRes = svc == SnsService.TWT ? get_string("pp_sns_twt") : get_string("pp_sns_fb");
		String svcName = PPCore.getInstance().getCtx().getResources().getString(svcStringRes);
		showToast(new ExtendedToastInfo(
				get_drawable("pp_ic_msg_list"),
				PPCore.getInstance().getCtx().getString(get_string("pp_noti_sns_post_done"), svcName), null, false));
	}

	@Override
	public void onPostToSnsFail(SnsService svc, Throwable e) {

	}

	@Override
	public void onGetMemberAppInfo(MemberAppInfo result) {

	}

	@Override
	public void onGetMemberAppInfoFail(Throwable e) {

	}

	@Override
	public void onSubmitScore(ScorePostResult result) {
		// Score banners are gated the same way, on ToastBannerType.Score.
		if (!UIHelper.showedToastBanner.contains(ToastBannerType.Score)) {
			return;
		}
		// Passed as a score toast, so the text goes into the shared scoreToast through setText
		// rather than show. No image URL is given, so this happens without waiting on a download.
		showToast(
				new ExtendedToastInfo(
						get_drawable("pp_ic_rangking_list"),
						PPCore.getInstance().getCtx().getResources()
								.getString(get_string("pp_noti_score_post")), null, false), true);
	}

	@Override
	public void onListLeaderbord(List<LeaderboardMenu> result) {

	}

	@Override
	public void onListLeaderbordFail(Throwable e) {

	}

	@Override
	public void onListLeaderbodRankInFriends(Scores result) {

	}

	@Override
	public void onListLeaderbodRankInFriendsFail(LeaderboardParam param, Throwable e) {

	}

	@Override
	public void onListLeaderbodRankInGlobal(Scores result) {

	}

	@Override
	public void onListLeaderbodRankInGlobalFail(LeaderboardParam param, Throwable e) {

	}

	@Override
	public void onPostAchievementStatus(Achievement result) {
		if (!UIHelper.showedToastBanner.contains(ToastBannerType.Achievement)) {
			return;
		}
		// A LOCK status or a non-empty image URL keeps the result's URL; otherwise the achievement
		// list icon is used with no URL. For example, LOCK with a null URL leaves the locked icon
		// and no download, while DONE with an empty URL switches to the list icon. With a URL
		// present, the locked icon only shows until the image loads.
		int imgRes = get_drawable("pp_locked_achivement_icon");
		String imgUrl = null;
		String msg = "";

		if (result.getStatus() == Achievement.Status.LOCK ||
				(result.getImgUrl() != null && result.getImgUrl().length() >= 1)) {
			imgUrl = result.getImgUrl();
		} else {
			imgRes = get_drawable("pp_ic_achievement_list");
		}

		// Only DONE and UNLOCK get a message; any other status, such as LOCK, leaves msg as the
		// empty string.
		if (result.getStatus() == Achievement.Status.DONE) {
			msg = PPCore.getInstance().getCtx().getResources().getString(get_string("pp_noti_achv_post_done"), result.getTitle());
		} else if (result.getStatus() == Achievement.Status.UNLOCK) {
			msg = PPCore.getInstance().getCtx().getResources().getString(get_string("pp_noti_achv_post_unlock"), result.getTitle());
		}

		// 0: show now, 1: queue behind the current achievement toast
		int state = ExtendedToastQueueHelper.getInstance().getToastBannerDisplayState(2);
		// Any state other than 0 or 1 drops this banner.
		switch (state) {
			case 0:
				ExtendedToastInfo achievementInfo = new ExtendedToastInfo(imgRes, msg, imgUrl, false);
				showToast(achievementInfo);
				break;
			case 1:
				// Queued under type 2, the same type that finishing queue toasts poll.
				queuingToastMessage(2, new ExtendedToastInfo(imgRes, msg, imgUrl, false));
				break;
		}
	}

	@Override
	public void onListAchievement(List<Achievement> result) {

	}

	@Override
	public void onListAchievementFail(Throwable e) {

	}

	@Override
	public void onListArea(List<District> result) {

	}

	@Override
	public void onListAreaFail(Throwable e) {

	}

	@Override
	public void onBrareNoAppear(UIType type) {

	}

	@Override
	public void onBrareNoDisappear(UIType type) {

	}

	@Override
	public void onListFriendFail(Throwable e) {

	}

	@Override
	public void onListFriend(PagingList<Friend> result) {

	}

	@Override
	public void onSubmitScoreFail(long boardSrl, Throwable e) {

	}

	@Override
	public void onPostAchievementStatusFail(long achvId, Throwable e) {

	}

	@Override
	public void onListProductsFail(Throwable e) {

	}

	@Override
	public void onListProducts(List<AppProduct> result) {

	}

	@Override
	public void onListLeaderboardRankForMeInGlobal(LeaderboardParam param, List<Ranker> result) {

	}

	@Override
	public void onListLeaderboardRankForMeInFriends(LeaderboardParam param, List<Ranker> result) {

	}

	@Override
	public void onListProductsByCategory(String productCategory, List<AppProduct> result) {

	}

	@Override
	public void onListProductsByCategoryFail(String productCategory, Throwable e) {

	}

	@Override
	public void onListGameCurrencyProductsByCategory(String productCategory, List<VaProduct> result) {

	}

	@Override
	public void onListGameCurrencyProductsByCategoryFail(String productCategory, Throwable e) {

	}

	@Override
	public void onCompleteTransaction(String transactionId, Boolean result) {

	}

	@Override
	public void onCompleteRestoredTransaction(ProductBase product) {
	}

	@Override
	public void onGetTransaction(String transactionId, Payment result) {

	}

	@Override
	public void onGetProductFail(long productId, Throwable e) {

	}

	@Override
	public void onGetProduct(AppProduct result) {

	}

	@Override
	public void onListLeaderboardRankForMeInGlobalFail(LeaderboardParam param, Throwable e) {
	}

	@Override
	public void onListLeaderboardRankForMeInFriendsFail(LeaderboardParam param, Throwable e) {
	}

	@Override
	public void onListInventoryItemsFail(Throwable e) {
	}

	@Override
	public void onListInventoryItems(Map<String, List<PurchaseResultLog>> result) {
	}

	@Override
	public void onListInventoryItemsByTypeFail(Throwable e) {
	}

	@Override
	public void onListInventoryItemsByType(List<PurchaseResultLog> result) {
	}

	@Override
	public void onListTransactionsFail(Throwable e) {
	}

	@Override
	public void onListTransactions(List<Payment> result) {
	}

	@Override
	public void onConsumeProductFail(long productId, Throwable e) {
	}

	@Override
	public void onConsumeProduct(PurchaseResultLog result) {
	}

	@Override
	public void onListGameCurrencyProductsFail(Throwable e) {
	}

	@Override
	public void onListGameCurrencyProducts(List<VaProduct> result) {
	}

	@Override
	public void onPurchaseProductsMultiId(List<PurchaseResultLog> result) {
	}

	@Override
	public void onPurchaseProductsMultiIdFail(long accountId, long[] productIds, String gameAuth, Throwable e) {
	}

	@Override
	public void onListAccountsFail(Throwable e) {
	}

	@Override
	public void onListAccounts(List<VaAccount> result) {
	}

	@Override
	public void onListGameCurrencyProductTransactionsFail(Throwable e) {
	}

	@Override
	public void onListGameCurrencyProductTransactions(PagingList<VaChargeHistory> result) {
	}

	@Override
	public void onGetGameCurrencyProduct(VaProduct result) {
	}

	@Override
	public void onGetGameCurrencyProductFail(long productId, Throwable e) {
	}

	@Override
	public void onListIncompleteTransactionsFail(Throwable e) {
	}

	@Override
	public void onListIncompleteTransactions(List<Payment> result) {
	}

	@Override
	public void onCompleteTransactionFail(String transactionId, Throwable e) {
	}

	@Override
	public void onGetTransactionFail(String transactionId, Throwable e) {
	}

	@Override
	public void onClosePromotionBanner() {

	}

	@Override
	public void onListPromotionBanners(List<AppBanner> result) {

	}

	@Override
	public void onListPromotionBannersFail(Throwable e) {

	}

	@Override
	public void onDeductAccountFail(long accountId, long cash, long point, long mileage, String useReason, Throwable e) {

	}

	@Override
	public void onDeductAccount(VaAccount result) {

	}

	@Override
	public void onListMembers(List<MemberInfo> result) {

	}

	@Override
	public void onListMembersFail(long[] memberId, Throwable e) {

	}

	@Override
	public void onPurchaseProductsSingleId(List<PurchaseResultLog> result) {

	}

	@Override
	public void onPurchaseProductsSingleIdFail(long accountId, long productId, int amount, String tid, String gameAuth, Throwable e) {

	}

	@Override
	public void onPurchaseGameCurrencyProduct(long productId, String tid, long toMemberId) {

	}

	@Override
	public void onPurchaseGameCurrencyProductFail(long productId, String tid, long toMemberId, Throwable e) {

	}

	@Override
	public void onSearchMembers(PagingList<MemberInfo> result) {

	}

	@Override
	public void onSearchMembersFail(String keyword, SearchMembersOption opt, long start, long size, Throwable e) {

	}

	@Override
	public void onUnregisterDevice(boolean result) {

	}

	@Override
	public void onUnregisterDeviceFail(Throwable e) {

	}

	@Override
	public void onSaveValueToStorage(StorageType type, String key) {

	}

	@Override
	public void onSaveValueToStorageFail(StorageType type, String key, String data, Throwable e) {

	}

	@Override
	public void onListKeysFromStorageFail(StorageType type, Throwable e) {

	}

	@Override
	public void onListKeysFromStorage(List<String> result) {

	}

	@Override
	public void onGetValueFromStorage(StorageType type, long id, String key, String result) {

	}

	@Override
	public void onGetValueFromStorageFail(StorageType type, long id, String key, Throwable e) {

	}

	@Override
	public void onGetQuest(long questId, Quest result) {

	}

	@Override
	public void onGetQuestFail(long questId, Throwable e) {

	}

	@Override
	public void onListQuestgroups(List<QuestGroup> result) {

	}

	@Override
	public void onListQuestgroupsFail(Throwable e) {

	}

	@Override
	public void onListQuests(List<Quest> result) {

	}

	@Override
	public void onListQuestsFail(Throwable e) {

	}

	@Override
	public void onCompleteQuest(long questId, QuestCompleteType completeType, long amount, Quest result) {

	}

	@Override
	public void onCompleteQuestFail(long questId, QuestCompleteType completeType, long amount, Throwable e) {

	}

	@Override
	public void onCompleteQuests(long[] questIds, QuestCompleteType completeType, long amount, List<Quest> result) {

	}

	@Override
	public void onCompleteQuestsFail(long[] questIds, QuestCompleteType completeType, long amount, Throwable e) {

	}

	@Override
	public void onListNotices(PagingList<Notice> result) {

	}

	@Override
	public void onListNoticesFail(Throwable e) {

	}

	@Override
	public void onGetNotice(Notice result) {

	}

	@Override
	public void onGetNoticeFail(long noticeId, Throwable e) {

	}

	/**
	 * Takes the next ExtendedToastInfo of the given type from ExtendedToastQueueHelper and shows
	 * it as a queue toast. An empty queue returns null, which ends the chain.
	 */
	public void pollAndShowToast(int type) {
		ExtendedToastInfo toastInfo = ExtendedToastQueueHelper.getInstance().pollToast(type);
		if (toastInfo != null) {
			showToast(toastInfo, false, true);
		}
	}

	/**
	 * Pass-through to the ExtendedToastQueueHelper singleton, so queued entries are held outside
	 * this delegate.
	 */
	private void queuingToastMessage(int type, ExtendedToastInfo toastInfo) {
		ExtendedToastQueueHelper.getInstance().queuingToastMessage(type, toastInfo);
	}

	@Override
	public void onListMissions(PagingList<Mission> result) {
	}

	@Override
	public void onListMissionsFail(Throwable e) {
	}

	@Override
	public void onFirstPurchaseOfNonconsumable(long productId, Boolean result) {
	}

	@Override
	public void onFirstPurchaseOfNonconsumableFail(long productId, Throwable e) {
	}

	@Override
	public void onPostMessage() {
	}

	@Override
	public void onPostMessageFail(SnsService svc, SnsBundle bundle, boolean isCancel) {
	}

	@Override
	public void onOpenMessagePostingView() {
	}

	@Override
	public void onFailedAdultAuthentication(Throwable e) {
	}

	@Override
	public void onRegisterDeviceTokenToPushServer() {
	}

	@Override
	public void onRegisterDeviceTokenToPushServerFail(String regId) {
	}

	@Override
	public void onUnregisterDeviceTokenToPushServer() {
	}

	@Override
	public void onUnregisterDeviceTokenToPushServerFail() {
	}

	@Override
	public void onPurchaseFail(String storeInAppId, long purchasedTime, Throwable e) {
	}

	@Override
	public void onPurchase(String storeInAppId, String transactionId, long purchasedTime, boolean isAlreadyPurchased) {
	}

	@Override
	public void incompletePurchase(String storeInAppId) {
	}

	@Override
	public void onRestoreCompletedPurchases() {
	}

	@Override
	public void onRestoreCompletedPurchasesFail(Throwable e) {
	}

	/**
	 * Logs the store in-app id, then passes a null property set for this transaction to PPImpl.
	 */
	@Override
	public void queryPurchaseProperties(String storeInAppId, String transactionId) {
		Utility.Log.i("test", "queryPurchaseProperties .. !! " + storeInAppId);
		PPImpl.getInstance().setPurchaseProperties(transactionId, null);
	}
}
