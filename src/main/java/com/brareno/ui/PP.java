package com.brareno.ui;

import android.app.Activity;
import android.content.Context;

import com.brareno.core.ApiCallback;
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
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.ToastBannerType;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.ProductLifeType;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.ui.activity.BrareNoMain;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Main SDK interface. Calls that take an ApiCallback report their result to it, and most have a
 * matching onX/onXFail pair in PPDelegate, which is set through setDelegate. Argument order is not
 * uniform: getNotice, listNotices, listMissions, completeTransaction and some purchase calls take
 * the callback first, while most others take it last.
 */
public interface PP {

    /**
     * Passed to setBgImage and returned by getBgImageTileMode. Tile and Stretch are the only two
     * modes.
     */
    enum BgTileMode {
        Tile, Stretch
    }

    /**
     * Request code for openSignUp when the caller has none of its own. onActivityResult tells
     * results apart only by request code, so keep the Activity's other request codes different
     * from this value.
     */
    int DEFAULT_SIGNUP_REQ_CODE = 456;
    /**
     * Bundle key that a failed sign-up result stores its exception under. Anyone reading the
     * result must use this exact string.
     */
    String SIGNUP_FAIL_BUNDLE_KEY_EXCEPTION = "exception";

    /**
     * These result codes are distinct from each other and from Activity.RESULT_OK (-1) and
     * RESULT_CANCELED (0), so a caller can tell them apart. Keep any new code distinct as well.
     */
    static final int RESULT_OK_ALREADY_PURCHASED = 1123899;
    static final int RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION = 1123900;
    static final int RESULT_CODE_ERR_MOBILE_GAMEAUTH = 1123901;
    static final int RESULT_CODE_NOT_DELIVERED = 1123905;

    /**
     * This is the only toast banner target defined here. Pass it as the target argument of
     * updateToastBannerDisplayState.
     */
    static final int TOASTBANNER_TYPE_ACHIEVEMENT = 2;

    /**
     * SHOW and POSTPONE are the only two states defined for updateToastBannerDisplayState. Other
     * ints fall outside the set its javadoc lists.
     */
    static final int TOASTBANNER_DISPLAY_STATE_SHOW = 0;
    static final int TOASTBANNER_DISPLAY_STATE_POSTPONE = 1;

    void setMopAppId(String mopAppId);

    /**
     * 자동로그인
     */
    void autoLogin();

    /**
     * Follows up on autoLogin. The handler's callbacks name the possible outcomes: success, error,
     * not tried, not finished, member merge, password input and adult authentication.
     * AutoLoginResultHandlerImpl ignores all of them, so pass a subclass to act on any outcome.
     */
    void handleAutoLoginResult(Activity activity, AutoLoginResultHandler handler, int reqCode);

    /**
     * 회원가입 화면 열기
     */
    void openSignUp(Activity activity, int requestCode);

    /**
     * set region
     * 
     * @param region
     */
    void setLocation(String region);

    /**
     * SDK 버전 표시 여부 설정
     * 
     * @param visible
     */
    void displaySDKVersion(boolean visible);

    /**
     * <b>'로그인'</b>상태 인지 반환
     */
    boolean isLogin();

    /**
     * This is the form that takes every argument: provider name, product type and price.
     * openPurchaseProduct and openPurchaseGameCurrencyProduct take fewer. quantity is an int while
     * price is a long.
     */
    String openPurchase(Activity activity, long productId, String providerName, ProductBase.ProductType productType,
                        String extraString, int quantity, long price);

    /**
     * Shorter form of openPurchase without provider name, product type or price. It returns a
     * String like the other purchase openers.
     */
    String openPurchaseProduct(Activity activity, long productId, String extraString, int quantity);

    /**
     * Game-currency variant that takes no extraString. Only the product id and quantity are
     * supplied.
     */
    String openPurchaseGameCurrencyProduct(Activity activity, long productId, int quantity);

    /**
     * 앱 구매 정보 키-밸류.
     * 
     * @param key
     * @param value
     */
    void setPurchaseProperties(String key, String value);

    /**
     * 연결 SNS상태 반환
     * 
     * @param service
     */
    boolean isSnsConnected(SnsService service);

