/*
 * Declares the callback surface through which asynchronous SDK results reach the game, and PP's
 * setDelegate and getDelegate store and return an implementation of it. Most operations get a
 * success method and a matching Fail method. The Fail variants usually repeat the request
 * arguments, so an implementation can tell which call failed without keeping its own record.
 * Several results arrive as a different type, or with fewer fields, than the ApiCallback type of
 * the matching PP method.
 */
package com.brareno.ui;

import com.brareno.core.PPStatusListener;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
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
import com.brareno.core.model.Storage;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;

import java.util.List;
import java.util.Map;

/**
 * Extending PPStatusListener means an implementer must also supply that interface's members. Three
 * of them are redeclared at the end of this interface.
 */
public interface PPDelegate extends PPStatusListener { 
	/**
	 * The values passed to onBrareNoAppear and onBrareNoDisappear.
	 */
	public enum UIType {
		/**
		 * These are the four screens an appear or disappear notification can name. A new constant
		 * widens the set that every implementer's switch has to handle.
		 */
		DASHBOARD, LEADERBOARD, ACHIEVEMENT, PAYMENT
	}

	/**
	 * UI Open 상태 변경
	 */
	public void onBrareNoAppear(UIType type);
	/**
	 * A final parameter in an interface method is not part of its signature, so implementations
	 * may declare mod without final.
	 */
	public void onBrareNoDisappear(final UIType mod);

	/**
	 * Transactions are keyed by the same String transactionId that PP.getTransaction and
	 * finishPurchase take.
	 */
	public void onGetTransaction(String transactionId, Payment payment);
	public void onGetTransactionFail(String transactionId, Throwable e);
	/**
	 * The category comes back in both outcomes, so one implementation can keep several category
	 * requests apart.
	 */
	public void onListProductsByCategory(String category, List<AppProduct> products);
	public void onListProductsByCategoryFail(String category, Throwable e);


	public void onListPromotionBanners(List<AppBanner> appBanners);
	public void onListPromotionBannersFail(Throwable exception);
	
	/**
	 * 생성된 ppTransactionId를 발급 받았을때 
	 * 
	 * @param result
	 */
	public void incompletePurchase(String result);
	
	/**
	 * A result with success false here carries no Throwable. Only onPurchaseFail hands over an
	 * exception.
	 */
	public void onPurchase(String type, String productId, long price, boolean success);
	public void onPurchaseFail(String productId, long price, Throwable exception);
	public void onFirstPurchaseOfNonconsumable(long productId, Boolean firstPurchase);
	public void onFirstPurchaseOfNonconsumableFail(long productId, Throwable exception);

	/**
	 * Takes one ProductBase per call, while the argument-free onRestoreCompletedPurchases carries
	 * no list. Any collection of restored items therefore has to be built by the implementer.
	 */
	public void onCompleteRestoredTransaction(ProductBase productBase);
	public void onRestoreCompletedPurchases();
	public void onRestoreCompletedPurchasesFail(Throwable exception);


	public void onCompleteTransaction(String transactionId, Boolean result);
	public void onCompleteTransactionFail(String transactionId, Throwable exception);

	public void onListTransactionsFail(Throwable exception);
	public void onListTransactions(List<Payment> transactionLogList);
	public void onListIncompleteTransactionsFail(Throwable exception);
	public void onListIncompleteTransactions(List<Payment> result);
	public void onOpenMessagePostingView();
	public void onPostMessage();
	/**
	 * This failure has no Throwable. The messagePostingViewDismissed flag is the only value here
	 * that says whether the posting view was dismissed.
	 */
	public void onPostMessageFail(SnsService service, SnsBundle bundle, boolean messagePostingViewDismissed);
	public void onGetProductFail(long productId, Throwable exception);
	public void onGetProduct(AppProduct product) ;

	public void onListProductsFail(Throwable exception);
	public void onListProducts(List<AppProduct> products);

