/*
 * Turns core model objects (shop products, cash accounts, purchase logs, quests, achievements,
 * score boards and notices) into plain maps of simple values, and maps integer or string codes
 * from the Unity side onto core enums. Each Parse_ method fills a map the caller supplies,
 * overwriting any key it writes. Dates become epoch-millisecond Longs, YN values become strings,
 * and numeric strings become BigDecimal through the three small helpers at the top. Parse_Quest
 * builds nested maps and lists by calling the quest-child parsers, and the AppProduct and
 * VaProduct parsers call Parse_ProductBase first and then add their own keys.
 */
package com.brareno.unity3d;

import com.brareno.core.PPConfig;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.MemberQuest;
import com.brareno.core.model.MemberQuestLogSummary;
import com.brareno.core.model.Notice;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.QuestGroupLocal;
import com.brareno.core.model.QuestLocal;
import com.brareno.core.model.QuestRepeatType;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.ToastBannerType;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only helper; it holds no state, so its methods can be called in any order.
 */
public class PPFacadeUtil {
	/**
	 * These codes are the case labels of convertUnityType_ApiServer, so changing a value changes
	 * which server a Unity code selects.
	 */
	public static final int API_SERVER_QA = 1;
	public static final int API_SERVER_REAL = 2;
	public static final int API_SERVER_REAL_GLOBAL = 3;

	/**
	 * Bit flags that can be combined with OR: for example 5 (1 | 4) asks for score and SNS
	 * banners, and 0 asks for none.
	 */
	public static final int TOASTBANNER_TYPE_NONE = 0;
	public static final int TOASTBANNER_TYPE_SCORE = 1;
	public static final int TOASTBANNER_TYPE_ACHIEVEMENT = 2;
	public static final int TOASTBANNER_TYPE_SNS = 4;
	
	/**
	 * Any parse failure falls back to 0.00 instead of propagating, because every exception is
	 * caught; this includes a null source, for which the BigDecimal constructor throws. For
	 * example "12.5" gives 12.5, while "abc" or null gives 0.00 with a scale of 2.
	 */
	public static BigDecimal getBigDecimal(String source) {
		BigDecimal temp = null;
		try {
			temp = new BigDecimal(source);
		} catch(Exception ex) {
			temp = new BigDecimal("0.00");
		}
        return temp;
	}
	/**
	 * Null passes through as null, so map consumers must accept a missing date; otherwise the
	 * value is milliseconds since the epoch.
	 */
	public static Long getTime(Date source) {
		return source == null ? null :  source.getTime();
	}
	/**
	 * Null passes through as null; otherwise the result is the enum's toString text.
	 */
	public static String getYn(YN source) {
		return source == null ? null :  source.toString();
	}
	
    /**
     * Each flag is tested on its own by masking, so any combination maps to a set: type 5 gives
     * {Score, Sns}, type 2 gives {Achievement}, and 0 gives an empty set. Bits other than 1, 2 and
     * 4 are ignored.
     */
    public static EnumSet<ToastBannerType> convertUnityType_ToastBannerType(int type){
	    EnumSet<ToastBannerType> result = EnumSet.noneOf(ToastBannerType.class);
	    if(TOASTBANNER_TYPE_SCORE      == (type & TOASTBANNER_TYPE_SCORE       )) result.add(ToastBannerType.Score);
	    if(TOASTBANNER_TYPE_ACHIEVEMENT== (type & TOASTBANNER_TYPE_ACHIEVEMENT )) result.add(ToastBannerType.Achievement);
	    if(TOASTBANNER_TYPE_SNS        == (type & TOASTBANNER_TYPE_SNS         )) result.add(ToastBannerType.Sns);
        return result;
    }
    /**
     * Only 1 selects Member; 0 and every other value, including negatives, leave the default App.
     */
    public static Storage.StorageType convertUnityType_StorageType(int type){
        Storage.StorageType result = Storage.StorageType.App;
        switch(type) {
        case 0:	result = Storage.StorageType.App;	    break;
        case 1:	result = Storage.StorageType.Member;	break;
        }
        return result;
    }
    /**
     * Any code outside 1 to 3 keeps the QA default; for example 0 or 4 both yield QA.
     */
    public static PPConfig.ApiServer convertUnityType_ApiServer(int type){
        PPConfig.ApiServer result = PPConfig.ApiServer.QA;
        switch(type) {
        case API_SERVER_QA:	        result = PPConfig.ApiServer.QA;	            break;
        case API_SERVER_REAL:	    result = PPConfig.ApiServer.REAL;	        break;
        case API_SERVER_REAL_GLOBAL:result = PPConfig.ApiServer.REAL_GLOBAL;	break;
        }
        return result;
    }

