/*
 * Records how often a member has completed a quest in an app. The record is keyed by memberId,
 * appId, questId and a dateId string, and has its own memberQuestId and create and update dates.
 * Values are read-only through getters, and toString joins all eight fields with four-space gaps
 * for logging.
 */
package com.brareno.core.model;

import java.util.Date;

/**
 * 퀘스트 완료 정보
 */
public class MemberQuest {

	private long memberId;
	private long appId;
	private long questId;
	private String dateId;
	/**
	 * Stored as an int here, while MemberQuestLogSummary keeps its completeCount as a String.
	 */
	private int completeCount;
	private long memberQuestId; 	
	private Date crtDt;
    private Date updDt;
    
	public long getAppId() {
		return appId;
	}
	public int getCompleteCount() {
		return completeCount;
	}
	public Date getCrtDt() {
		return crtDt;
	}
	public String getDateId() {
		return dateId;
	}
	public long getMemberId() {
		return memberId;
	}
	public long getMemberQuestId() {
		return memberQuestId;
	}
	public long getQuestId() {
		return questId;
	}
	public Date getUpdDt() {
		return updDt;
	}
	@Override
	public String toString() {
	    StringBuilder buf = new StringBuilder();
        buf.append("MemberQuest ( ")
          .append("memberId = ").append(memberId).append("    ")
          .append("appId = ").append(appId).append("    ")
          .append("questId = ").append(questId).append("    ")
          .append("dateId = ").append(dateId).append("    ")
          .append("completeCount = ").append(completeCount).append("    ")
          .append("memberQuestId = ").append(memberQuestId).append("    ")
          .append("crtDt = ").append(crtDt).append("    ")
          .append("updDt = ").append(updDt).append("     )");
        
        return buf.toString();
	}

}