	public void onSearchMembers(PagingList<MemberInfo> memberInfoList);
	/**
	 * Only keyword, option and the level range come back. The countryId and friendsOnly arguments
	 * of PP.searchMembers do not.
	 */
	public void onSearchMembersFail(String keyword, Friend.SearchMembersOption option, long minLevel, long maxLevel, Throwable exception);

	public void onListFriend(PagingList<Friend> friends);

	public void onListFriendFail(Throwable exception);

	public void onListMembers(List<MemberInfo> members);
	public void onListMembersFail(long[] memberIds, Throwable exception);

	public void onRegisterDeviceTokenToPushServer();
	/**
	 * A push-token registration failure reports the token string rather than an exception, and the
	 * unregister failure below reports nothing at all.
	 */
	public void onRegisterDeviceTokenToPushServerFail(String token);

	public void onUnregisterDeviceTokenToPushServer();
	public void onUnregisterDeviceTokenToPushServerFail();
	
	public void onPurchaseProductsSingleId(List<PurchaseResultLog> purchaseResultLogList);
	/**
	 * The full purchase request is echoed, so a failed purchase can be reported or retried from
	 * these values alone.
	 */
	public void onPurchaseProductsSingleIdFail(long productId, long productItemId, int quantity,
											   String providerName, String reservedString, Throwable exception);
	public void onPurchaseProductsMultiId(List<PurchaseResultLog> purchaseResultLogList);
	public void onPurchaseProductsMultiIdFail(long productId, long[] productItemIds,
											   String reservedString, Throwable exception);

	public void onListInventoryItemsByType(List<PurchaseResultLog> purchaseResultLogList);
	public void onListInventoryItemsByTypeFail(Throwable exception);

	public void onListInventoryItems(Map<String, List<PurchaseResultLog>> itemLists);
	public void onListInventoryItemsFail(Throwable exception);

	/**
	 * A successful deduction delivers the resulting VaAccount.
	 */
	public void onDeductAccount(VaAccount vaAccount);
	public void onDeductAccountFail(long accountId, long productItemId, long amount,
									long transactionId, String providerName, Throwable exception);

	public void onListAccounts(List<VaAccount> vaAccount);
	public void onListAccountsFail(Throwable e);

	public void onConsumeProduct(PurchaseResultLog purchaseResultLog);
	public void onConsumeProductFail(long productItemId, Throwable e);

	public void onListGameCurrencyProductTransactions(PagingList<VaChargeHistory> chargehis);
	public void onListGameCurrencyProductTransactionsFail(Throwable e);

	public void onListGameCurrencyProducts(List<VaProduct> products);
	public void onListGameCurrencyProductsFail(Throwable e);

	public void onListGameCurrencyProductsByCategory(String category, List<VaProduct> products);
	public void onListGameCurrencyProductsByCategoryFail(String category, Throwable exception);

	public void onGetGameCurrencyProduct(VaProduct product);
	public void onGetGameCurrencyProductFail(long productId, Throwable exception);

	/**
	 * Only identifiers arrive here, although the ApiCallback of PP.purchaseGameCurrencyProduct is
	 * typed VaProduct.
	 */
	public void onPurchaseGameCurrencyProduct(long productId, String providerName, long transactionId);
	public void onPurchaseGameCurrencyProductFail(long productId, String providerName, long transactionId, Throwable exception);

	/**
	 * Both outcomes echo the object item ids, complete type and count, so a batch completion can
	 * be matched to its request.
	 */
	public void onCompleteQuests(long[] itemId, QuestCompleteType type, long count, List<Quest> quests);
	public void onCompleteQuestsFail(long[] itemId, QuestCompleteType type, long count, Throwable exception);

	public void onGetQuest(long questId, Quest quest);
	public void onGetQuestFail(long questId, Throwable exception);

	public void onCompleteQuest(long questId, QuestCompleteType type, long count, Quest quest);
	public void onCompleteQuestFail(long questId, QuestCompleteType type, long count, Throwable exception);

	public void onListQuestgroups(List<QuestGroup> questgroups);
	public void onListQuestgroupsFail(Throwable exception);