    /**
     * 해당 서비스에 메시지 작성
     * 
     * @param service
     */
    void openMessagePosting(Activity activity, SnsService service, SnsBundle requiredValue, int requestCode);

    /**
     * AldanexPlus에 등록된 프로모션 배너 표시
     */
    boolean openPromotionBanner(String url, Activity activity);

    /**
     * AldanexPlus에 등록된 프로모션 배너 중 텍스트 배너 표시
     */
    boolean openPromotionTextBanner(String url, Activity activity);

    /**
     * SnsService에 글 작성
     * 
     * @param service
     * @param msg
     */
    boolean postToSns(SnsService service, String msg, ApiCallback<SnsService> callback);

    /**
     * Purchase Success 통지
     * 
     * @param transactionId
     */
    void finishPurchase(String transactionId);

    /**
     * 현재 로그인한 멤버 정보를 가져옴
     */
    Member getMemberInfo();

    /**
     * 리더보드에 점수 등록
     */
    boolean submitScore(ScorePostParam param, ApiCallback<ScorePostResult> callback);

    /**
     * Setter
     * 
     * @param delegate
     */
    void setDelegate(PPDelegate delegate);

    /**
     * Getter
     * 
     * @return delegate
     */
    PPDelegate getDelegate();

    /**
     * SDK PASS 값
     * 
     * @param extraString
     */
    void setSessionExtraString(String extraString);

    /**
     * 도전과제 목록 호출
     */
    void listAchievement(ApiCallback<List<Achievement>> callback);

    /**
     * 도전과제 상태 설정
     */
    boolean postAchievementStatus(long achievementId, Achievement.Status status, ApiCallback<Achievement> callback);

    /**
     * 도전과제 페이지를 연다.
     */
    void openAchievement(Activity activity);

    /**
     * 리더보드 메뉴 호출
     */
    void listLeaderboard(String category, ApiCallback<List<LeaderboardMenu>> callback);

    /**
     * 리더보드 페이지를 연다.
     */
    void openLeaderboard(Activity activity);

    /**
     * 특정 리더보드를 연다.
     * 
     * @param sclmappId
     */
    void openLeaderboard(Activity activity, long sclmappId);

    /**
     * 랭킹 목록 - 글로벌 랭킹
     */
    void listLeaderboardRankInGlobal(LeaderboardParam lbParam, PagingParam paginationParam, ApiCallback<Scores> callback);

    /**
     * 랭킹 목록 - 친구 랭킹
     */
    boolean listLeaderboardRankInFriends(LeaderboardParam lbParam, PagingParam paginationParam, ApiCallback<Scores> callback);

    /**
     * 리더보드 in Global of 자신의 기록
     */
    boolean listLeaderboardRankForMeInGlobal(LeaderboardParam lbParam, long lbId, ApiCallback<List<Ranker>> callback);

    /**
     * 리더보드 in Friends of 자신의 기록
     */
    boolean listLeaderboardRankForMeInFriends(LeaderboardParam lbParam, long lbId, ApiCallback<List<Ranker>> callback);

    /**
     * 공지사항 상세 정보 콜
     * 
     * @param callback
     * @param id
     */
    void getNotice(ApiCallback<Notice> callback, long id);

    /**
     * 공지사항 목록 콜
     */
    void listNotices(ApiCallback<PagingList<Notice>> callback, PagingParam paginationParam);

    /**
     * 국가-지역 정보
     * 
     * @param callback
     * @param countryId
     */
    void listArea(long countryId, ApiCallback<List<District>> callback);

    /**
     * 제어판(대쉬보드) 열기
     */
    void openDashboard(Activity activity);

    /**
     * tabId 로 표시하고 싶은 페이지 열기
     * 
     * @param tabId
     */
    void openDashboard(Activity activity, BrareNoMain.TabId tabId);

    /**
     * 구매 초기화
     */
    void initializePurchase(Map<String, Object> eventParams);

    /**
     * 트랜잭션이 완료되지 않은 Payment 목록 조회
     */
    boolean listIncompleteTransactions(ApiCallback<List<Payment>> callback);

