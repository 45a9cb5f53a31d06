/*
 * Describes one quest of an app: how it repeats, what completes it and how much, its place in the
 * list, an optional active period, reward accounts and a completion user script. Along with the
 * quest itself it carries related data: a QuestLocal object, the member's MemberQuest records,
 * QuestGroup entries and a MemberQuestLogSummary. Everything is read-only through getters.
 * toString prints all fields in declaration order with four-space gaps, and prints type under the
 * label repeatType.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * 퀘스트 정보
 * 
 */
public class Quest {

	private long appId;
	private long questId;
	private QuestRepeatType type;
	private int repeatCount;	//반복 주기
	private QuestCompleteType completeType;
	private long completeAmount;

	/**
	 * A long here, while Achievement keeps its listOrder as an int.
	 */
	private long listOrder;
	private long beforeQuestId;
	private YN disableYn;

	/**
	 * periodYn goes with startDt and endDt, but nothing in this class compares the dates with the
	 * current time or checks them against periodYn.
	 */
	private YN periodYn;
	private Date startDt;							
	private Date endDt;								

	private String completeUserScript;

	private long appCashId;							
	private String accountCash;						
	private String accountPoint;					
	private String accountMileage;					

	private int displayChance; //화면에 몇개까지 노출할까?

    
    
    /**
     * The given key equals the field name. Pinning it keeps Gson on that key even if a custom
     * field naming policy is configured. The same holds for the three annotated fields below.
     */
    @SerializedName("questLocal")
    private QuestLocal questLocal;
    
    /**
     * A quest can carry several MemberQuest records. The list is returned as stored and is null
     * when the data has none.
     */
    @SerializedName("memberQuest")
    private List<MemberQuest> memberQuest;
    
    @SerializedName("questGroup")
    private List<QuestGroup> questGroup;
    
    /**
     * A single summary rather than a list, unlike memberQuest and questGroup.
     */
    @SerializedName("memberQuestLogSummary")
    private MemberQuestLogSummary memberQuestLogSummary;
    
    private Date crtDt;
    private Date updDt;
	
	public String getAccountCash() {
		return accountCash;
	}

	public String getAccountMileage() {
		return accountMileage;
	}

	public String getAccountPoint() {
		return accountPoint;
	}

	public long getAppCashId() {
		return appCashId;
	}

	public long getAppId() {
		return appId;
	}

	public long getBeforeQuestId() {
		return beforeQuestId;
	}

	public long getCompleteAmount() {
		return completeAmount;
	}

	public QuestCompleteType getCompleteType() {
		return completeType;
	}

	public String getCompleteUserScript() {
		return completeUserScript;
	}

	public Date getCrtDt() {
		return crtDt;
	}

	public YN getDisableYn() {
		return disableYn;
	}

	
	public int getDisplayChance() {
		return displayChance;
	}

	public Date getEndDt() {
		return endDt;
	}

	public long getListOrder() {
		return listOrder;
	}

	public List<MemberQuest> getMemberQuest() {
		return memberQuest;
	}

	public MemberQuestLogSummary getMemberQuestLogSummary() {
		return memberQuestLogSummary;
	}

	public YN getPeriodYn() {
		return periodYn;
	}

	public List<QuestGroup> getQuestGroup() {
		return questGroup;
	}

	public long getQuestId() {
		return questId;
	}

	public QuestLocal getQuestLocal() {
		return questLocal;
	}

	public int getRepeatCount() {
		return repeatCount;
	}


	public Date getStartDt() {
		return startDt;
	}

	public QuestRepeatType getType() {
		return type;
	}

	public Date getUpdDt() {
		return updDt;
	}

	@Override
	public String toString() {
	    StringBuilder buf = new StringBuilder();
        buf.append("Quest ( ")
          .append("appId = ").append(appId).append("    ")
          .append("questId = ").append(questId).append("    ")
          .append("repeatType = ").append(type).append("    ")
          .append("repeatCount = ").append(repeatCount).append("    ")
          .append("completeType = ").append(completeType).append("    ")
          .append("completeAmount = ").append(completeAmount).append("    ")
          .append("listOrder = ").append(listOrder).append("    ")
          .append("beforeQuestId = ").append(beforeQuestId).append("    ")
          .append("disableYn = ").append(disableYn).append("    ")
          .append("periodYn = ").append(periodYn).append("    ")
          .append("startDt = ").append(startDt).append("    ")
          .append("endDt = ").append(endDt).append("    ")
          .append("completeUserScript = ").append(completeUserScript).append("    ")
          .append("appCashId = ").append(appCashId).append("    ")
          .append("accountCash = ").append(accountCash).append("    ")
          .append("accountPoint = ").append(accountPoint).append("    ")
          .append("accountMileage = ").append(accountMileage).append("    ")
          .append("displayChance = ").append(displayChance).append("    ")
          .append("questLocal = ").append(questLocal).append("    ")
          .append("memberQuest = ").append(memberQuest).append("    ")
          .append("questGroup = ").append(questGroup).append("    ")
          .append("memberQuestLogSummary = ").append(memberQuestLogSummary).append("    ")
          .append("crtDt = ").append(crtDt).append("    ")
          .append("updDt = ").append(updDt).append("     )");
        
        return buf.toString();
	}



}
