/*
 * Summarizes a member's quest completion log for one quest and dateId, and adds an amount next to
 * the member, app and quest ids. Values are read-only through getters. toString prints the eight
 * fields in declaration order with four-space gaps.
 */
package com.brareno.core.model;

import java.util.Date;

/**
 * 퀘스트 완료 정보의 요약 내용
 */
public class MemberQuestLogSummary {

	private long memberId;
	private long appId;
	private long questId;
	private String dateId;
	/**
	 * Kept as a String, unlike the int completeCount of MemberQuest, so it must be parsed before
	 * any arithmetic.
	 */
	private String completeCount;
	private long amount;
	private Date crtDt;
	private Date updDt;

	public long getAmount() {
		return amount;
	}
	public long getAppId() {
		return appId;
	}
	public String getCompleteCount() {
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
	public long getQuestId() {
		return questId;
	}
	public Date getUpdDt() {
		return updDt;
	}
	@Override
	public String toString() {
	    StringBuilder buf = new StringBuilder();
        buf.append("MemberQuestLogSummary ( ")
          .append("memberId = ").append(memberId).append("    ")
          .append("appId = ").append(appId).append("    ")
          .append("questId = ").append(questId).append("    ")
          .append("dateId = ").append(dateId).append("    ")
          .append("completeCount = ").append(completeCount).append("    ")
          .append("amount = ").append(amount).append("    ")
          .append("crtDt = ").append(crtDt).append("    ")
          .append("updDt = ").append(updDt).append("     )");
        
        return buf.toString();
	}

}