	public void onListQuests(List<Quest> quests);
	public void onListQuestsFail(Throwable exception);

	public void onGetMemberAppInfo(MemberAppInfo info);
	public void onGetMemberAppInfoFail(Throwable exception);

	public void onSubmitScore(ScorePostResult result);
	/**
	 * The failure is keyed by the leaderboard id, whereas PP.submitScore takes a ScorePostParam.
	 */
	public void onSubmitScoreFail(long lbId, Throwable exception);

	public void onListLeaderbord(List<LeaderboardMenu> leaderboards);
	public void onListLeaderbordFail(Throwable exception);

	public void onListLeaderbodRankInGlobal(Scores scores);
	public void onListLeaderbodRankInGlobalFail(LeaderboardParam leaderboardParam, Throwable exception);

	public void onListLeaderbodRankInFriends(Scores scores);
	public void onListLeaderbodRankInFriendsFail(LeaderboardParam leaderboardParam, Throwable exception);

	/**
	 * The "for me" callbacks return the LeaderboardParam but not the lbId that PP's matching
	 * methods also take.
	 */
	public void onListLeaderboardRankForMeInGlobal(LeaderboardParam leaderboardParam, List<Ranker> rankers);
	public void onListLeaderboardRankForMeInGlobalFail(LeaderboardParam leaderboardParam, Throwable exception);

	public void onListLeaderboardRankForMeInFriends(LeaderboardParam leaderboardParam, List<Ranker> rankers);
	public void onListLeaderboardRankForMeInFriendsFail(LeaderboardParam leaderboardParam, Throwable exception);

	public void onListNoticesFail(Throwable exception);
	public void onListNotices(PagingList<Notice> notice);

	public void onListArea(List<District> districts);
	public void onListAreaFail(Throwable exception);

	public void onGetNotice(Notice notice);
	public void onGetNoticeFail(long noticeId, Throwable exception);

	public void onClosePromotionBanner();

	public void onListMissions(PagingList<Mission> missons);
	public void onListMissionsFail(Throwable exception);

	public void onListAchievement(List<Achievement> achievements);
	public void onListAchievementFail(Throwable exception);

	public void onPostAchievementStatus(Achievement achievement);
	public void onPostAchievementStatusFail(long achievementId, Throwable exception);

	/**
	 * A successful save reports the type and key but not the stored value. The failure reports all
	 * three.
	 */
	public void onSaveValueToStorage(Storage.StorageType storageType, String key);
	public void onSaveValueToStorageFail(Storage.StorageType type, String key, String value, Throwable exception);

	/**
	 * The value arrives as a plain String, while PP.getValueFromStorage's callback is typed
	 * Storage.
	 */
	public void onGetValueFromStorage(Storage.StorageType storageType, long memberAppId, String key, String value);
	public void onGetValueFromStorageFail(Storage.StorageType storageType, long memberAppId, String key, Throwable exception);

	public void onListKeysFromStorage(List<String> keys);
	public void onListKeysFromStorageFail(Storage.StorageType storageType, Throwable exception);

	public void onPostToSns(SnsService service);
	public void onPostToSnsFail(SnsService service, Throwable exception);

	/**
	 * The boolean deviceRemoved is the only success detail for a device unregistration.
	 */
	public void onUnregisterDevice(boolean deviceRemoved);
	public void onUnregisterDeviceFail(Throwable exception);

	/**
	 * Uses the same key and value shape that PP.setPurchaseProperties accepts.
	 */
	public void queryPurchaseProperties(String key, String value);


	public void onLogin(Member me);
	/**
	 * The isAutologin flag separates failures of autoLogin() from other login paths that share
	 * this method.
	 */
	public void onLoginFail(boolean isAutologin, Throwable exception);

	@Override
	public void onNicknameChanged(String nickname);
	@Override
	public void onProfileImageChanged();
	@Override
	public void onMemberInfoChanged(Member member);

	/**
	 * Although declared without public, it is still implicitly public and abstract, as every
	 * interface method here is.
	 */
	void onFailedAdultAuthentication(Throwable cause);
}
