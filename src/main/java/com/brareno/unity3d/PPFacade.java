/*
 * Bridges a Unity game to the SDK behind PPImpl: Unity calls the public instance methods, which
 * forward each request to PPImpl.getInstance(), and results come back later as UnitySendMessage
 * calls to the game object named at initialization. Each message carries a method name such as
 * didLogIn or failedToPurchase and a JSON string built with the shared Gson instance. The
 * anonymous PPDelegate turns SDK events (login, logout, profile, SNS, purchase) into the same kind
 * of message. A PPFacade must be constructed and initializeBrareNo called first, because that call
 * stores the activity and target object and creates the main-looper Handler many methods post to.
 * Requests that can't start without a session are answered with SendLoginError.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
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
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.ProductLifeType;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.ui.AutoLoginResultHandler;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.unity3d.activity.PPFacadePaymentActivity;
import com.brareno.unity3d.activity.PPPurchaseBridgeActivity;
import com.brareno.unity3d.model.UnityError;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PPFacade Interface.
 */
public class PPFacade {
	/** Logging. */
	private static LogLevel mlogLevel = LogLevel.WARN;
	
	/**
	 * Written by UnityMessage on every call before the target check, so they hold the method name
	 * and payload of the most recent message, including one that was dropped because no game
	 * object was set yet.
	 */
	public static String sFunc = "";
	public static String sMsg = "";
	
	/**
	 * Static, but assigned in the constructor and replaced by each new PPFacade. Every send helper
	 * and delegate callback that serializes reads it, so an instance must exist before any of them
	 * runs.
	 */
	public static Gson gson = null;
	
	/**
	 * Assigned only in initializeBrareNo. It is the context for SDK screens and for every
	 * startActivity call below, so those methods need initialization first.
	 */
	private static Activity m_Activity = null;
	/**
	 * Name of the Unity object UnityMessage targets. It is empty until initializeBrareNo sets it,
	 * and while it is empty messages are only logged.
	 */
	private static String gameObject = "";
	
	/**
	 * Null until the first initializeBrareNo call, which also uses it as the once-only guard.
	 * Every method that posts to it therefore requires initialization first.
	 */
	private Handler m_Handler = null;
	
	/**
	 * Logs under the tag "pplus_facade" only when the configured level's number is no greater than
	 * ERROR's. logd applies the same test against DEBUG, so a configured level of ERROR keeps loge
	 * output and silences logd.
	 */
	public static void loge(String str) {
		if( mlogLevel.logLevel <= LogLevel.ERROR.logLevel ) {
			Log.e("pplus_facade", str);
	    }
	}

	public static void logd(String str) {
		if( mlogLevel.logLevel <= LogLevel.DEBUG.logLevel ) {
			Log.d("pplus_facade", str);
	    }
	}
	
	/**
	 * Compared with ranker member ids to set selfflag. Set on login and when the member's info
	 * changes, cleared on logout. While it is null, every ranker row gets "N".
	 */
	private Member member = null;
	/**
	 * Set by autoLogin and cleared by openLogin, onLogin and onLoginFail. onLogin reads it to
	 * choose didAutoLogIn over didLogIn. onLoginFail decides from its own isAutoLogin argument,
	 * not from this flag.
	 */
	boolean isAutoLoginFlag = false;
	
	/**
	 * One instance is reused and mutated by initializeBrareNo before the PPConfig is built. A call
	 * that throws partway through therefore leaves the fields already written changed.
	 */
	private PPConfig.OptionalConfig opConfigPort = new PPConfig.OptionalConfig();
	
    // Callback when some delegate methods are called.
    PPDelegate delegate = new PPDelegateImpl(){

        // Keeps the cached member current, so the selfflag comparison in the adjoin ranking
        // methods uses the latest member id.
        @Override
        public void onMemberInfoChanged(Member member) {
            PPFacade.this.member = member;
        }
        
        @Override
        public void onProfileImageChanged() {
        	SendSuc("didUpdateProfile","");
        }

        // The nickname is serialized through Gson, so quotes and other special characters are
        // escaped. For example, a nickname of abc sends {"nickname":"abc"}.
        @Override
        public void onNicknameChanged(String newNickname) {
            Map<String, String> map = new HashMap<String,String>();
            map.put("nickname" , newNickname);
            SendSuc("didUpdateNickname",gson.toJson(map));
        }

        // Clears the cached member before notifying Unity, so rankings fetched after logout mark
        // no row as the player's own.
        @Override
        public void onLogout() {
            member = null;
            SendSuc("didLogOut","");
        }
        
        // The connection state is encoded as the number 1 or 0 under "Interlocked". For example,
        // connecting FB sends didChangeFacebookInterlock with {"Interlocked":1}. A service other
        // than FB or TWT produces no message.
        @Override
        public void onSnsConnectStatusChanged(SnsService service, boolean isConnect) {
        	long temp = 0;
            if( isConnect ) temp = 1;
            if ( service == SnsService.FB ) {
            	String newResult = String.format( "{\"Interlocked\":%1$d}", temp);
				SendSuc("didChangeFacebookInterlock",newResult);
			} else if ( service == SnsService.TWT ) {
				String newResult = String.format("{\"Interlocked\":%1$d}", temp);
				SendSuc("didChangeTwitterInterlock",newResult);
			}
        }

        // Sent for any UI type, and only when a target object is set; without one, UnityMessage
        // would otherwise log an error.
        @Override
		public void onBrareNoDisappear(PPDelegate.UIType type) {
        	if( gameObject != null && gameObject.length() > 0 ) {
        		SendSuc("didCloseBrareNoView","");
			}
		}

        @Override
        public void onClosePromotionBanner() {
        	SendSuc("didClosePromotionBanner","");
        }
    	
		// The product id is written as an unquoted number through %d, e.g. {"product_id":42}, so
		// Unity receives a numeric field.
		@Override
		public void onCompleteRestoredTransaction(ProductBase product) {
        	String newResult = String.format("{\"product_id\":%1$d}", product.getProductId() );
        	SendSuc("didCompleteRestoredTransaction",newResult);
		}

        @Override
        public void onLogin(Member member) {
            // Calls the base implementation first, then caches the member for the ranking selfflag
            // and for onMemberInfoChanged-style comparisons.
            super.onLogin(member);
            // success to login.
            PPFacade.this.member = member;
            
            String nickname = null;
            String adult = null;
            String extraInfo = null;
            
            // Each of the three values starts as null and stays null when its source is missing.
            // String.format then prints the word null, which becomes a JSON null literal in the
            // payload.
            if( member.getNickname() != null ) {
            	nickname = gson.toJson(member.getNickname());
            }
            // PPFacadeUtil.getYn is called twice; its non-null result is wrapped in quotes so the
            // adult field becomes a JSON string.
            if( PPFacadeUtil.getYn( member.getAdultAuthYn() ) != null ) {
            	adult = String.format("\"%s\"", PPFacadeUtil.getYn( member.getAdultAuthYn() ));
            }
            JsonObject joExtraInfo = member.getExtraInfos();
            if( joExtraInfo != null ) {
            	extraInfo = joExtraInfo.toString();
            }
            
        	// The payload is built as text, not through Gson. The nickname is already quoted JSON
        	// from gson.toJson, adult is the quoted getYn text, and extraInfo is the raw
        	// JsonObject text. With nickname abc and no extra info this yields
        	// {"nickname":"abc","adult":<quoted getYn value>,"extraInfo":null}.
        	String jsonString = String.format("{\"nickname\":%s,\"adult\":%s,\"extraInfo\":%s}",nickname, adult,extraInfo);
        	
            if( isAutoLoginFlag )
            	SendSuc("didAutoLogIn",jsonString);
            else
            	SendSuc("didLogIn",jsonString);
            // Reset after reporting, so a later manual login without autoLogin is reported as
            // didLogIn.
            isAutoLoginFlag = false;
        }

        @Override
		public void onLoginFail(boolean isAutoLogin, Throwable e) {
	 		// An auto-login failure sends an empty failedToAutoLogIn without the throwable. A
	 		// manual failure goes through SendError, so Unity receives an error object built from
	 		// the exception.
	 		if( isAutoLogin )
        		SendSuc("failedToAutoLogIn","");
	 		else
	 			SendError("failedToLogIn", e, null);
	 		isAutoLoginFlag = false;
		}

		@Override
		public void onPostMessage() {
            SendSuc("didPostMessage","");
		}

		@Override
		public void onPostMessageFail(SnsService svc, SnsBundle bundle, boolean isCancel) {
			String msg = null;
			// A cancelled post is reported with Code "4001" and any other failure with "4002". The
			// service and bundle are not included, and the message goes straight to UnityMessage
			// rather than through SendError.
			if( isCancel ) {
				msg = String.format("{\"error\":{\"Error Domain\":\"don't care\",\"Code\":\"%s\"}}", "4001");
			} else {
				msg = String.format("{\"error\":{\"Error Domain\":\"don't care\",\"Code\":\"%s\"}}", "4002");
			}
			UnityMessage("failedToPostMessage", msg);
		}

		@Override
		public void onPurchase(String storeInAppId, String transactionId, long purchasedTime, boolean isAlreadyPurchased) {
            // The result is nested as {"purchase":{...}}. is_already_purchased_product is the
            // string "1" or "0", not a number.
            Map<String, Object> map = new HashMap<String,Object>();
            Map<String, Object> mapSub = new HashMap<String,Object>();
            mapSub.put("store_inapp_id" , storeInAppId);
            mapSub.put("is_already_purchased_product" , (isAlreadyPurchased)?"1":"0");
            mapSub.put("transaction_id" , transactionId);
            // Integer division turns milliseconds into whole seconds. For example, 1500000001234 /
            // 1000 gives 1500000001, and the remainder 234 is dropped.
            mapSub.put("transaction_date" , purchasedTime/1000l);
            map.put("purchase" , mapSub);
            SendSuc("didPurchase",gson.toJson(map));
		}

		@Override
		public void onPurchaseFail(String storeInAppId, long purchasedTime, Throwable e) {
            // These two fields are passed to SendError as additions, so they end up at the top
            // level of the failure payload next to "error".
            Map<Object, Object> map = new HashMap<Object,Object>();
            map.put("store_inapp_id" , storeInAppId);
            map.put("transaction_date" , purchasedTime/1000l);

            SendError("failedToPurchase",e,map);
		}

		@Override
		public void incompletePurchase(String storeInAppId) {
			// Runs the base implementation before telling Unity which store in-app id is
			// incomplete.
			super.incompletePurchase(storeInAppId);			
			String newResult = String.format("{\"store_inapp_id\":\"%s\"}", storeInAppId );
			SendSuc("incompletePurchase",newResult);
		}

		@Override
		public void queryPurchaseProperties(String storeInAppId, String transactionId) {
			// Sends both ids as a flat JSON object under queryPurchaseProperties, serialized
			// through Gson so the values are escaped.
			Map<String, String> map = new HashMap<String,String>();
			map.put("store_inapp_id" , storeInAppId);
			map.put("transaction_id" , transactionId);
			SendSuc("queryPurchaseProperties",gson.toJson(map));
		}

		@Override
		public void onRestoreCompletedPurchases() {
			SendSuc("didRestoreCompletedPurchases","");
		}

		@Override
		public void onRestoreCompletedPurchasesFail(Throwable e) {
			SendError("failedToRestoreCompletedPurchases",e,null);
		}
    };
    
	public PPFacade() {
        GsonBuilder gb = new GsonBuilder().serializeNulls().disableHtmlEscaping().disableInnerClassSerialization();
    	gson = gb.create();
    	logd("PPFacade()");
	}
	
	/**
	 * The single exit for all messages to Unity. The success and error helpers and
	 * onPostMessageFail all funnel here.
	 */
	public static void UnityMessage(String func, String msg) {
		sFunc = func;
		sMsg = msg;
    	// Before initializeBrareNo sets a target, messages are only logged at error level and
    	// never reach Unity.
    	if( gameObject == null || gameObject.length() == 0 ) {
	    	loge("Invalid gameObject. func:"+func+", msg:"+msg);
    		return;
    	}
		// UnitySendMessage invokes the method named func on the named Unity object and passes msg
		// as its single string argument.
		UnityPlayer.UnitySendMessage(gameObject, func, msg);
	}
	
	/**
	 * Kept separate from UnityMessage so success paths read symmetrically with SendError; it adds
	 * nothing beyond forwarding.
	 */
	public static void SendSuc(String func,String msg) {
		UnityMessage(func,msg);
	}
	