    /**
     * 결제 요청
     */
    void purchase(Activity activity, String productId);

    /**
     * 완료된 구매 복원
     */
    void restoreCompletedPurchases(Activity activity);

    /**
     * 비소모성 상품의 첫 구매 여부 조회
     */
    void firstPurchaseOfNonconsumable(long productId, ApiCallback<Boolean> callback);

    /**
     * Tstore 상품 등록
     */
    void registerProductOfTstore(ApiCallback<AppProduct> callback, String productId, String name, String description,
                                 String link);

    /**
     * Tstore 게임 아이템 가상재화 상품 등록
     */
    void registerGameCurrencyProductOfTstore(ApiCallback<VaProduct> callback, String productId, String name,
                                             String description, String link, long amount);

    /**
     * 카테고리별 전시 상품 목록 조회
     */
    void listProductsByCategory(String name, ApiCallback<List<AppProduct>> callback);

    /**
     * 전시 상품 목록 조회
     */
    void listProducts(ApiCallback<List<AppProduct>> callback);

    /**
     * 전시상품의 단일 조회
     */
    void getProduct(long productId, ApiCallback<AppProduct> callback);

    /**
     * 인증 완료된 거래의 조회
     */
    boolean listTransactions(ApiCallback<List<Payment>> callback);

    /**
     * 개별 거래의 조회
     */
    boolean getTransaction(ApiCallback<Payment> callback, String transactionId);

    /**
     * 보유 아이템 목록 조회
     */
    boolean listInventoryItems(ApiCallback<Map<String, List<PurchaseResultLog>>> callback);

    /**
     * 게임 아이템 가상재화 계좌의 잔액 차감 요청
     */
    boolean deductAccount(long accountId, long productId, long amount, long transactionId, String providerName,
                          ApiCallback<VaAccount> callback);

    /**
     * 가상재화 계좌 목록
     */
    boolean listAccounts(ApiCallback<List<VaAccount>> callback);

    /**
     * 단일 product item id 로 상품 구매
     */
    String purchaseProductsSingleId(long productId, long productItemId, int quantity, String providerName,
                                    ApiCallback<List<PurchaseResultLog>> callback);

    /**
     * 여러 product item id 로 상품 구매
     */
    String purchaseProductsMultiId(long productId, long[] productItemIds, String reservedString,
                                   ApiCallback<List<PurchaseResultLog>> callback);

    /**
     * 해당 타입의 보유 아이템 목록 조회
     */
    boolean listInventoryItemsByType(ProductLifeType type, ApiCallback<List<PurchaseResultLog>> callback);

    /**
     * 보유한 아이템 consuming 처리
     */
    boolean consumeProduct(long productId, long productItemId, ApiCallback<PurchaseResultLog> callback);

    /**
     * 게임 아이템 가상재화 계좌 거래내역 목록
     */
    boolean listGameCurrencyProductTransactions(long accountId, PagingParam paginationParam,
                                                ApiCallback<PagingList<VaChargeHistory>> callback);

    /**
     * 게임 아이템 가상재화 product(계좌충전상품) 목록 조회
     */
    void listGameCurrencyProducts(ApiCallback<List<VaProduct>> callback);

    /**
     * 해당 category에 해당하는 게임 아이템 가상재화 product(계좌충전상품) 목록 조회
     */
    void listGameCurrencyProductsByCategory(String category, ApiCallback<List<VaProduct>> callback);

    /**
     * 게임 아이템 가상재화 단일 product(계좌충전상품) 조회.
     */
    void getGameCurrencyProduct(long productId, ApiCallback<VaProduct> callback);

    /**
     * 결제 트랜잭션 ID 반환
     */
    String getGeneratedTransactionID();

    /**
     * 게임 아이템 가상재화 계좌 충전
     * 
     * @param productId
     * @param transactionId
     */
    String purchaseGameCurrencyProduct(ApiCallback<VaProduct> callback, long productId, long transactionId);

    /**
     * 직접 앱 결제 트랜잭션 생성/반영
     * 
     * @param transactionId
     * @param receipt
     */
    boolean completeTransaction(ApiCallback<Boolean> callback, String transactionId, String receipt);