    /**
     * The codes look like single bits, but only an exact match is taken. A combined value such as
     * 3 (1 | 2) matches no case and falls back to FB, as does any unknown code.
     */
    public static SnsService convertUnityType_SnsType(int type){
        SnsService result = SnsService.FB;
        switch(type) {
        case 1:	result = SnsService.FB;	        break;
        case 2:	result = SnsService.TWT;        break;
        case 4:	result = SnsService.WEIBO;	    break;
        case 8:	result = SnsService.KAIXIN;	    break;
        }
        return result;
    }
    ////////////////////////////////////////////////////////////////////
	///////////////////////   Shop                /////////////////////
    ////////////////////////////////////////////////////////////////////
	public static void Parse_ProductBase(Map<Object, Object> target, ProductBase source) {
	    target.put("app_cash_id"	   , source.getAppCashId());
	    target.put("inapp_id"	   	   , source.getInappId());
	    target.put("display_yn"	   	   , getYn(source.getDisplayYn()));
	    target.put("bo_display_yn"	   , getYn(source.getBoDisplayYn()));
	    target.put("pay_type"          , source.getPayType()); 
	    target.put("currency"	       , source.getCurrency());
	    target.put("app_id"	           , source.getAppId());
	    target.put("product_name"      , source.getProductName());
	    target.put("price_vat"         , getBigDecimal(source.getPriceVat()));
	    target.put("product_id"        , source.getProductId());
	    target.put("price_org"         , getBigDecimal(source.getPriceOrg()));
	    target.put("product_detail"    , source.getProductDetail());
	    target.put("product_category"  , source.getProductCategory());
	    target.put("use_type"	       , source.getUseType());
	    target.put("on_sale"	       , getYn(source.getOnSale()));
	    target.put("sale_start_dt"	   , getTime(source.getSaleStartDt()));
	    target.put("sale_end_dt"	   , getTime(source.getSaleEndDt()));
	    target.put("std_price_org"     , getBigDecimal(source.getStdPriceOrg()));
	    target.put("std_price_vat"     , getBigDecimal(source.getStdPriceVat()));
	    target.put("sale_price_org"    , getBigDecimal(source.getSalePriceOrg()));
	    target.put("sale_price_vat"    , getBigDecimal(source.getSalePriceVat()));
	    target.put("crt_dt"	           , getTime(source.getCrtDt()));
	    target.put("upd_dt"	           , getTime(source.getUpdDt()));
	}
	/**
	 * Base product keys first, then the usage period and count as returned by the getters.
	 */
	static void Parse_AppProduct(Map<Object, Object> target, AppProduct source) {
		Parse_ProductBase(target, source);
	    target.put("use_period"	           , source.getUsePeriod());
	    target.put("use_count"	           , source.getUseCount());
	}
	/**
	 * Base product keys first; point, cash and mileage are normalised to BigDecimal like the base
	 * prices, so unparsable values read 0.00.
	 */
	static void Parse_VaProduct(Map<Object, Object> target, VaProduct source) {
		Parse_ProductBase(target, source);
	    target.put("point"	           , getBigDecimal(source.getPoint()));
	    target.put("cash"	           , getBigDecimal(source.getCash()));
	    target.put("mileage"	       , getBigDecimal(source.getMileage()));
	    target.put("pay_app_cash_id"   , source.getPayAppCashId());
	}
	