	/**
	 * Builds one of two error shapes. An ApiFailException becomes a UnityError built from the
	 * exception's params, result code and code name. Any other throwable becomes a plain map with
	 * "Error Domain" and "Code", where Code is "timeout" for TimeoutException and "request fail"
	 * otherwise. Additions are merged at the top level, so an addition keyed "error" would replace
	 * the error entry.
	 */
	public static void SendError(String func,Throwable e, Map<Object, Object> addition) {
		loge("func:"+func+",error:"+e.getMessage());
		if( e instanceof ApiFailException ) {
			ApiFailException ee = (ApiFailException)e;
			UnityError err = new UnityError(ee.errorParams, ee.resultCode.code, ee.resultCode.name());
            // The UnityError's Code field is overwritten with "request fail" for every API
            // failure. The server's own code travels in the constructor arguments instead.
            err.Code = "request fail";
            Map<Object, Object> map = new HashMap<Object,Object>();
            map.put("error" , err);
            if( addition != null && addition.size() > 0 ) {
            	map.putAll(addition);
            }
            UnityMessage(func,gson.toJson(map));
        } else {
        	String code = "";
        	// Example: a timeout while updating a score sends failedToUpdateMyScore with
        	// {"error":{"Error Domain":"don't
        	// care","Code":"timeout"},"score":100,"leaderboard":3}. Key order follows HashMap
        	// iteration and is not fixed.
        	if( e instanceof TimeoutException ) {
				code = "timeout";
        	} else {
        		code = "request fail";
        	}
            Map<Object, Object> map = new HashMap<Object,Object>();
        	Map<String,Object> mapSub1 = new HashMap<String,Object>();
        	mapSub1.put("Error Domain" , "don't care");
            mapSub1.put("Code" , code);
            map.put("error" , mapSub1);
            if( addition != null && addition.size() > 0 ) {
            	map.putAll(addition);
            }
            UnityMessage(func,gson.toJson(map));
        }
	}
	
    /**
     * Same shape as the ApiFailException branch of SendError, but with null error params and a
     * caller-chosen code and name. Additions are merged at the top level only when the map is
     * non-empty.
     */
    public static void SendCustomError(String func,String code,String name, Map addition) {
        UnityError err = new UnityError(null, code, name);
        err.Code = "request fail";
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("error" , err);
        if( addition != null && addition.size() > 0 ) {
        	map.putAll(addition);
        }
        UnityMessage(func,gson.toJson(map));
    }
    
    public static void SendLoginError(String func, Map<Object, Object> addition ) {
        // Always reports the ErrorCode.API_ERR_AUTH_ACCESS_TOKEN code and name. The methods below
        // use it whenever isLogin() is false or an SDK call returns false synchronously.
        SendCustomError(func,ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code,ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.name(), addition);
    }
	
	/**
     * initialize Aldanex Plus SDK. If you already called this before, it will be ignored.
     * @return boolean true:success, false:fail
     */
	public boolean initializeBrareNo( Activity ac, String gameObject, int appId, String appKey, String appSecret, boolean isStandalone, int apiServer
			, String country, boolean adultAuthRequired, String screenOrientation, String logLevel, String pg, String gcmSenderId) {
		// The method returns false only through the else branch below. A failing argument
		// conversion throws instead of returning.
		boolean isInitialized = false;
		
		// The handler is created once the config has been built. Because it doubles as the
		// guard, every later call is rejected whatever its arguments.
		if( m_Handler == null ) {
			// The Unity-side integer is converted by PPFacadeUtil before the config is built.
			PPConfig.ApiServer apiServerTemp = PPFacadeUtil.convertUnityType_ApiServer( apiServer );

			// Each valueOf needs the exact enum constant name and throws IllegalArgumentException
			// otherwise. Since that happens before m_Handler is assigned, the guard stays open and
			// a corrected call can retry, but fields of opConfigPort and mlogLevel set earlier may
			// already have changed.
			opConfigPort.screenOrientation = PPConfig.ScreenOrientation.valueOf(screenOrientation);
			opConfigPort.logLevel = LogLevel.valueOf(logLevel);
			opConfigPort.isStandalone = isStandalone;
			opConfigPort.pg = PPConfig.PG.valueOf(pg);
			// From here on, loge and logd in this class follow the level passed in, not the WARN
			// default.
			mlogLevel = opConfigPort.logLevel;
			opConfigPort.gcmSenderId = gcmSenderId;
			
			m_Activity = ac;
			PPFacade.gameObject = gameObject;
			// Country.valueOf can also throw here, which is still before the handler exists, so a
			// retry is possible in that case as well.
			PPConfig config = new PPConfig( appId, appKey, appSecret, apiServerTemp, PPConfig.Country.valueOf(country), adultAuthRequired, opConfigPort );
			// Bound to the main looper, so runnables posted by later methods run on the UI thread
			// whichever thread Unity calls from. It is assigned only after every conversion has
			// succeeded, which is what closes the once-only guard.
			m_Handler = new Handler( Looper.getMainLooper() );
			// The SDK receives the application context, the delegate above and the same handler
			// the facade posts to.
			PPImpl.init( config, delegate, m_Activity.getApplicationContext(), m_Handler );
			
			isInitialized = true;
		} else {
			PPFacade.loge("initializeBrareNo fail. you already called initializeBrareNo API");
		}
		return isInitialized;
	}