    /**
     * 퀘스트 목록
     */
    boolean listQuests(Long objectItemId, QuestRepeatType repeatType, QuestCompleteType completeType,
                       ApiCallback<List<Quest>> callback);

    /**
     * 퀘스트 그룹 목록
     */
    boolean listQuestgroups(ApiCallback<List<QuestGroup>> callback);

    /**
     * 유저 퀘스트 상태 조회
     */
    boolean getQuest(long questId, ApiCallback<Quest> callback);

    /**
     * 여러 퀘스트 완료 처리
     */
    boolean completeQuests(long[] objectItemIds, QuestCompleteType completeType, long count, String memoData,
                           ApiCallback<List<Quest>> callabck);

    /**
     * 퀘스트 완료 처리
     */
    boolean completeQuest(long questId, QuestCompleteType completeType, long count, String memoData,
                          ApiCallback<Quest> callback);

    /**
     * 스토리지에 값 저장하기
     */
    boolean saveValueToStorage(Storage.StorageType type, String key, String value, ApiCallback<Boolean> callback);

    /**
     * 스토리지에 값 불러오기
     */
    boolean getValueFromStorage(Storage.StorageType type, long memberAppId, String key, ApiCallback<Storage> callback);

    /**
     * 스토리지에 저장된 key List 불러오기
     */
    boolean listKeysFromStorage(Storage.StorageType type, ApiCallback<List<String>> callback);

    /**
     * GCM 서비스 시작하기
     */
    void startGCMService(Context ctx);

    /**
     * 디바이스 토큰 서버에 등록
     */
    void registerDeviceTokenToPushServer(String mop_appid, ApiCallback<Boolean> callback);

    /**
     * 디바이스 토큰 서버에서 삭제
     */
    void unregisterDeviceTokenToPushServer(ApiCallback<Boolean> callback);

    /**
     * 디바이스 등록 해제
     */
    boolean unregisterDevice(ApiCallback<Boolean> callback);

    /**
     * 멤버 앱 정보 조회
     */
    boolean getMemberAppInfo(ApiCallback<MemberAppInfo> callback);

    /**
     * 토스트 배너 표시 상태 갱신
     * 
     * @param target
     *            ex) TOASTBANNER_TYPE_ACHIEVEMENT
     * @param state
     *            TOASTBANNER_DISPLAY_STATE_SHOW or TOASTBANNER_DISPLAY_STATE_POSTPONE
     */
    void updateToastBannerDisplayState(int target, int state);

    /**
     * minLevel and maxLevel bound the search together. onSearchMembersFail reports back the
     * keyword, option and both levels, but not countryId or friendsOnly.
     */
    boolean searchMembers(String keyword, Friend.SearchMembersOption option, long minLevel, long maxLevel, long countryId,
                          boolean friendsOnly, ApiCallback<PagingList<MemberInfo>> callback);

    /**
     * The array of ids is handed back to onListMembersFail, so a failure can be matched to its
     * request.
     */
    boolean listMembers(long[] memberIds, ApiCallback<List<MemberInfo>> callback);

    /**
     * Paged like listNotices and listMissions, but here the PagingParam comes before the callback.
     */
    boolean listFriend(PagingParam paginationParam, ApiCallback<PagingList<Friend>> callback);

    /**
     * The callback comes first here, before the PagingParam, which is the reverse of listFriend.
     */
    void listMissions(ApiCallback<PagingList<Mission>> callback, PagingParam paginationParam);

    /**
     * Results also map to onListPromotionBanners and onListPromotionBannersFail on the delegate.
     */
    void listPromotionBanners(ApiCallback<List<AppBanner>> callback);

    /**
     * Takes an EnumSet, so several banner types can be requested in one call.
     */
    void showToastBanner(EnumSet<ToastBannerType> types);

    /**
     * Paired with getBgImageTileMode and getBgImageAssetPath, which read the image and mode back.
     */
    void setBgImage(String absPath, BgTileMode bgTileMode);

    BgTileMode getBgImageTileMode();

    String getBgImageAssetPath();
}