	/**
	 * Balance fields are converted with getBigDecimal, so a bad or missing amount becomes 0.00
	 * rather than failing the whole conversion.
	 */
	static void Parse_VaAccount(Map<Object, Object> target, VaAccount source) {
	    target.put("type"	                , source.getType());
	    target.put("app_id"	                , source.getAppId());
	    target.put("app_cash_id"		    , source.getAppCashId());
	    target.put("member_id"	            , source.getMemberId());
	    target.put("app_cash_name"	        , source.getAppCashName());
	    target.put("app_cash_detail"	    , source.getAppCashDetail());
	    target.put("account_id"	            , source.getAccountId());
	    target.put("amt_cash"	            , getBigDecimal(source.getAmtCash()));
	    target.put("amt_point"	            , getBigDecimal(source.getAmtPoint()));
	    target.put("amt_mileage"	        , getBigDecimal(source.getAmtMileage()));
	    target.put("amt_total"	            , getBigDecimal(source.getAmtTotal()));
	    target.put("crt_dt"	                , getTime(source.getCrtDt()));
	    target.put("upd_dt"	                , getTime(source.getUpdDt()));
	}
	/**
	 * No numeric conversion is done here; remain_count and the ids are stored as the getters
	 * return them, and the four dates become nullable Longs.
	 */
	static void Parse_PurchaseResultLog(Map<Object, Object> target, PurchaseResultLog source) {
	    target.put("app_id"	            , source.getAppId());
	    target.put("member_id"		    , source.getMemberId());
	    target.put("product_id"	        , source.getProductId());
	    target.put("pay_id"	            , source.getPayId());
	    target.put("buy_id"	            , source.getBuyId());
	    target.put("remain_count"	    , source.getRemainCount());
	    target.put("start_dt"	        , getTime(source.getStartDt()));
	    target.put("end_dt"	            , getTime(source.getEndDt()));
	    target.put("crt_dt"	            , getTime(source.getCrtDt()));
	    target.put("upd_dt"	            , getTime(source.getUpdDt()));
	}
    ////////////////////////////////////////////////////////////////////
	///////////////////////   Quest               /////////////////////
    ////////////////////////////////////////////////////////////////////
	static void Parse_Quest(Map<Object, Object> target, Quest source) {
	    target.put("app_id"			            , source.getAppId());
	    target.put("quest_id"	                , source.getQuestId());
	    target.put("type"		                , source.getType());
	    target.put("repeat_count"	            , source.getRepeatCount());
	    target.put("complete_type"	            , source.getCompleteType());
	    target.put("complete_amount"	        , source.getCompleteAmount());
	    target.put("list_order"	                , source.getListOrder());
	    target.put("before_quest_id"	        , source.getBeforeQuestId());
	    target.put("disable_yn"	                , getYn(source.getDisableYn()));
	    target.put("period_yn"	                , getYn(source.getPeriodYn()));
	    target.put("start_dt"	                , getTime(source.getStartDt()));
	    target.put("end_dt"	                    , getTime(source.getEndDt()));
	    target.put("complete_user_script"	    , source.getCompleteUserScript());
	    target.put("app_cash_id"	            , source.getAppCashId());
	    target.put("account_cash"	            , getBigDecimal(source.getAccountCash()));
	    target.put("account_point"	            , getBigDecimal(source.getAccountPoint()));
	    target.put("account_mileage"	        , getBigDecimal(source.getAccountMileage()));
	    target.put("display_chance"	            , source.getDisplayChance());
		// A missing localisation is stored as a null entry rather than an empty map.
		if(source.getQuestLocal() == null) {
		    target.put("questLocal"                 , null);
		} else {
			 Map<Object, Object> mapSub = new HashMap<Object, Object>();
			 Parse_QuestLocal(mapSub, source.getQuestLocal());
			 target.put("questLocal"                 , mapSub);
		}
		// Each member quest gets its own map in list order; a null element in the source list
		// becomes an empty map, because Parse_MemberQuest skips a null source.
		if(source.getMemberQuest() != null) {
			 List<Map> list = new ArrayList<Map>();
			 for(MemberQuest item : source.getMemberQuest()) {
				 Map<Object, Object> mapSub = new HashMap<Object, Object>();
				 Parse_MemberQuest(mapSub, item);
				 list.add(mapSub);
			 }
		     target.put("memberQuest"	        , list);
		} else {
		     target.put("memberQuest"	        , null);
		}
		// Same pattern as memberQuest: one fresh map per group, and a null list stores null.
		if(source.getQuestGroup() != null) {
			 List<Map> list = new ArrayList<Map>();
			 for(QuestGroup item : source.getQuestGroup()) {
				 Map<Object, Object> mapSub = new HashMap<Object, Object>();
				 Parse_QuestGroup(mapSub, item);
				 list.add(mapSub);
			 }
		     target.put("questGroup"	        , list);
		} else {
		     target.put("questGroup"	        , null);
		}
		// A single summary object, not a list, stored as one nested map or null.
		if(source.getMemberQuestLogSummary() == null) {
		    target.put("memberQuestLogSummary"      , null);
		} else {
			 Map<Object, Object> mapSub = new HashMap<Object, Object>();
			 Parse_MemberQuestLogSummary(mapSub, source.getMemberQuestLogSummary());
			 target.put("memberQuestLogSummary"      , mapSub);
		}
	    target.put("crt_dt"	                    , getTime(source.getCrtDt()));
	    target.put("upd_dt"	                    , getTime(source.getUpdDt()));
	}
	/**
	 * A null source leaves the target untouched, so a caller that created the map beforehand ends
	 * up with an empty map rather than null.
	 */
	static void Parse_QuestLocal(Map<Object, Object> target, QuestLocal source) {
		if(source != null) {
		    target.put("app_id"	                    , source.getAppId());
		    target.put("quest_id"                   , source.getQuestId());
		    target.put("local_cd"	                , source.getLocalCd());
		    target.put("quest_title"	            , source.getQuestTitle());
		    target.put("pre_complete_desc"	        , source.getPreCompleteDesc());
		    target.put("complete_desc"	            , source.getCompleteDesc());
		    target.put("image_url"	                , source.getImageUrl());
		    target.put("crt_dt"	                    , getTime(source.getCrtDt()));
		    target.put("upd_dt"	                    , getTime(source.getUpdDt()));				
		}
	}
	/**
	 * Null source writes nothing, which is why a null entry in Parse_Quest's list shows up as an
	 * empty map.
	 */
	static void Parse_MemberQuest(Map<Object, Object> target, MemberQuest source) {
		if(source != null) {
		    target.put("member_id"                  , source.getMemberId());
		    target.put("app_id"	                    , source.getAppId());
		    target.put("quest_id"	                , source.getQuestId());
		    target.put("date_id"		            , source.getDateId());
		    target.put("complete_count"	            , source.getCompleteCount());
		    target.put("member_quest_id"            , source.getMemberQuestId());
		    target.put("crt_dt"	                    , getTime(source.getCrtDt()));
		    target.put("upd_dt"	                    , getTime(source.getUpdDt()));							
		}
	}
	/**
	 * Unlike the other Y/N fields, show_yn is converted with toString directly rather than getYn,
	 * so a non-null source needs a non-null show value. The nested group localisation follows the
	 * same null-or-map rule as in Parse_Quest.
	 */
	static void Parse_QuestGroup(Map<Object, Object> target, QuestGroup source) {
		if(source != null) {
		    target.put("app_id"			            , source.getAppId());
		    target.put("quest_group_id"		        , source.getQuestGroupId());
		    target.put("show_yn"		            , source.getShowYn().toString());
			if(source.getQuestGroupLocal() == null) {
			    target.put("questGroupLocal"            , null);
			}else {
				 Map<Object, Object> mapSub = new HashMap<Object, Object>();
				 Parse_QuestGroupLocal(mapSub, source.getQuestGroupLocal());	
			 	target.put("questGroupLocal"            , mapSub);				
			}
		    target.put("crt_dt"	                    , getTime(source.getCrtDt()));
		    target.put("upd_dt"	                    , getTime(source.getUpdDt()));							
		}
	}
	/**
	 * Null source writes nothing; otherwise the fields are copied as returned, with dates
	 * converted to Longs.
	 */
	static void Parse_QuestGroupLocal(Map<Object, Object> target, QuestGroupLocal source) {
		if(source != null) {
		    target.put("app_id"	                    , source.getAppId());
		    target.put("quest_group_id"	            , source.getQuestGroupId());
		    target.put("local_cd"		            , source.getLocalCd());
		    target.put("group_name"		            , source.getGroupName());
		    target.put("group_detail"	            , source.getGroupDetail());
		    target.put("crt_dt"	                    , getTime(source.getCrtDt()));
		    target.put("upd_dt"	                    , getTime(source.getUpdDt()));													
		}
	}
	/**
	 * Null source writes nothing; amount and complete_count are stored without numeric conversion.
	 */
	static void Parse_MemberQuestLogSummary(Map<Object, Object> target, MemberQuestLogSummary source) {
		if(source != null) {
		    target.put("member_id"	                , source.getMemberId());
		    target.put("app_id"	                    , source.getAppId());
		    target.put("quest_id"	                , source.getQuestId());
		    target.put("date_id"				    , source.getDateId());
		    target.put("complete_count"	            , source.getCompleteCount());
		    target.put("amount"	                    , source.getAmount());
		    target.put("crt_dt"	                    , getTime(source.getCrtDt()));
		    target.put("upd_dt"	                    , getTime(source.getUpdDt()));							
		}
	}
	/**
	 * Maps an exact enum constant name to its value; an unknown name, wrong casing or null all
	 * make valueOf throw, which is swallowed, so the caller gets null and must handle it.
	 */
	static QuestRepeatType convertUnityToJava_QuestRepeatType(String type) {
		QuestRepeatType typeTemp = null;
		try {
			typeTemp = QuestRepeatType.valueOf(type);
		} catch(Exception ex) {
		}
		return typeTemp;
	}
	/**
	 * Same contract as the repeat-type conversion: an exact constant name returns the enum, and
	 * anything else, including null, returns null.
	 */
	static QuestCompleteType convertUnityToJava_QuestCompleteType(String type) {
		QuestCompleteType typeTemp = null;
		try {
			typeTemp = QuestCompleteType.valueOf(type);
		} catch(Exception ex) {
		}
		return typeTemp;
	}
    ////////////////////////////////////////////////////////////////////
	///////////////////////   Achievement         /////////////////////
    ////////////////////////////////////////////////////////////////////
	static void Parse_Achievement(Map<Object, Object> target, Achievement source) {
	    target.put("desc"		            , source.getDesc());
	    target.put("title"					, source.getTitle());
	    target.put("app_id"					, source.getAppId());
	    target.put("disable_yn"				, getYn(source.getDisableYn()));
	    target.put("lock_yn"				, getYn(source.getLockYn()));
	    target.put("point"					, source.getPoint());
	    target.put("achievement_id"			, source.getAchievementId());
	    target.put("done_yn"				, getYn(source.getDoneYn()));
	    target.put("list_order"				, source.getListOrder());
	    target.put("img_url"				, source.getImgUrl());
	    target.put("unlock_dt"				, getTime(source.getUnlockDt()));
	    target.put("done_dt"				, getTime(source.getDoneDt()));
	    target.put("unlock_yn"				, getYn(source.getUnlockYn()));
	    target.put("crt_dt"					, getTime(source.getCrtDt()));
	    target.put("upd_dt"					, getTime(source.getUpdDt()));
	    target.put("app_cash_id"			, source.getAppCashId());
	    target.put("account_cash"			, getBigDecimal(source.getAccountCash()));
	    target.put("account_point"			, getBigDecimal(source.getAccountPoint()));
	    target.put("account_mileage"		, getBigDecimal(source.getAccountMileage()));
	    target.put("user_data"				, source.getUserData());
	}
    ////////////////////////////////////////////////////////////////////
	///////////////////////   Scores              /////////////////////
    ////////////////////////////////////////////////////////////////////
	static void Parse_Scores(Map<Object, Object> target, Scores source) {
	    target.put("boardSrl"       , source.getBoardSrl());
	    target.put("eventSrl"       , source.getEventSrl());
	    target.put("periodSrl"      , source.getPeriodSrl());
	    target.put("unit"           , source.getUnit());
	    target.put("myRanking"      , source.getMyRanking());
	    target.put("myScore"        , source.getMyScore());
	    target.put("next"	        , source.getRankers().getNext());
	    target.put("total"	        , source.getRankers().getTotal());
	    target.put("more"		    , source.getRankers().isHasMore());
		 List<Map> list = new ArrayList<Map>();
		 for(Ranker item : source.getRankers().getList()) {
			 Map<Object, Object> mapSub = new HashMap<Object, Object>();
			 Parse_Ranker(mapSub, item);
			 list.add(mapSub);
		 }
	    target.put("rankingInfos"	, list);
	}	
	/**
	 * Uses camelCase keys, unlike the shop and quest maps; the profile image URL is exposed under
	 * the shorter key imageUrl.
	 */
	static void Parse_Ranker(Map<Object, Object> target, Ranker source) {
	    target.put("memberId"       , source.getMemberId());
	    target.put("nickname"       , source.getNickname());
	    target.put("imageUrl"       , source.getProfileImgUrl());
	    target.put("ranking"	    , source.getRanking());
	    target.put("score"		    , source.getScore());
	}
    ////////////////////////////////////////////////////////////////////
	///////////////////////   Notice              /////////////////////
    ////////////////////////////////////////////////////////////////////
	static void Parse_Notice(Map<Object, Object> target, Notice source) {
	    target.put("noticeId"       , source.getNoticeId());
	    target.put("title"          , source.getTitle());
	    target.put("content"        , source.getContent());
	    target.put("createDate"     , getTime(source.getCrtDt()));
	    target.put("updateDate"     , getTime(source.getUpdDt()));
	}

}