	/**
     * initialize purchase. Values of "involve_server" and "server_type" are passed as booleans,
     * all other values as strings.
	 */
	public void initializePurchase(String [] key, String [] value) {
		// The key and value arrays are read in parallel, so value needs at least as many entries
		// as key. With duplicate keys, the last one wins.
		HashMap<String, Object> map = new HashMap<String,Object>();
		for (int i = 0; i < key.length; i++){
			if( key[i].equals("involve_server") || key[i].equals("server_type") ) {
				// Boolean.valueOf is true only for "true" in any case. For example, "TRUE" gives
				// true, and "1" or "yes" gives false.
				boolean temp = Boolean.valueOf(value[i]);
				map.put(key[i], temp);
			} else {
				map.put(key[i], value[i]);
			}			
		}
		PPImpl.getInstance().initializePurchase(map);
	}
	
	
    /**
     * Try to auto login without UI.
     */
	public void autoLogin() {
		// Set before posting, so an onLogin triggered by this attempt reports didAutoLogIn.
		isAutoLoginFlag = true;
    	// Both the attempt and the result check run on the main thread. The check is posted 500 ms
    	// after autoLogin() has been called, from inside the first runnable.
    	m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().autoLogin();
		    	m_Handler.postDelayed(new Runnable(){
	    			@Override
	    			public void run() {
	    				handleAutoLoginResult();
	    			}}, 500l);
    		}});
    }
    
	/**
	 * login to brareno.
	 */
	public void openLogin() {
		// Cleared so a successful login from this screen reports didLogIn. Unlike autoLogin, this
		// call runs on the caller's thread without posting.
		isAutoLoginFlag = false;
		PPImpl.getInstance().openSignUp(m_Activity, -1);
	}
	
    private void handleAutoLoginResult() {
    	// A new result handler is created for each check. PPImpl reports the current auto-login
    	// state to it.
    	CustomAutoLoginResultHandler handler = new CustomAutoLoginResultHandler();
        PPImpl.getInstance().handleAutoLoginResult(m_Activity, handler, -1);
    }
    
    /**
     * Only onAutoLoginNotFinished does more than write a debug log line. None of these methods
     * sends a message to Unity.
     */
    class CustomAutoLoginResultHandler implements AutoLoginResultHandler {

        @Override
        public void onSuccess() {
            PPFacade.logd("onSuccess");
        }

        @Override
        public void onError(Throwable throwable) {
            PPFacade.logd("onError:"+throwable.toString());
        }

        @Override
        public void onAutoLoginNotFinished() {
            PPFacade.logd("onAutoLoginNotFinished");
            // Reschedules the check every 500 ms, so polling continues until the SDK reports any
            // other outcome. Each pass creates a fresh handler through handleAutoLoginResult.
            m_Handler.postDelayed(new Runnable(){
    			@Override
    			public void run() {
    				handleAutoLoginResult();
    			}}, 500l);
        }

        @Override
        public void onMemberMergeRequired() {
            PPFacade.logd("onMemberMergeRequired");
        }

        @Override
        public void onPasswordInputRequired() {
            PPFacade.logd("onPasswordInputRequired");
        }

        @Override
        public void onAdultAuthenticationRequired() {
            PPFacade.logd("onAdultAuthenticationRequired");
        }

        @Override
        public void onAutoLoginNotTried() {
            PPFacade.logd("onAutoLoginNotTried");
        }
    }

    /**
     * get myProfile. Sends a login error if you call this before login succeeds.
     */
    public void myProfile() {
    	// Checks the session first and answers failedToRetrieveMyProfile as a login error. With a
    	// session but no member info, only a debug log line is written and Unity receives nothing.
    	if( PPImpl.getInstance().isLogin() == false ) {
    		SendLoginError("failedToRetrieveMyProfile",null);
    	} else {
	    	Member member = PPImpl.getInstance().getMemberInfo();
	    	if( member == null ) {
	    		logd("member is null");
	    	} else {
		        Map<String, Object> map = new HashMap<String,Object>();
		        Map<String,Object> mapSub = new HashMap<String,Object>();
		
		        // The anonymous flag and the two SNS connection states are sent as the integers 1
		        // or 0.
		        mapSub.put("anonymous", member.getAnonymousYn() == YN.Y ? 1 : 0);
		     	mapSub.put("nickname", member.getNickname());
		        mapSub.put("memberId", member.getMemberId());
		     	mapSub.put("email", member.getEmail());
		     	mapSub.put("imageURL", member.getProfileImgUrl());
		     	mapSub.put("feeling", member.getFeeling());
		     	// A missing login date stays a JSON null because Gson serializes nulls. Otherwise
		     	// the date's getTime() value is sent.
		     	mapSub.put("recent_login_dt", member.getRecentLoginDt() == null ? null : member.getRecentLoginDt().getTime());
		     	mapSub.put("fbConnected", PPImpl.getInstance().isSnsConnected(SnsService.FB) ? 1 : 0);
		     	mapSub.put("twtConnected", PPImpl.getInstance().isSnsConnected(SnsService.TWT) ? 1 : 0);
		
		     	map.put("profileInfo",mapSub);
		        SendSuc("didRetrieveMyProfile",gson.toJson(map));
	    	}
    	}
    }
    
	/**
	 * Maps the Unity tab index to a dashboard tab: 0 Game, 1 Me, 2 Friend, 3 PP. Any other index,
	 * e.g. 7 or -1, leaves the Game default.
	 */
	public void openHome( int index ) {		
		BrareNoMain.TabId tabIdTemp = BrareNoMain.TabId.Game;
		switch( index ) {
		case 0: tabIdTemp = BrareNoMain.TabId.Game; break;
		case 1: tabIdTemp = BrareNoMain.TabId.Me; break;
		case 2: tabIdTemp = BrareNoMain.TabId.Friend; break;
		case 3: tabIdTemp = BrareNoMain.TabId.PP; break;
    	}
		final BrareNoMain.TabId tabId = tabIdTemp;
		// The dashboard is opened from the main thread through the handler created at
		// initialization.
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().openDashboard(m_Activity, tabId);
			}
		});
	}
	
	/**
	 * Like openHome, the leaderboard and achievement screens are opened through posted runnables,
	 * so they need initializeBrareNo first.
	 */
	public void openLeaderboard() {
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().openLeaderboard(m_Activity);
			}});
	}
	
	public void openLeaderboardDetail( final int leaderboardID ) {
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().openLeaderboard(m_Activity, leaderboardID);
			}});
	}
	
	public void openAchievement() {
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().openAchievement(m_Activity);
			}});
	}
	
	/**
     * set your area. the area will be included in your submitting score.
     * @param area String.
     */
	public void setArea( String area ) {
		// Stores the area in the SDK for later score submissions; no message is sent to Unity.
		PPImpl.getInstance().setLocation(area);
	}
	
    /**
     * submit(update) your score. Result is sent as didUpdateMyScore or failedToUpdateMyScore.
     * @param score score to submit.
     * @param leaderboard leaderboard id.
     * @param area area included in the score.
     */
	public void updateMyScore(final long score, final int leaderboard, final String area) {
		// Overwrites the stored area with this call's argument before submitting, so an earlier
		// setArea value doesn't apply to this score.
		PPImpl.getInstance().setLocation(area);
		boolean bRet = PPImpl.getInstance().submitScore(
				new ScorePostParam(leaderboard, score),
				new ApiCallbackAdapter<ScorePostResult>() {
					@Override
					public void onSuccess(ScorePostResult result) {
						// The result goes to the SDK delegate first, so its onSubmitScore handling
						// runs before Unity is told.
						PPImpl.getInstance().getDelegate().onSubmitScore(result);
						Map<String, Object> map = new HashMap<String, Object>();
		        		map.put("score", score);
		        		map.put("leaderboard", leaderboard);
		        		// The whole ScorePostResult is serialized reflectively by Gson under
		        		// "oldScores", so its field names become the JSON keys.
		        		map.put("oldScores", result);
		        		SendSuc("didUpdateMyScore",gson.toJson(map));
					}

					@Override
					public void onError(Throwable e) {
						Map<Object, Object> map = new HashMap<Object, Object>();
		        		map.put("score", score);
		        		map.put("leaderboard", leaderboard);
		        		SendError("failedToUpdateMyScore",e,map);
					}
				});
		// A false return from submitScore is reported as a login error that still carries score
		// and leaderboard, matching the keys of the onError payload.
		if( bRet == false ) {
			Map<Object, Object> map = new HashMap<Object, Object>();
    		map.put("score", score);
    		map.put("leaderboard", leaderboard);
			SendLoginError("failedToUpdateMyScore",map);
    	}
	}
	
    /**
     * mark your achievement as done.
     * Result is sent as didUpdateMyAchievement or failedToUpdateMyAchievement.
     * @param achievement id of achievement.
     */
	public void updateMyAchievement(final int achievement) {
		// Marks the achievement DONE. On success, the result is also passed to the delegate's
		// onPostAchievementStatus before Unity is told.
		boolean bRet = PPImpl.getInstance().postAchievementStatus(achievement,Achievement.Status.DONE,
				new ApiCallbackAdapter<Achievement>() {
					@Override
					public void onSuccess(Achievement result) {
						PPImpl.getInstance().getDelegate().onPostAchievementStatus(result);
						
		        		Map<String, Object> map = new HashMap<String, Object>();
		        		map.put("achievement", achievement);

                        Map<Object, Object> mapSub = new HashMap<Object, Object>();
                        // PPFacadeUtil.Parse_Achievement fills mapSub, which is nested under
                        // "result" next to the requested achievement id.
                        PPFacadeUtil.Parse_Achievement(mapSub, result);

                        map.put("result", mapSub);
						SendSuc("didUpdateMyAchievement",gson.toJson(map));
					}

					@Override
					public void onError(Throwable e) {
						Map<Object, Object> map = new HashMap<Object, Object>();
		        		map.put("achievement", achievement);
		        		SendError("failedToUpdateMyAchievement",e,map);
					}
				});
		if( bRet == false ) {
			Map<Object, Object> map = new HashMap<Object, Object>();
    		map.put("achievement", achievement);
			SendLoginError("failedToUpdateMyAchievement",map);
    	}
	}
	
    /**
     * unlock your locked achievement.
     * Result is sent as didUnlockMyAchievement or failedToUnlockMyAchievement.
     * @param achievement id of achievement.
     */
	public void unlockMyAchievement(final int achievement) {
		// Same request as updateMyAchievement but with status UNLOCK. This success path sends the
		// message without calling the delegate's onPostAchievementStatus.
		boolean bRet = PPImpl.getInstance().postAchievementStatus(achievement,Achievement.Status.UNLOCK,
				new ApiCallbackAdapter<Achievement>() {
					@Override
					public void onSuccess(Achievement result) {
		        		Map<String, Object> map = new HashMap<String, Object>();
		        		map.put("achievement", achievement);
						Map<Object, Object> mapSub = new HashMap<Object, Object>();
						PPFacadeUtil.Parse_Achievement( mapSub, result );
						map.put("result", mapSub);
						SendSuc("didUnlockMyAchievement",gson.toJson(map));
					}

					@Override
					public void onError(Throwable e) {
						Map<Object, Object> map = new HashMap<Object, Object>();
		        		map.put("achievement", achievement);
                        SendError("failedToUnlockMyAchievement",e,map);
					}
				});
		if(bRet == false) {
			Map<Object, Object> map = new HashMap<Object, Object>();
    		map.put("achievement", achievement);
			SendLoginError("failedToUnlockMyAchievement",map);
    	}
	}
	
	/**
     * post on your facebook wall.
     * Result is sent as didPostToFacebook or failedToPostToFacebook.
     * @param message message string to post.
     */
	public void postToFacebook(final String message) {
        // The message is posted to the FB service. On success, the delegate's onPostToSns runs
        // before didPostToFacebook is sent with an empty payload.
        boolean bRet = PPImpl.getInstance().postToSns(SnsService.FB, message, new ApiCallbackAdapter<SnsService>() {
        	
        	@Override
        	public void onSuccess(SnsService result) {
        		PPImpl.getInstance().getDelegate().onPostToSns(result);
        		SendSuc("didPostToFacebook","");
        	}
        	
        	@Override
        	public void onError(Throwable e) {
        		SendError("failedToPostToFacebook",e,null);
        	}
        });
        
		// A false return is split in two: without a session it is a login error, and with one it
		// is reported as API_ERR_REQ_SNS_REGISTER.
		if(bRet == false) {
	    	if( !PPImpl.getInstance().isLogin() ) {
	    		SendLoginError("failedToPostToFacebook",null);
	    	} else {
	    		SendCustomError("failedToPostToFacebook",ErrorCode.API_ERR_REQ_SNS_REGISTER.code,ErrorCode.API_ERR_REQ_SNS_REGISTER.name(),null);
	    	}
    	}
	}
	
	/**
     * post on your twitter timeline.
     * Result is sent as didPostToTwitter or failedToPostToTwitter.
     * @param message message string to post.
     */
	public void postToTwitter(final String message) {
        // Same flow as postToFacebook for the TWT service, with the Twitter message names.
        boolean bRet = PPImpl.getInstance().postToSns(SnsService.TWT, message, new ApiCallbackAdapter<SnsService>() {
        	
        	@Override
        	public void onSuccess(SnsService result) {
        		PPImpl.getInstance().getDelegate().onPostToSns(result);
        		SendSuc("didPostToTwitter","");
        	}
        	
        	@Override
        	public void onError(Throwable e) {
        		SendError("failedToPostToTwitter",e,null);
        	}
        });
        
		if(bRet == false) {
	    	if( !PPImpl.getInstance().isLogin() ) {
	    		SendLoginError("failedToPostToTwitter",null);
	    	} else {
	    		SendCustomError("failedToPostToTwitter",ErrorCode.API_ERR_REQ_SNS_REGISTER.code,ErrorCode.API_ERR_REQ_SNS_REGISTER.name(),null);
	    	}
    	}
	}
	
    /**
     * open message posting popup.
     * @param sns_type type of sns.
     * @param message SnsBundle in json form.
     */
	public void openMessagePosting(int sns_type, String message) {       
		// Converts the Unity integer to a service, then parses message as JSON into SnsBundle.
		// Gson throws JsonSyntaxException on malformed JSON, before any screen opens. Results
		// arrive through onPostMessage or onPostMessageFail.
		SnsService snsSrvice = PPFacadeUtil.convertUnityType_SnsType(sns_type);  
		SnsBundle snsBundle = gson.fromJson( message, SnsBundle.class); 
		PPImpl.getInstance().openMessagePosting(m_Activity, snsSrvice, snsBundle, 0);
	}
	
    /**
     * Get list of child areas of the given area.
     * Result is sent as didRetrieveChildAreaInfos or failedToRetrieveChildAreaInfos.
     * @param area parent area key.
     */
	public void listAreas( final int area ) {		
	    // Runs on the main thread. Each District is flattened to a map of county and district
	    // fields plus the two dates converted by PPFacadeUtil.getTime.
	    m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().listArea(area, new ApiCallbackAdapter<List<District>>(){
					@Override
					public void onSuccess(List<District> result) {
		        		Map<String, Object> map = new HashMap<String, Object>();
		        		// The requested parent area is echoed in both the success and the failure
		        		// payload so Unity can match the reply to its request.
		        		map.put("area", area);
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        for( District from : result ) {
			        		Map<String, Object> mapSub = new HashMap<String, Object>();
			        		mapSub.put("county_name", from.getCountyName());
			        		mapSub.put("county_srl", from.getCountySrl());
			        		mapSub.put("district_srl", from.getDistrictSrl());

			        		mapSub.put("upd_dt", PPFacadeUtil.getTime( from.getUpdDt() ) );
			        		mapSub.put("crt_dt", PPFacadeUtil.getTime( from.getCrtDt() ) );
			        		
			        		list.add(mapSub);
                        }
                        
                        map.put("areaInfos", list);
						SendSuc("didRetrieveChildAreaInfos",gson.toJson(map));
					}

					@Override
					public void onError(Throwable e) {
		        		Map<Object, Object> map = new HashMap<Object, Object>();
		        		map.put("area", area);
						SendError("failedToRetrieveChildAreaInfos",e,map);
					}
				});
			}});

	}

	/**
     * Get list of leaderboards of your game.
     * Result is sent as didRetrieveLeaderboardSpec or failedToRetrieveLeaderboardSpec.
     */
	public void listLeaderboards() {
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				// The result is sent as a bare JSON array, not wrapped in an object like most
				// other payloads.
				PPImpl.getInstance().listLeaderboard("-1", new ApiCallbackAdapter<List<LeaderboardMenu>>(){
					@Override
					public void onSuccess(List<LeaderboardMenu> result) {
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        for( LeaderboardMenu from : result ) {
			        		Map<String, Object> mapSub = new HashMap<String, Object>();
			        		mapSub.put("app_id", from.getAppId());
			        		mapSub.put("menu_name", from.getMenuName());
			        		mapSub.put("menu_id", from.getMenuId());
			        		mapSub.put("board_srl", from.getBoardSrl());
			        		mapSub.put("parent_id", from.getParentId());
			        		mapSub.put("default", from.isDefault());
			        		mapSub.put("leaf", from.isLeaf());
			        		mapSub.put("list_order", from.getListOrder());
			        		mapSub.put("use_geo", from.isUseGeo());
			        		mapSub.put("status_cd", from.getStatusCd());

			        		mapSub.put("crt_dt", PPFacadeUtil.getTime( from.getCrtDt() ) );
			        		mapSub.put("upd_dt", PPFacadeUtil.getTime( from.getUpdDt() ) );
			        		
			        		// Always null. The key still appears as "search":null because the Gson
			        		// instance serializes nulls.
			        		mapSub.put("search", null);
			        		
			        		list.add(mapSub);
                        }
						SendSuc("didRetrieveLeaderboardSpec",gson.toJson(list));
					}

					@Override
					public void onError(Throwable e) {
						SendError("failedToRetrieveLeaderboardSpec",e,null);
					}
				});
			}});
	}
	
    /**
     * Get ranking-list among friends for the given leaderboard, event, period, area and page.
     * Result is sent as didRetrieveFriendRankingInfos or failedToRetrieveFriendRankingInfos.
     */
	public void friendListFromLeaderboard(final int leaderboard, final int _event, final int period, final String area, final int start, final int size) {
		// Unlike fullListFromLeaderboard, this request is issued on the caller's thread and its
		// boolean return is checked.
		LeaderboardParam param = new LeaderboardParam();
		param.setBoardSrl(leaderboard);
		param.setEventSrl(_event);
		param.setPeriodSrl(period);
		param.setAddr(area);
		// start and size become the PagingParam. The friend ranking page is flattened into
		// "rankingPayload" by PPFacadeUtil.Parse_Scores.
		boolean bRet = PPImpl.getInstance().listLeaderboardRankInFriends(param, new PagingParam(start, size), new ApiCallbackAdapter<Scores>(){
					@Override
					public void onSuccess(Scores result) {
		        		Map<String, Object> map = new HashMap<String, Object>();
		        		map.put("leaderboard", leaderboard);
		        		map.put("event", _event);
		        		map.put("period", period);
		        		map.put("area", area);
		        		map.put("start", start);
		        		map.put("size", size);

			        	Map<Object, Object> mapSub = new HashMap<Object, Object>();
	                    PPFacadeUtil.Parse_Scores( mapSub, result );
                        map.put("rankingPayload", mapSub);
						SendSuc("didRetrieveFriendRankingInfos",gson.toJson(map));
					}

					@Override
					public void onError(Throwable e) {
                        SendError("failedToRetrieveFriendRankingInfos",e,null);
					}
				});
		if( bRet == false ) {
			SendLoginError("failedToRetrieveFriendRankingInfos",null);
    	}
	}
	
    /**
     * Get global ranking-list for the given leaderboard, event, period, area and page.
     * Result is sent as didRetrieveFullRankingInfos or failedToRetrieveFullRankingInfos.
     */
	public void fullListFromLeaderboard(final int leaderboard, final int _event, final int period, final String area, final int start, final int size) {
		// Posted to the main thread, and the SDK call's return value isn't checked, so no login
		// error is sent from here.
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				LeaderboardParam param = new LeaderboardParam();
				param.setBoardSrl(leaderboard);
				param.setEventSrl(_event);
				param.setPeriodSrl(period);
				param.setAddr(area);
		        PPImpl.getInstance().listLeaderboardRankInGlobal( param, new PagingParam(start, size), new ApiCallbackAdapter<Scores>(){
					@Override
					public void onSuccess(Scores result) {
		        		Map<String, Object> map = new HashMap<String, Object>();
		        		map.put("leaderboard", leaderboard);
		        		map.put("event", _event);
		        		map.put("period", period);
		        		map.put("area", area);
		        		map.put("start", start);
		        		map.put("size", size);

				    	Map<Object, Object> mapSub = new HashMap<Object, Object>();
                        PPFacadeUtil.Parse_Scores( mapSub, result );
                        map.put("rankingPayload", mapSub);

                        SendSuc("didRetrieveFullRankingInfos",gson.toJson(map));
					}

					@Override
					public void onError(Throwable e) {
                        SendError("failedToRetrieveFullRankingInfos", e, null);
					}
				});
			}});
	}
	
    /**
     * get list of achievements of your game.
     * Result is sent as didRetrieveAchievementInfos or failedToRetrieveAchievementInfos.
     */
	public void listAchievements() {
        // Runs on the caller's thread with no return check. achieved and locked become 1 when the
        // flag is YN.Y and 0 otherwise.
        PPImpl.getInstance().listAchievement(new ApiCallbackAdapter<List<Achievement>>(){
			@Override
			public void onSuccess(List<Achievement> result) {
        		Map<String, Object> map = new HashMap<String, Object>();
        		
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for( Achievement from : result ) {
                    Map<String, Object> mapSub = new HashMap<String, Object>();
                	
                    mapSub.put("achievementId", from.getAchievementId());
                    mapSub.put("title", from.getTitle());
                    mapSub.put("description", from.getDesc());
                    mapSub.put("points", from.getPoint());
                    mapSub.put("achieved", (from.getDoneYn() == YN.Y ? 1:0) );
                    mapSub.put("locked", (from.getLockYn() == YN.Y ? 1:0) );
                    mapSub.put("imageUrl", from.getImgUrl());
                    
                    list.add(mapSub);
                }

                map.put("achievementInfos", list);
				SendSuc("didRetrieveAchievementInfos",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
                SendError("failedToRetrieveAchievementInfos", e, null);
			}
		});
		
	}
	
    /**
     * Get friend rankers around your rank.
     * Result is sent as didRetrieveAdjoinFriendRankingInfos or failedToRetrieveAdjoinFriendRankingInfos.
     */
	public void adjoinfriendListFromLeaderboard(final int leaderboard, final int _event, final int period, final String area, final int size) {
		// Fetches up to size friend rankers around the player's own rank. Every request parameter
		// is echoed back in success, failure and login-error payloads.
		LeaderboardParam param = new LeaderboardParam();
		param.setBoardSrl(leaderboard);
		param.setEventSrl(_event);
		param.setPeriodSrl(period);
		param.setAddr(area);
		boolean bRet = PPImpl.getInstance().listLeaderboardRankForMeInFriends(param, size, new ApiCallbackAdapter<List<Ranker>>(){
			@Override
			public void onSuccess(List<Ranker> result) {
        		Map<String, Object> map = new HashMap<String, Object>();

                List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
                for( Ranker from : result ) {
                	Map<Object, Object> mapSub = new HashMap<Object, Object>();
                    PPFacadeUtil.Parse_Ranker( mapSub, from );
                	
                	String selfflag = "N";
                	// A row is flagged "Y" when its member id matches the cached member's. While
                	// no member is cached, every row gets "N".
                	if( member != null && member.getMemberId() == from.getMemberId() ) {
                		selfflag = "Y";
                	}
                	mapSub.put("selfflag", selfflag);
                	list.add(mapSub);
                }
                map.put("rankingPayload", list);
		        map.put("leaderboard", leaderboard);
		        map.put("event", _event);
		        map.put("period", period);
		        map.put("area", area);
		        map.put("size", size);
                SendSuc("didRetrieveAdjoinFriendRankingInfos",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
        		Map<Object, Object> map = new HashMap<Object, Object>();
        		map.put("leaderboard", leaderboard);
		        map.put("event", _event);
		        map.put("period", period);
		        map.put("area", area);
		        map.put("size", size);
                SendError("failedToRetrieveAdjoinFriendRankingInfos",e,map);
			}
		});
		if( bRet == false ){
    		Map<Object, Object> map = new HashMap<Object, Object>();
    		map.put("leaderboard", leaderboard);
	        map.put("event", _event);
	        map.put("period", period);
	        map.put("area", area);
	        map.put("size", size);
			SendLoginError("failedToRetrieveAdjoinFriendRankingInfos",map);
    	}
	}
	
    /**
     * Get global rankers around your rank.
     * Result is sent as didRetrieveAdjoinFullRankingInfos or failedToRetrieveAdjoinFullRankingInfos.
     */
	public void adjoinfullListFromLeaderboard(final int leaderboard, final int _event, final int period, final String area, final int size) {
		// Same flow and payload shape as the friend version, against the global ranking and with
		// the Full message names.
		LeaderboardParam param = new LeaderboardParam();
		param.setBoardSrl(leaderboard);
		param.setEventSrl(_event);
		param.setPeriodSrl(period);
		param.setAddr(area);
    	boolean bRet = PPImpl.getInstance().listLeaderboardRankForMeInGlobal(param,size, new ApiCallbackAdapter<List<Ranker>>(){
			@Override
			public void onSuccess(List<Ranker> result) {
        		Map<String, Object> map = new HashMap<String, Object>();
        		
                List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
                for( Ranker from : result ) {
                	Map<Object, Object> mapSub = new HashMap<Object, Object>();
                    PPFacadeUtil.Parse_Ranker( mapSub, from );
                    
                    String selfflag = "N";
                	if( member != null && member.getMemberId() == from.getMemberId() ) {
                		selfflag = "Y";
                	}
                	mapSub.put("selfflag", selfflag);
                	list.add(mapSub);
                }
                map.put("rankingPayload", list);
		        map.put("leaderboard", leaderboard);
		        map.put("event", _event);
		        map.put("period", period);
		        map.put("area", area);
		        map.put("size", size);
                SendSuc("didRetrieveAdjoinFullRankingInfos",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
        		Map<Object, Object> map = new HashMap<Object, Object>();
        		map.put("leaderboard", leaderboard);
		        map.put("event", _event);
		        map.put("period", period);
		        map.put("area", area);
		        map.put("size", size);
                SendError("failedToRetrieveAdjoinFullRankingInfos",e,map);
			}
		});
		if( bRet == false ) {
    		Map<Object, Object> map = new HashMap<Object, Object>();
    		map.put("leaderboard", leaderboard);
	        map.put("event", _event);
	        map.put("period", period);
	        map.put("area", area);
	        map.put("size", size);
			SendLoginError("failedToRetrieveAdjoinFullRankingInfos",map);
    	}
	}
	
    /**
     * Get list of product.
     */
	public void listProducts() {
		// Posted to the main thread. Each AppProduct is converted by PPFacadeUtil.Parse_AppProduct
		// and listed under "products".
		m_Handler.post(new Runnable(){
		@Override
		public void run() {
	    	PPImpl.getInstance().listProducts(new ApiCallbackAdapter<List<AppProduct>>(){
				@Override
				public void onSuccess(List<AppProduct> result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	        		
	                List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
                    for( AppProduct from : result ) {
	        			Map<Object, Object> mapSub = new HashMap<Object, Object>();
	        			PPFacadeUtil.Parse_AppProduct(mapSub, from);
                    	list.add(mapSub);
	        		}
					map.put("products", list);
                    SendSuc("didListProducts",gson.toJson(map));
	    		}

	    		@Override
	    		public void onError(Throwable e) {
	                SendError("failedToListProducts",e,null);
	    		}
			});
		}});
	}
	
    /**
     * Get specified product.
     * @param productId The id of product.
     */
	public void getProduct(final int productId) {
		// Fetches one product on the main thread and nests its converted fields under "product".
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().getProduct( productId
				, new ApiCallbackAdapter<AppProduct>(){
					@Override
					public void onSuccess(AppProduct result) {
			    		Map<String, Object> map = new HashMap<String, Object>();
			    		
						Map<Object, Object> mapSub = new HashMap<Object, Object>();
				        PPFacadeUtil.Parse_AppProduct( mapSub, result );
						map.put("product", mapSub);
						SendSuc("didGetProduct",gson.toJson(map));
					}
		
					@Override
					public void onError(Throwable e) {
						SendError("failedToGetProduct",e,null);
					}
				});
			}});
	}
	
    /**
     * Get list of product by category.
     * @param productCategory category of product.
     */
	public void listProductsByCategory( final String productCategory ) {
		// Same shape as listProducts, filtered by the category string passed unchanged to the SDK.
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().listProductsByCategory( productCategory
				, new ApiCallbackAdapter<List<AppProduct>>(){
					@Override
					public void onSuccess(List<AppProduct> result) {
			    		Map<String, Object> map = new HashMap<String, Object>();
			    		
                        List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
                        for( AppProduct from : result ) {
		        			Map<Object, Object> mapSub = new HashMap<Object, Object>();
		        			PPFacadeUtil.Parse_AppProduct(mapSub, from);
                        	list.add(mapSub);
		        		}
						map.put("products", list);
						SendSuc("didListProductsByCategory",gson.toJson(map));
					}
		
					@Override
					public void onError(Throwable e) {
						SendError("failedToListProductsByCategory",e,null);
					}
				});
			}});
	}
	
    /**
     * Get list of inventory items, grouped by key.
     */
	public void listInventoryItems() {
		// The SDK returns purchases grouped by key. Each key is kept as a JSON property of
		// "purchases" whose value is the converted list of that group's logs.
		boolean bRet = PPImpl.getInstance().listInventoryItems(new ApiCallbackAdapter<Map<String,List<PurchaseResultLog>>>(){
				@Override
				public void onSuccess(Map<String,List<PurchaseResultLog>> result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	        		
	        		Map<String, Object> mapSub = new HashMap<String, Object>();
	                Set<Map.Entry<String, List<PurchaseResultLog>>> mapEntry = result.entrySet();
	                Iterator<Map.Entry<String, List<PurchaseResultLog>>> iterator = mapEntry.iterator();
	                while (iterator.hasNext()) {
	                	final Map.Entry<String, List<PurchaseResultLog>> item = iterator.next();
	                    List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
	                    for( PurchaseResultLog from : item.getValue() ) {
		                    Map<Object, Object> mapSub2 = new HashMap<Object, Object>();
		                    PPFacadeUtil.Parse_PurchaseResultLog( mapSub2, from );
	                        list.add(mapSub2);
	                    }
	                    mapSub.put(item.getKey(), list);
	                }
	                map.put("purchases", mapSub);
					SendSuc("didListInventoryItems",gson.toJson(map));
				}

				@Override
				public void onError(Throwable e) {
            		SendError("failedToListInventoryItems",e,null);
				}
		});
		if( bRet == false ){
			SendLoginError("failedToListInventoryItems",null);
		}
	}
	
    /**
     * Get list of inventory items by product life type.
     * @param productLifeType name of a ProductLifeType value.
     */
	public void listInventoryItemsByType( final String productLifeType ) {
		// ProductLifeType.valueOf throws IllegalArgumentException for an unknown name before any
		// request is made or any message is sent.
		final ProductLifeType type = ProductLifeType.valueOf(productLifeType);
		
		boolean bRet = PPImpl.getInstance().listInventoryItemsByType(type, new ApiCallbackAdapter<List<PurchaseResultLog>>(){
				
				@Override
				public void onSuccess(List<PurchaseResultLog> result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	        		
	                List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
                    for( PurchaseResultLog from : result ) {
	        			Map<Object, Object> mapSub = new HashMap<Object, Object>();
	        			PPFacadeUtil.Parse_PurchaseResultLog(mapSub, from);
                    	list.add(mapSub);
	        		}
					map.put("purchases", list);
					SendSuc("didListInventoryItemsByType",gson.toJson(map));
				}

				@Override
				public void onError(Throwable e) {
					SendError("failedToListInventoryItemsByType",e,null);
				}
		});
		if( bRet == false ){
			SendLoginError("failedToListInventoryItemsByType",null);
		}
	}
	
    /**
     * Consume consumable item.
     * @param productId product identification number.
     * @param buyId purchase identification number.
     */
	public void consumeProduct( final int productId, final int buyId ) {        
		// Both ids are passed to the SDK. The success message name is didConsumeConsumableProduct,
		// while failures use failedToConsumeProduct.
		boolean bRet = PPImpl.getInstance().consumeProduct( productId
				, buyId
				, new ApiCallbackAdapter<PurchaseResultLog>(){
					
					@Override
					public void onSuccess(PurchaseResultLog result) {
		        		Map<String, Object> map = new HashMap<String, Object>();
		        		
						Map<Object, Object> mapSub = new HashMap<Object, Object>();

                        PPFacadeUtil.Parse_PurchaseResultLog( mapSub, result );
						map.put("result", mapSub);
						SendSuc("didConsumeConsumableProduct",gson.toJson(map));
					}
		
					@Override
					public void onError(Throwable e) {
                        SendError("failedToConsumeProduct",e,null);
					}
				});
		if( bRet == false ) {
			SendLoginError("failedToConsumeProduct",null);
    	}
	}
	
    /**
     * Open purchase item view.
     * @param productId product identification number.
     * @return generated transaction id, or empty string when not logged in.
     */
	public String openPurchaseProduct(final int productId, final String gameAuth) {

		// The returned id is empty when there is no session. Otherwise it is the SDK-generated
		// transaction id, which is also handed to the payment screen.
		String tid = "";
    	if( PPImpl.getInstance().isLogin() == false ) {
    		SendLoginError("failedToOpenPurchaseProduct",null);
    	} else {
			tid = getGeneratedTransactionID();
			
	    	Intent intent = new Intent(m_Activity, PPFacadePaymentActivity.class);
	    	// The "type" extra is "item" here and "cash" in openPurchaseGameCurrencyProduct; it
	    	// distinguishes the two flows that share PPFacadePaymentActivity.
	    	intent.putExtra("type", "item");
	    	// The int id is widened so the extra is stored as a long.
	    	intent.putExtra("productId", (long)productId);
	    	intent.putExtra("gameAuth", gameAuth);
	    	intent.putExtra("tid", tid);
	    	
	    	m_Activity.startActivity(intent);
    	}
    	return tid;
	}
	
    /**
     * first purchase of nonconsumable item.
     * @param productId product identification number.
     */
	public void firstPurchaseOfNonconsumable( final int productId ) {
		// Posted to the main thread. The Boolean answer is sent as {"result":true} or
		// {"result":false}.
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().firstPurchaseOfNonconsumable( productId
						, new ApiCallbackAdapter<Boolean>(){
							
							@Override
							public void onSuccess(Boolean result) {
				        		Map<String, Object> map = new HashMap<String, Object>();
				        		
				        		map.put("result", result);
								SendSuc("didFirstPurchaseOfNonconsumable",gson.toJson(map));
							}
				
							@Override
							public void onError(Throwable e) {
                                SendError("failedToFirstPurchaseOfNonconsumable",e,null);
							}
				});
			}});
	}
	
    /**
     * Get list of game currency product.
     */
	public void listGameCurrencyProducts() {
    	// Issued on the caller's thread, unlike the other game currency lookups. Each VaProduct is
    	// converted by PPFacadeUtil.Parse_VaProduct.
    	PPImpl.getInstance().listGameCurrencyProducts(new ApiCallbackAdapter<List<VaProduct>>(){
			@Override
			public void onSuccess(List<VaProduct> result) {
        		Map<String, Object> map = new HashMap<String, Object>();
        		
                List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
                for( VaProduct from : result ) {
        			Map<Object, Object> mapSub = new HashMap<Object, Object>();
        			PPFacadeUtil.Parse_VaProduct(mapSub, from);
                	list.add(mapSub);
        		}
				map.put("products", list);
				SendSuc("didListGameCurrencyProducts",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
                SendError("failedToListGameCurrencyProducts",e,null);
			}
		});
	}
	
    /**
     * Get game currency product.
     * @param productId product identification number.
     */
	public void getGameCurrencyProduct( final int productId ) {
		// Same shape as getProduct for a game currency product, converted by
		// PPFacadeUtil.Parse_VaProduct.
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().getGameCurrencyProduct( productId
				, new ApiCallbackAdapter<VaProduct>(){
					@Override
					public void onSuccess(VaProduct result) {
			    		Map<String, Object> map = new HashMap<String, Object>();
			    		
                        Map<Object, Object> mapSub = new HashMap<Object, Object>();

                        PPFacadeUtil.Parse_VaProduct( mapSub, result );
				        map.put("product", mapSub);
						SendSuc("didGetGameCurrencyProduct",gson.toJson(map));
					}
		
					@Override
					public void onError(Throwable e) {
                        SendError("failedToGetGameCurrencyProduct",e,null);
					}
				});
			}});
	}
	
    /**
     * Get list of game currency product by category.
     * @param productCategory category of product.
     */
	public void listGameCurrencyProductsByCategory( final String productCategory ) {
		// Same shape as listGameCurrencyProducts, filtered by category, and issued from the main
		// thread.
		m_Handler.post(new Runnable(){
			@Override
			public void run() {
				PPImpl.getInstance().listGameCurrencyProductsByCategory( productCategory
				, new ApiCallbackAdapter<List<VaProduct>>(){

					@Override
					public void onSuccess(List<VaProduct> result) {
			    		Map<String, Object> map = new HashMap<String, Object>();
			    		
                        List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
                        for( VaProduct from : result ) {
		        			Map<Object, Object> mapSub = new HashMap<Object, Object>();
		        			PPFacadeUtil.Parse_VaProduct(mapSub, from);
                        	list.add(mapSub);
		        		}
						map.put("products", list);
						SendSuc("didListGameCurrencyProductsByCategory",gson.toJson(map));
					}
		
					@Override
					public void onError(Throwable e) {
                        SendError("failedToListGameCurrencyProductsByCategory",e,null);
					}
				});
			}});
	}
	
    /**
     * Open purchase game currency product view.
     * @param productId game currency product identification number.
     * @return generated transaction id, or empty string when not logged in.
     */
	public String openPurchaseGameCurrencyProduct( final int productId) {
		String tid = "";
    	// Mirrors openPurchaseProduct but sends no gameAuth extra. It returns an empty string when
    	// there is no session.
    	if( PPImpl.getInstance().isLogin() == false ) {
    		SendLoginError("failedToOpenPurchaseGameCurrencyProduct",null);
    	} else {
			tid = getGeneratedTransactionID(); 
	    	Intent intent = new Intent(m_Activity, PPFacadePaymentActivity.class);
	    	intent.putExtra("type", "cash");
	    	intent.putExtra("productId", (long)productId);
	    	intent.putExtra("tid", tid);
	    	
	    	m_Activity.startActivity(intent);
    	}
    	return tid;
	}
	
	/**
	 * request purchase to the store.
	 * If purchase was successful, didPurchase will be sent, otherwise failedToPurchase.
	 * <br/>
	 * Platform로부터 결제를 시작합니다.
	 * 성공할 경우 didPurchase, 실패할 경우 failedToPurchase가 전달됩니다.
	 * 
     * @param storeInAppId in-app id of the store product.
	 */
	public void purchase( final String storeInAppId ) {
	    // Starts the store purchase only with a session. The outcome arrives through the
	    // delegate's onPurchase or onPurchaseFail.
	    if( PPImpl.getInstance().isLogin() == false ) {
			SendLoginError("failedToPurchase",null);
	    } else {
	    	PPImpl.getInstance().purchase( m_Activity, storeInAppId );
	    }
	}

    /**
     * set purchase properties
     * 결제 프로세스에서 사용할 정보들을 Platform에 전달합니다.
     */
	public void setPurchaseProperties(String transactionId, String gameAuth) {
		// Passes both values straight to the SDK; no message is sent to Unity.
		PPImpl.getInstance().setPurchaseProperties(transactionId, gameAuth);
	}
	
	/**
	 * Passes the transaction id to the SDK without a session check or a reply message.
	 */
	public void finishPurchase( String transactionId ) {
		PPImpl.getInstance().finishPurchase( transactionId );
	}

	/**
	 * Completion or failure is reported through onRestoreCompletedPurchases and
	 * onRestoreCompletedPurchasesFail in the delegate.
	 */
	public void restoreCompletedPurchases() {
		PPImpl.getInstance().restoreCompletedPurchases(m_Activity);
	}
	
	public String openPurchase( String storeInappId, int brarenoProductId, String brarenoProductType, final String brarenoGameAuth, int memberId ) {
		String tid = "";
    	if( PPImpl.getInstance().isLogin() == false ) {
    		SendLoginError("failedToOpenPurchase",null);
    	} else {
			ProductBase.ProductType productTypeTemp = null;
			// A null or empty type is sent to PPPurchaseBridgeActivity as a null extra. Any other
			// text must match a ProductBase.ProductType constant, or valueOf throws before the
			// transaction id is generated.
			if( brarenoProductType != null && brarenoProductType.length() > 0 ) {
				productTypeTemp = ProductBase.ProductType.valueOf(brarenoProductType);
			}

			tid = getGeneratedTransactionID(); 
	    	Intent intent = new Intent(m_Activity, PPPurchaseBridgeActivity.class);
	    	intent.putExtra("productId", (long)brarenoProductId);
	    	intent.putExtra("inappId", storeInappId);
	    	intent.putExtra("productType", productTypeTemp);
	    	intent.putExtra("gameAuth", brarenoGameAuth);
	    	intent.putExtra("tid", tid);
	    	// The member id and product id are widened to long before being stored as extras.
	    	intent.putExtra("memberId", (long)memberId);
	    	m_Activity.startActivity(intent);
    	}
    	return tid;
	}
	
	public String purchaseProductsSingleId( final int productId, int accountId
			, int amount, final String gameAuth ) {
		String s = "";
    	if( PPImpl.getInstance().isLogin() == false ) {
    		SendLoginError("failedToPurchaseProductsSingleId",null);
    	} else {
			// Returns whatever string the SDK call returns. Without a session the result is an
			// empty string and a login error is sent.
			s = PPImpl.getInstance().purchaseProductsSingleId( accountId
					, productId
					, amount
					, gameAuth
					, new ApiCallbackAdapter<List<PurchaseResultLog>>(){ 
						@Override
						public void onSuccess(List<PurchaseResultLog> result) {
			        		List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
	                        for( PurchaseResultLog from : result ) {
			        			Map<Object, Object> mapSub = new HashMap<Object, Object>();
			        			PPFacadeUtil.Parse_PurchaseResultLog(mapSub, from);
	                        	list.add(mapSub);
			        		}
							SendSuc("didPurchaseProductsSingleId",gson.toJson(list));
						}

						@Override
						public void onError(Throwable e) {
							SendError("failedToPurchaseProductsSingleId",e,null);
						}
			});
    	}    		
    	return s;		
	}
	
	/**
	 * Returns the SDK's string straight from the logged-in branch. Each converted log in the
	 * success list also gets the log's remain_count.
	 */
	public String purchaseProductsMultiId( int[] productIds,int arraySize, int accountId, final String gameAuth ) {
    	if( PPImpl.getInstance().isLogin() ) {
			// Copies the int ids into a long array of the same length; each element is widened
			// without loss.
			long[] productIdsTemp = new long[productIds.length];
			for( int i=0;i<productIds.length;i++ ) {
				productIdsTemp[i] = productIds[i];
			}
			return PPImpl.getInstance().purchaseProductsMultiId( accountId
					, productIdsTemp
					, gameAuth
					, new ApiCallbackAdapter<List<PurchaseResultLog>>(){
						@Override
						public void onSuccess(List<PurchaseResultLog> result) {
			        		List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
	                        for( PurchaseResultLog from : result ) {
	                        	Map<Object, Object> mapSub = new HashMap<Object, Object>();
			        			PPFacadeUtil.Parse_PurchaseResultLog(mapSub, from);
			        			mapSub.put("remain_count", from.getRemainCount());
	                        	list.add(mapSub);
			        		}
							
							SendSuc("didPurchaseProductsMultiId",gson.toJson(list));
						}

						@Override
						public void onError(Throwable e) {
							SendError("failedToPurchaseProductsMultiId",e,null);
						}
			});
    	}    		
    	// Reached only when isLogin() is false, since the logged-in branch has already returned.
    	SendLoginError("failedToPurchaseProductsMultiId",null);
    	return "";
	}

	public String purchaseGameCurrencyProduct( final int productId, int toMemberId ) {
		String s = "";
    	if( PPImpl.getInstance().isLogin() == false ) {
    		SendLoginError("failedToPurchaseGameCurrencyProduct",null);
    	} else {
    		// The SDK takes the callback first, then productId and toMemberId. The returned string
    		// comes back to Unity, and it stays empty without a session.
    		s = PPImpl.getInstance().purchaseGameCurrencyProduct( new ApiCallbackAdapter<VaProduct>(){  

				@Override
				public void onSuccess(VaProduct result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	        		
	        		Map<String, Object> mapSub = new HashMap<String, Object>(); 
	                // The product is mapped field by field here instead of through
	                // Parse_VaProduct. Money values go through PPFacadeUtil.getBigDecimal, flags
	                // through getYn and dates through getTime.
	                mapSub.put("point", PPFacadeUtil.getBigDecimal( result.getPoint() ));
	                mapSub.put("app_cash_id", result.getAppCashId());
	                mapSub.put("cash", PPFacadeUtil.getBigDecimal( result.getCash() ));
	                mapSub.put("mileage", PPFacadeUtil.getBigDecimal( result.getMileage() ));
	        					
	                // use_type is always the empty string in this payload.
	                mapSub.put("use_type", "");
	                mapSub.put("inapp_id", result.getInappId());
	        					
	        		mapSub.put("display_yn", PPFacadeUtil.getYn( result.getDisplayYn() ));
	        		mapSub.put("bo_display_yn", PPFacadeUtil.getYn( result.getBoDisplayYn() ));
	        		mapSub.put("currency", result.getCurrency());
	        		mapSub.put("app_id", result.getAppId());
	        		mapSub.put("product_name", result.getProductName());
	        		mapSub.put("price_vat", PPFacadeUtil.getBigDecimal( result.getPriceVat() ));
	        		mapSub.put("product_id", result.getProductId());
	        		mapSub.put("price_org", PPFacadeUtil.getBigDecimal( result.getPriceOrg() ));
	        		mapSub.put("product_detail", result.getProductDetail());
	        		mapSub.put("product_category", result.getProductCategory());
	        					
	        		mapSub.put("crt_dt", PPFacadeUtil.getTime( result.getCrtDt() ) );
	        		mapSub.put("upd_dt", PPFacadeUtil.getTime( result.getUpdDt() ) );
	        		map.put("product", mapSub);
					SendSuc("didPurchaseGameCurrencyProduct",gson.toJson(map));
				}

				@Override
				public void onError(Throwable e) {
					SendError("failedToPurchaseGameCurrencyProduct",e,null);
				}
			}, productId, toMemberId);
    	}    		
    	return s;
	}
	
	public void listAccounts() {
		// Each VaAccount is converted by PPFacadeUtil.Parse_VaAccount and listed under "accounts".
		// A false return is reported as a login error.
		boolean bRet = PPImpl.getInstance().listAccounts( new ApiCallbackAdapter<List<VaAccount>>(){
				@Override
				public void onSuccess(List<VaAccount> result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	        		
	                List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
                    for( VaAccount from : result ) {
	        			Map<Object, Object> mapSub = new HashMap<Object, Object>();
	        			PPFacadeUtil.Parse_VaAccount(mapSub,from);
	                	list.add(mapSub);
	        		}
					map.put("accounts", list);
					SendSuc("didListAccounts",gson.toJson(map));
				}

				@Override
				public void onError(Throwable e) {
					SendError("failedToListAccounts",e,null);
				}
		});
		if( bRet == false ){
			SendLoginError("failedToListAccounts",null);
    	}
	}
	
	public void listGameCurrencyProductTransactions( final int accountId, final int start, final int size ) {
		// The reply echoes the requested start and size. It nests the page's start, next, total
		// and more flags with the converted charges under "chargePayload".
		boolean bRet = PPImpl.getInstance().listGameCurrencyProductTransactions( accountId, new PagingParam(start, size),new ApiCallbackAdapter<PagingList<VaChargeHistory>>(){
			@Override
			public void onSuccess(PagingList<VaChargeHistory> result) {
        		Map<String, Object> map = new HashMap<String, Object>();
        		map.put("start", start);
        		map.put("size", size);

        		Map<String, Object> mapSub = new HashMap<String, Object>();
                mapSub.put("start", result.getStart());
                mapSub.put("next", result.getNext());
                mapSub.put("total", result.getTotal());
                mapSub.put("more",result.isHasMore());

                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for( VaChargeHistory from : result.getList() ) {
	        		Map<String, Object> mapSub2 = new HashMap<String, Object>();
	        		
	        		mapSub2.put("member_id", from.getMemberId());
	        		mapSub2.put("app_id", from.getAppId());
	        		mapSub2.put("account_id", from.getAccountId());
		        					
	        		// The SDK's cash account history id is published under the key
	        		// app_cash_history_id.
	        		mapSub2.put("app_cash_history_id", from.getCashAccountHistoryId());
	        		mapSub2.put("cash", PPFacadeUtil.getBigDecimal( from.getCash() ));
	        		mapSub2.put("point", PPFacadeUtil.getBigDecimal( from.getPoint() ));
	        		mapSub2.put("mileage", PPFacadeUtil.getBigDecimal( from.getMileage() ));
		        					
	        		mapSub2.put("pay_id", from.getPayId());
	        		mapSub2.put("achievement_id", from.getAchievementId());
	        		mapSub2.put("reason", from.getReason());
	        		mapSub2.put("is_canceled", PPFacadeUtil.getYn( from.getIsCanceled() ));
	        					
	        		mapSub2.put("crt_dt", PPFacadeUtil.getTime( from.getCrtDt() ) );
	        		mapSub2.put("upd_dt", PPFacadeUtil.getTime( from.getUpdDt() ) );
	        					
	        		list.add(mapSub2);
                }
                mapSub.put("charges",list);
                map.put("chargePayload",mapSub);
				SendSuc("didListGameCurrencyProductTransactions",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
                SendError("failedToListGameCurrencyProductTransactions",e,null);
			}
		});
		if( bRet == false ) {
			SendLoginError("failedToListGameCurrencyProductTransactions",null);
    	}
	}
	
	public void deductAccount( final int accountId, final int cash, final int point, final int mileage, String reason ) {
        // Amounts are passed as given, together with the reason. On success, the updated account
        // is converted and nested under "result".
        boolean bRet = PPImpl.getInstance().deductAccount( accountId, cash, point, mileage, reason, new ApiCallbackAdapter<VaAccount>(){

			@Override
			public void onSuccess(VaAccount result) {
        		Map<String, Object> map = new HashMap<String, Object>();
        		
				Map<Object, Object> mapSub = new HashMap<Object, Object>();
				
				PPFacadeUtil.Parse_VaAccount(mapSub, result);
				map.put("result", mapSub);
				SendSuc("didDeductAccount",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
                SendError("failedToDeductAccount",e,null);
			}
		});
		if( bRet == false ) {
			SendLoginError("failedToDeductAccount",null);
    	}
	}
	
    /**
     * Get list of transactions
     */
	public void listTransactions() {
		// Each Payment is flattened with the same field set as getTransaction and
		// listIncompleteTransactions.
		boolean bRet = PPImpl.getInstance().listTransactions(new ApiCallbackAdapter<List<Payment>>(){
			@Override
			public void onSuccess(List<Payment> result) {
        		Map<String, Object> map = new HashMap<String, Object>();

                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for( Payment from : result ) {
	        		Map<String, Object> mapSub = new HashMap<String, Object>();
	        		
                	mapSub.put("app_id", from.getAppId());
                	mapSub.put("member_id", from.getMemberId());
                	mapSub.put("upd_dt", PPFacadeUtil.getTime(from.getUpdDt()));
                	mapSub.put("product_id", from.getProductId());
                	mapSub.put("pay_id", from.getPayId());

                	mapSub.put("crt_dt", PPFacadeUtil.getTime( from.getCrtDt() ) );
                	
                	mapSub.put("pg_code", from.getPgCode());
                	mapSub.put("pay_currency", from.getPayCurrency());
                	mapSub.put("pay_amount", PPFacadeUtil.getBigDecimal( from.getPayAmount() ));
                	mapSub.put("pay_status", from.getPayStatus());
                	mapSub.put("app_receipt", from.getAppReceipt());
				
                	mapSub.put("pg_transaction_id", from.getPgTransactionId());
                	mapSub.put("failover_count", from.getFailoverCount());
                	// org_pay_id and pay_amount_krw are always sent as JSON null.
                	mapSub.put("org_pay_id", null);
                	mapSub.put("pay_amount_krw", null);
	        		list.add(mapSub);
                }
                map.put("transactions",list);
				SendSuc("didListTransactions",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
                SendError("failedToListTransactions",e,null);
			}
		});
		if( bRet == false ){
			SendLoginError("failedToListTransactions",null);
    	}
	}
	
    /**
     * Get transaction by transactionId
     * @param transactionId string.
     */
	public void getTransaction(String transactionId) {
		// The SDK takes the callback first and the transaction id last. The single payment is
		// nested under "transaction".
		boolean bRet = PPImpl.getInstance().getTransaction(new ApiCallbackAdapter<Payment>(){
			@Override
			public void onSuccess(Payment result) {
        		Map<String, Object> map = new HashMap<String, Object>();
                Map<String, Object> mapSub = new HashMap<String, Object>();
                mapSub.put("app_id", result.getAppId());
                mapSub.put("member_id", result.getMemberId());
                mapSub.put("upd_dt", PPFacadeUtil.getTime(result.getUpdDt()));
                mapSub.put("product_id", result.getProductId());
                mapSub.put("pay_id", result.getPayId());

                mapSub.put("crt_dt", PPFacadeUtil.getTime( result.getCrtDt() ) );
                
                mapSub.put("pg_code", result.getPgCode());
                mapSub.put("pay_currency", result.getPayCurrency());
                mapSub.put("pay_amount", PPFacadeUtil.getBigDecimal( result.getPayAmount() ));
                mapSub.put("pay_status", result.getPayStatus());
                mapSub.put("app_receipt", result.getAppReceipt());
			
                mapSub.put("pg_transaction_id", result.getPgTransactionId());
                mapSub.put("failover_count", result.getFailoverCount());
                mapSub.put("org_pay_id", null);
                mapSub.put("pay_amount_krw", null);
	        	map.put("transaction",mapSub);
				SendSuc("didGetTransaction",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
                SendError("failedToGetTransaction",e,null);
			}
		},transactionId);
		if( bRet == false ){
			SendLoginError("failedToGetTransaction",null);
    	}
	}
	
	public void listIncompleteTransactions( ) {
		// Same per-payment mapping as listTransactions, reported under the Incomplete message
		// names.
		boolean bRet = PPImpl.getInstance().listIncompleteTransactions(new ApiCallbackAdapter<List<Payment>>(){
				@Override
				public void onSuccess(List<Payment> result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	
	                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for( Payment from : result ) {
		        		Map<String, Object> mapSub = new HashMap<String, Object>();
		        		
	                	mapSub.put("app_id", from.getAppId());
	                	mapSub.put("member_id", from.getMemberId());
	                	mapSub.put("upd_dt", PPFacadeUtil.getTime(from.getUpdDt()));
	                	mapSub.put("product_id", from.getProductId());
	                	mapSub.put("pay_id", from.getPayId());
	
	                	mapSub.put("crt_dt", PPFacadeUtil.getTime( from.getCrtDt() ) );
	                	
	                	mapSub.put("pg_code", from.getPgCode());
	                	mapSub.put("pay_currency", from.getPayCurrency());
	                	mapSub.put("pay_amount", PPFacadeUtil.getBigDecimal( from.getPayAmount() ));
	                	mapSub.put("pay_status", from.getPayStatus());
	                	mapSub.put("app_receipt", from.getAppReceipt());
					
	                	mapSub.put("pg_transaction_id", from.getPgTransactionId());
	                	mapSub.put("failover_count", from.getFailoverCount());
	                	mapSub.put("org_pay_id", null);
	                	mapSub.put("pay_amount_krw", null);
		        		list.add(mapSub);
	                }
	                map.put("transactions",list);
					SendSuc("didListIncompleteTransactions",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
					SendError("failedToListIncompleteTransactions",e,null);
				}
		});
		if( bRet == false ) {
			SendLoginError("failedToListIncompleteTransactions",null);
    	}
	}

	public void completeTransaction( final String transactionId, final String gameAuth ) {
		// Sends the SDK's Boolean result as {"result":...}. The transaction id and gameAuth follow
		// the callback in the SDK call.
		boolean bRet = PPImpl.getInstance().completeTransaction(new ApiCallbackAdapter<Boolean>(){
				@Override
				public void onSuccess(Boolean result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	                map.put("result", result);

					SendSuc("didCompleteTransaction",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
					SendError("failedToCompleteTransaction",e,null);
				}
		}, transactionId, gameAuth);
		if( bRet == false ) {
			SendLoginError("failedToCompleteTransaction",null);
    	}
	}
	
	public void saveValueToStorage( int storageType, final String data, String key ) {
		// The Unity integer is converted to a StorageType. The SDK receives key before data, the
		// reverse of this method's own parameter order.
		Storage.StorageType type = PPFacadeUtil.convertUnityType_StorageType( storageType );
		boolean bRet = PPImpl.getInstance().saveValueToStorage(type, key, data, new ApiCallbackAdapter<Boolean>(){
				@Override
				public void onSuccess(Boolean result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	                map.put("result", result);

					SendSuc("didSaveValueToStorage",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
					SendError("failedToSaveValueToStorage",e,null);
				}
		});
		if( bRet == false ) {
			SendLoginError("failedToSaveValueToStorage", null);
		}
	}

	public void getValueFromStorage(int storageType, final int memberId, String key) {
		Storage.StorageType type = PPFacadeUtil.convertUnityType_StorageType( storageType );
		// The requested memberId is echoed in the success, failure and login-error payloads. The
		// whole Storage result is serialized by Gson under "data".
		boolean bRet = PPImpl.getInstance().getValueFromStorage(type, memberId, key, new ApiCallbackAdapter<Storage>(){

				@Override
				public void onSuccess(Storage result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	                map.put("data",result);
	                map.put("memberId",memberId);
					SendSuc("didGetValueFromStorage",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
            		Map<Object, Object> map = new HashMap<Object, Object>();
            		map.put("memberId", memberId);
					SendError("failedToGetValueFromStorage",e,map);
				}
		});
		if( bRet == false ) {
    		Map<Object, Object> map = new HashMap<Object, Object>();
    		map.put("memberId", memberId);
			SendLoginError("failedToGetValueFromStorage", map);
		}
	}

	public void listKeysFromStorage(int storageType) {
		// The key list is sent unchanged as a JSON array under "keylist".
		Storage.StorageType type = PPFacadeUtil.convertUnityType_StorageType( storageType );
		boolean bRet = PPImpl.getInstance().listKeysFromStorage( type, new ApiCallbackAdapter<List<String>>(){
				@Override
				public void onSuccess(List<String> result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	        		map.put("keylist",result);
					SendSuc("didListKeysFromStorage",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
					SendError("failedToListKeysFromStorage",e,null);
				}
		});
		if( bRet == false ) {
			SendLoginError("failedToListKeysFromStorage", null);
    	}
	}

	public void listMyAppFriends(final int start, final int size ) {
		// The friend page is nested under "friendPayload" with paging fields, and each friend is
		// flattened to snake_case keys.
		boolean bRet = PPImpl.getInstance().listFriend(new PagingParam(start, size), new ApiCallbackAdapter<PagingList<Friend>>(){
				@Override
				public void onSuccess(PagingList<Friend> result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	        		map.put("start", start);
	        		map.put("size", size);
	
	        		Map<String, Object> mapSub = new HashMap<String, Object>();
	                mapSub.put("start", result.getStart());
	                mapSub.put("next", result.getNext());
	                mapSub.put("total", result.getTotal());
	                mapSub.put("more",result.isHasMore());

	                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for( Friend from : result.getList() ) {
		        		Map<String, Object> mapSub2 = new HashMap<String, Object>();
		        		
		        		mapSub2.put("member_id", from.getMemberId());
		        		mapSub2.put("adult_auth_yn", PPFacadeUtil.getYn(from.getAdultAuthYn()));
		        		mapSub2.put("email", from.getEmail());
		        		mapSub2.put("nickname", from.getNickname());
		        		mapSub2.put("profile_img_url", from.getProfileImgUrl());
		        		
		        		mapSub2.put("recent_app_id", from.getRecentAppId());
	                	// The three optional dates stay null when missing; otherwise their
	                	// getTime() values are sent. Creation and update dates use
	                	// PPFacadeUtil.getTime instead.
	                	mapSub2.put("last_msg_dt", from.getLastMsgDt() == null ? null : from.getLastMsgDt().getTime());
	                	mapSub2.put("new_msg_yn", PPFacadeUtil.getYn(from.getNewMsgYn()));
	                	mapSub2.put("feeling", from.getFeeling());
	                	mapSub2.put("adult_auth_dt", from.getAdultAuthDt() == null ? null : from.getAdultAuthDt().getTime());
	                	mapSub2.put("recent_login_dt", from.getRecentLoginDt() == null ? null : from.getRecentLoginDt().getTime());
		        		
	                	mapSub2.put("anonymous_yn", PPFacadeUtil.getYn(from.getAnonymousYn()));
	                	mapSub2.put("recent_app_title", from.getRecentAppTitle());
	                	mapSub2.put("status_cd", from.getStatusCd());
	        					
		        		mapSub2.put("crt_dt", PPFacadeUtil.getTime( from.getCrtDt() ) );
		        		mapSub2.put("upd_dt", PPFacadeUtil.getTime( from.getUpdDt() ) );
		        		// reg_path is always sent as null.
		        		mapSub2.put("reg_path", null);
		        		
		        		list.add(mapSub2);				           
                    }
	                mapSub.put("friends",list);
	                map.put("friendPayload",mapSub);
					SendSuc("didListMyAppFriends",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
						SendError("failedToListMyAppFriends",e,null);
				}
		});
		if( bRet == false ) {
			SendLoginError("failedToListMyAppFriends", null);
    	}
	}

	public void resetDevice() {
		// The Boolean result is serialized on its own, so the payload is just true or false.
		boolean bRet = PPImpl.getInstance().unregisterDevice(new ApiCallbackAdapter<Boolean>(){

				@Override
				public void onSuccess(Boolean result) {
					SendSuc("didResetDevice",gson.toJson(result));
				}
	
				@Override
				public void onError(Throwable e) {
					SendError("failedToResetDevice",e,null);
				}
		});
		if( bRet == false ) {
			// Unlike the other methods, a false return sends a custom error with empty code and
			// name instead of a login error.
			SendCustomError("failedToResetDevice","","",null);
    	}
	}

	public void searchMembers( final String query, int field, final int start, final int size, final int appId, final boolean includeFriends ) {
		// Maps the field index to a search option: 0 ALL, 1 EMAIL, 2 NICKNAME. Any other value
		// keeps the ALL default.
		Friend.SearchMembersOption op = Friend.SearchMembersOption.ALL;
		switch( field ) {
		case 0: op = Friend.SearchMembersOption.ALL; break;
		case 1: op = Friend.SearchMembersOption.EMAIL; break;
		case 2: op = Friend.SearchMembersOption.NICKNAME; break;
		}
		
		boolean bRet = PPImpl.getInstance().searchMembers( query, op, start, size, appId, includeFriends, new ApiCallbackAdapter<PagingList<MemberInfo>>(){
				@Override
				public void onSuccess(PagingList<MemberInfo> result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	        		map.put("start", start);
	        		map.put("size", size);
	
	        		Map<String, Object> mapSub = new HashMap<String, Object>();
	                mapSub.put("start", result.getStart());
	                mapSub.put("next", result.getNext());
	                mapSub.put("total", result.getTotal());
	                mapSub.put("more",result.isHasMore());

	                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for( MemberInfo from : result.getList() ) {
		        		Map<String, Object> mapSub2 = new HashMap<String, Object>();
		        		
		        		mapSub2.put("member_id", from.getMemberId());
		        		mapSub2.put("nickname", from.getNickname());
		        		mapSub2.put("profile_img_url", from.getProfileImgUrl());
		        		
		        		list.add(mapSub2);				           
                    }
	                mapSub.put("list",list);
	                map.put("members",mapSub);
					SendSuc("didSearchMembers",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
						SendError("failedToSearchMembers",e,null);
				}
		});
		// A false return is answered with didSearchMembers rather than a failure: an empty page
		// with zero start, next and total, more false and an empty list, e.g.
		// {"start":0,"size":20,"members":{"start":0,"next":0,"total":0,"more":false,"list":[]}}.
		if( bRet == false ) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("start", start);
			map.put("size", size);
	
			Map<String, Object> mapSub = new HashMap<String, Object>();
			mapSub.put("start", 0);
			mapSub.put("next", 0);
			mapSub.put("total", 0);
			mapSub.put("more", false);

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			mapSub.put("list",list);
			map.put("members",mapSub);
			SendSuc("didSearchMembers",gson.toJson(map));
    	}
	}

	public void listMembers( int[] memberIds, int arraySize ) {

    	// Checks the session before converting ids. A false return after that is reported as
    	// API_ERR_REQ_WRONG, not as a login error.
    	if( PPImpl.getInstance().isLogin() == false ) {
    		SendLoginError("failedToListMembers", null);
    	} else {
			// Converts all ids to long, based on the array's own length.
			long[] memberIdsTemp = new long[memberIds.length];
			for( int i=0;i<memberIds.length;i++ ) {
				memberIdsTemp[i] = memberIds[i];
			}
	    	boolean bRet = PPImpl.getInstance().listMembers( memberIdsTemp, new ApiCallbackAdapter<List<MemberInfo>>(){

				@Override
				public void onSuccess(List<MemberInfo> result) {
	        		Map<String, Object> map = new HashMap<String, Object>();
	
	                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for( MemberInfo from : result ) {
		        		Map<String, Object> mapSub2 = new HashMap<String, Object>();
		        		
		        		mapSub2.put("member_id", from.getMemberId());
		        		mapSub2.put("nickname", from.getNickname());
		        		mapSub2.put("profile_img_url", from.getProfileImgUrl());
		        		
		        		list.add(mapSub2);				           
                    }
	                map.put("members",list);
					SendSuc("didListMembers",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
					SendError("failedToListMembers",e,null);
				}
			});
			if( bRet == false ) {
				SendCustomError("failedToListMembers",ErrorCode.API_ERR_REQ_WRONG.code,ErrorCode.API_ERR_REQ_WRONG.name(),null);
	    	}
    	}
	}
	
	/**
	 * Volatile, so the writes made by the runnable on the main thread become visible to the
	 * calling thread's polling loop.
	 */
	volatile boolean openPromotionBannerFlag1 = false;
	volatile boolean openPromotionBannerRet1 = false;
    public boolean openPromotionBanner( final String keyword) {
		// On the main thread the banner is opened directly. Waiting there would block the very
		// thread that has to run the posted runnable, and the loop would never end.
		if( Looper.getMainLooper() != Looper.myLooper() ) {
			// Both fields are reset before posting, so a value left by a previous call can't end
			// this wait early.
			openPromotionBannerFlag1 = false;
			openPromotionBannerRet1 = false;
	        m_Handler.post(new Runnable() {
	            @Override
	            public void run() {
	    			openPromotionBannerRet1 = PPImpl.getInstance().openPromotionBanner(keyword, m_Activity);
	    			openPromotionBannerFlag1 = true;
	            }
	        });
	 
			// wait until the banner has been opened on the main thread
			while( true ) {
				// The caller blocks, checking every 200 ms, until the runnable sets the flag. An
				// interrupt doesn't end the wait, and the returned value is the SDK's boolean.
				if( openPromotionBannerFlag1 ) break;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			return openPromotionBannerRet1;
		} else {
	    	return PPImpl.getInstance().openPromotionBanner(keyword, m_Activity);
		}
    }
	
	/**
	 * A separate pair of fields, so waits for the text banner and for openPromotionBanner use
	 * different flags.
	 */
	volatile boolean openPromotionBannerFlag2 = false;
	volatile boolean openPromotionBannerRet2 = false;
    public boolean openPromotionTextBanner( final String keyword) {
		if( Looper.getMainLooper() != Looper.myLooper() ) {
			openPromotionBannerFlag2 = false;
			openPromotionBannerRet2 = false;
	        m_Handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	openPromotionBannerRet2 = PPImpl.getInstance().openPromotionTextBanner(keyword, m_Activity);
	            	openPromotionBannerFlag2 = true;
	            }
	        });
	 
			// wait until the banner has been opened on the main thread
			while( true ) {
				if( openPromotionBannerFlag2 ) break;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			return openPromotionBannerRet2;
		} else {
	    	return PPImpl.getInstance().openPromotionTextBanner(keyword, m_Activity);
		}
    }

	public void getQuest(final int questId) {
		// The quest is converted by PPFacadeUtil.Parse_Quest and nested under "quest". A false
		// return is reported as a login error.
		boolean bRet = PPImpl.getInstance().getQuest(questId, new ApiCallbackAdapter<Quest>(){

				@Override
				public void onSuccess(Quest result) {
		    		Map<String, Object> map = new HashMap<String, Object>();
		    		
					Map<Object, Object> mapSub = new HashMap<Object, Object>();
					PPFacadeUtil.Parse_Quest( mapSub, result );
					map.put("quest", mapSub);
					SendSuc("didGetQuest",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
					SendError("failedToGetQuest",e,null);
				}
		});
		if( bRet == false ) {
			SendLoginError("failedToGetQuest", null);
    	}
	}

	public void listQuestgroups() {
		// The success message is didListQuestGroups, while the failure names use the lowercase
		// "Questgroups" spelling.
		boolean bRet = PPImpl.getInstance().listQuestgroups(new ApiCallbackAdapter<List<QuestGroup>>(){

			@Override
			public void onSuccess(List<QuestGroup> result) {
        		Map<String, Object> map = new HashMap<String, Object>();
        		
                List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
                for( QuestGroup from : result ) {
					Map<Object, Object> mapSub = new HashMap<Object, Object>();
					PPFacadeUtil.Parse_QuestGroup( mapSub, from );
                	list.add(mapSub);
        		}
				map.put("questgroups", list);
				SendSuc("didListQuestGroups",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
                SendError("failedToListQuestgroups",e,null);
			}
		});
		if( bRet == false ) {
			SendLoginError("failedToListQuestgroups", null);
    	}		
	}
	
	public void listQuests( int questgroupId, String repeatType, String completeType ) {
		
		// Both type strings are converted by PPFacadeUtil before the request; the group id is
		// widened to long.
		QuestRepeatType repeatTypeTemp = PPFacadeUtil.convertUnityToJava_QuestRepeatType(repeatType);
		QuestCompleteType completeTypeTemp = PPFacadeUtil.convertUnityToJava_QuestCompleteType(completeType);
		
		boolean bRet = PPImpl.getInstance().listQuests( (long)questgroupId, repeatTypeTemp, completeTypeTemp, new ApiCallbackAdapter<List<Quest>>(){
			
			@Override
			public void onSuccess(List<Quest> result) {
        		Map<String, Object> map = new HashMap<String, Object>();
        		
                List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
                for( Quest from : result ) {
					Map<Object, Object> mapSub = new HashMap<Object, Object>();
					PPFacadeUtil.Parse_Quest( mapSub, from );
                	list.add(mapSub);
        		}
				map.put("quests", list);
				SendSuc("didListQuests",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
                SendError("failedToListQuests",e,null);
			}
		});
		if( bRet == false ) {
			SendLoginError("failedToListQuests", null);
    	}	
	}

	public void completeQuest( int questId, String completeType, final int amount, String gameAuth ) {
		
		QuestCompleteType completeTypeTemp = PPFacadeUtil.convertUnityToJava_QuestCompleteType(completeType);
		
		// The completed quest returned by the SDK is converted by PPFacadeUtil.Parse_Quest and
		// nested under "result".
		boolean bRet = PPImpl.getInstance().completeQuest(questId, completeTypeTemp, amount, gameAuth, new ApiCallbackAdapter<Quest>(){

				@Override
				public void onSuccess(Quest result) {
		    		Map<String, Object> map = new HashMap<String, Object>();
		    		
					Map<Object, Object> mapSub = new HashMap<Object, Object>();
					PPFacadeUtil.Parse_Quest( mapSub, result );
					
					map.put("result", mapSub);
					SendSuc("didCompleteQuest",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
					SendError("failedToCompleteQuest",e,null);
				}
		});
		if( bRet == false ) {
			SendLoginError("failedToCompleteQuest", null);
    	}
	}

	public void completeQuests( int[] questIds, int arraySize, String completeType, final int amount, String gameAuth ) {
		
		// Copies all ids to a long array sized from questIds itself. Each returned quest is
		// converted and listed under "quests".
		long[] questIdsTemp = new long[questIds.length];
		for( int i=0;i<questIds.length;i++ ) {
			questIdsTemp[i] = questIds[i];
		}
		QuestCompleteType completeTypeTemp = PPFacadeUtil.convertUnityToJava_QuestCompleteType(completeType);
		
		boolean bRet = PPImpl.getInstance().completeQuests( questIdsTemp, completeTypeTemp, amount, gameAuth, new ApiCallbackAdapter<List<Quest>>(){

				@Override
				public void onSuccess(List<Quest> result) {
		    		Map<String, Object> map = new HashMap<String, Object>();
		    		
	                List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
	                for( Quest from : result ) {
						Map<Object, Object> mapSub = new HashMap<Object, Object>();
						PPFacadeUtil.Parse_Quest( mapSub, from );
	                	list.add(mapSub);
	        		}

					map.put("quests", list);
					SendSuc("didCompleteQuests",gson.toJson(map));
				}
	
				@Override
				public void onError(Throwable e) {
					SendError("failedToCompleteQuests",e,null);
				}
		});
		if( bRet == false ) {
			SendLoginError("failedToCompleteQuests", null);
    	}
	}
	
    /**
     * list of promotion banner that created from console site.
     */
	public void listPromotionBanners() {
        // Posted to the main thread. Each banner is flattened with Y/N flags through getYn and
        // four dates through getTime, and the list is sent as a bare JSON array.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
        		PPImpl.getInstance().listPromotionBanners(new ApiCallbackAdapter<List<AppBanner>>(){
        				
        				@Override
        				public void onSuccess(List<AppBanner> result) {
                            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                            for( AppBanner from : result ) {
                            	Map<String, Object> mapSub = new HashMap<String, Object>();
                            	
        						mapSub.put("title", from.getTitle());
        						mapSub.put("app_id", from.getAppId());
        						mapSub.put("single_yn", PPFacadeUtil.getYn(from.getSingleYn()));
        						mapSub.put("keywords", from.getKeywords());
        						mapSub.put("html_url", from.getHtmlUrl());
        						
        						mapSub.put("img_url", from.getImgUrl());
        						mapSub.put("link_url", from.getLinkUrl());
        						mapSub.put("app_banner_id", from.getAppBannerId());
        						mapSub.put("app_banner_cd", from.getAppBannerCd());
        						mapSub.put("inner_web_yn", PPFacadeUtil.getYn(from.getInnerWebViewYn()));
			        			
        						mapSub.put("start_dt", PPFacadeUtil.getTime(from.getStartDt()));
        						mapSub.put("end_dt", PPFacadeUtil.getTime(from.getEndDt()));
        						mapSub.put("crt_dt", PPFacadeUtil.getTime(from.getCrtDt()));
        						mapSub.put("upd_dt", PPFacadeUtil.getTime(from.getUpdDt()));
                            	
                            	list.add(mapSub);
                            }
                            
        					SendSuc("didListPromotionBanners",gson.toJson(list));
        				}
        
        				@Override
        				public void onError(Throwable e) {
        					SendError("failedToListPromotionBanners",e,null);
        				}
        		});
            }});
		
	}
	
    /**
     * display sdk version.
     * @param display boolean true is display, false is hide.
     */
    public void displaySDKVersion(boolean display) {
    	// Passes the flag to the SDK; no message is sent to Unity.
    	PPImpl.getInstance().displaySDKVersion(display);
    }
	
	public void listNotices(final int start,final int size) {
        
        // Posted to the main thread. The paging parameters are the last argument of the SDK call,
        // and each notice is converted by PPFacadeUtil.Parse_Notice.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            	PPImpl.getInstance().listNotices(new ApiCallbackAdapter<PagingList<Notice>>(){

					@Override
					public void onSuccess(PagingList<Notice> result) {
		        		Map<String, Object> map = new HashMap<String, Object>();
		        		map.put("start", start);
		        		map.put("size", size);

		        		Map<String, Object> mapSub = new HashMap<String, Object>();
		                // The nested page carries next, total and more. The requested start and
		                // size are echoed at the top level.
		                mapSub.put("next", result.getNext());
		                mapSub.put("total", result.getTotal());
		                mapSub.put("more",result.isHasMore());

		                List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
	                    for( Notice from : result.getList() ) {
				        	Map<Object, Object> mapSub2 = new HashMap<Object, Object>();
				        	PPFacadeUtil.Parse_Notice(mapSub2, from);
		                	list.add(mapSub2);
	        			}
		                mapSub.put("noticeInfos",list);
		                map.put("notices",mapSub);
						SendSuc("didListNotices",gson.toJson(map));
					}

					@Override
					public void onError(Throwable e) {
						SendError("failedToListNotices",e,null);
					}
            	}, new PagingParam(start, size));
            }
        });
	}
	
	public void getNotice( int notice ) {
		
    	// Issued on the caller's thread. The SDK takes the callback first and the notice id last.
    	PPImpl.getInstance().getNotice(new ApiCallbackAdapter<Notice>(){

			@Override
			public void onSuccess(Notice result) {
	        	Map<String, Object> map = new HashMap<String, Object>();
	        	
	        	Map<Object, Object> mapSub = new HashMap<Object, Object>();
	        	PPFacadeUtil.Parse_Notice(mapSub, result);
			    map.put("notice", mapSub);
				
				SendSuc("didGetNotice",gson.toJson(map));
			}

			@Override
			public void onError(Throwable e) {
				SendError("failedToGetNotice",e,null);
			}
    	},notice);
	}

	public void updateToastBannerDisplayState( int state, int bannerType ) {
		// This method takes state before bannerType, but the SDK receives bannerType first.
		PPImpl.getInstance().updateToastBannerDisplayState(bannerType, state);
	}
	
	public void setMopAppId( String mopAppId ) {
		// Passes the id to the SDK; no message is sent to Unity.
		PPImpl.getInstance().setMopAppId(mopAppId);
	}
	
	public void registerProductOfTstore( final String tstoreAppId, final String brareNoProductId,final String payId, final String tid ) {
        // Posted to the main thread. The four strings follow the callback, and the registered
        // product is converted by PPFacadeUtil.Parse_AppProduct.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
        		PPImpl.getInstance().registerProductOfTstore(new ApiCallbackAdapter<AppProduct>(){

					@Override
					public void onSuccess(AppProduct result) {
			    		Map<String, Object> map = new HashMap<String, Object>();
			    		
    					Map<Object, Object> mapSub = new HashMap<Object, Object>();
    			        PPFacadeUtil.Parse_AppProduct( mapSub, result );
    					map.put("product", mapSub);
						SendSuc("didRegisterProductOfTstore",gson.toJson(map));
					}

					@Override
					public void onError(Throwable e) {
						SendError("failedToRegisterProductOfTstore",e,null);
					}
        		},tstoreAppId, brareNoProductId, payId, tid);
            }});
	}
	
	public void registerGameCurrencyProductOfTstore( final String tstoreAppId, final String brarenoProductId, final String payId, final String tid, final int toMemberId ) {
        // Same flow as registerProductOfTstore for a game currency product, with toMemberId added
        // and the result converted by PPFacadeUtil.Parse_VaProduct.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
        		PPImpl.getInstance().registerGameCurrencyProductOfTstore(new ApiCallbackAdapter<VaProduct>(){

					@Override
					public void onSuccess(VaProduct result) {
			    		Map<String, Object> map = new HashMap<String, Object>();
			    		
    					Map<Object, Object> mapSub = new HashMap<Object, Object>();
    			        PPFacadeUtil.Parse_VaProduct( mapSub, result );
    					map.put("product", mapSub);
						SendSuc("didRegisterGameCurrencyProductOfTstore",gson.toJson(map));
					}

					@Override
					public void onError(Throwable e) {
						SendError("failedToRegisterGameCurrencyProductOfTstore",e,null);
					}
        		},tstoreAppId, brarenoProductId, payId, tid, toMemberId);
            }});
	}
	
	/**
	 * Shared by the three open-purchase methods, which put the id returned here into the activity
	 * extras they start.
	 */
	public String getGeneratedTransactionID() {
		return PPImpl.getInstance().getGeneratedTransactionID();
	}
	
	/**
	 * Passes the string to the SDK; no message is sent to Unity.
	 */
	public void setSessionExtraString( String value ) {
		PPImpl.getInstance().setSessionExtraString(value);
	}
	
	public void showToastBanner( final int bannerType ) {
		// The Unity integer is turned into an EnumSet of banner types by PPFacadeUtil before the
		// SDK shows the banner.
		EnumSet<ToastBannerType> param = PPFacadeUtil.convertUnityType_ToastBannerType(bannerType);
		PPImpl.getInstance().showToastBanner(param);
	}
	
	public String getOsVersion() {
		// Returns the user-visible Android release string of the device.
		return Build.VERSION.RELEASE;
	}
	
	public String getModelName() {
		// Returns the end-user-visible device model name from android.os.Build.
		return Build.MODEL;
	}

}
