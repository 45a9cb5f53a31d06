/*
 * Holds one localized version of a quest group's text: localCd together with the group's name and
 * detail, next to appId and questGroupId. It is the type of QuestGroup's questGroupLocal field. It
 * has only getters, so values arrive through reflective deserialization, and any field absent from
 * the payload stays null, or 0 for the ids.
 */
package com.brareno.core.model;

import java.util.Date;

public class QuestGroupLocal {
	private long appId;
	private long questGroupId;
	private String localCd;
	private String groupName;
	private String groupDetail;
	private Date crtDt;
	private Date updDt;
	
	public long getAppId() {
		return appId;
	}
	public Date getCrtDt() {
		return crtDt;
	}
	public String getGroupDetail() {
		return groupDetail;
	}
	public String getGroupName() {
		return groupName;
	}
	public String getLocalCd() {
		return localCd;
	}
	public long getQuestGroupId() {
		return questGroupId;
	}
	public Date getUpdDt() {
		return updDt;
	}
	@Override
	public String toString() {
		// Lists all seven fields in declaration order, so null strings print as "null".
		return "QuestGroupLocal ( "
				+ "appId = " + appId + "    "+"questGroupId = " + questGroupId
				+ "    "+"localCd = " + localCd + "    "+"groupName = " + groupName + "    "+"groupDetail = " + groupDetail + "    "+"crtDt = " + crtDt + "    "+"updDt = " + updDt + "     "+")";
	}
}
