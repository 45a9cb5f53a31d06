/*
 * Localized text for a single quest: a title, two descriptions, an image URL and the localCd they
 * belong to, next to appId and questId. Every field is private and exposed only through a getter,
 * so instances are filled reflectively and then only read. A missing string field stays null, so
 * callers that show this text must handle null.
 */
package com.brareno.core.model;

import java.util.Date;

public class QuestLocal {
	private long appId;
	private long questId;
	private String localCd;
	private String questTitle;
	/**
	 * preCompleteDesc and completeDesc are stored apart, so a caller can pick between them by a
	 * quest's completion state.
	 */
	private String preCompleteDesc;
	private String completeDesc;
	/**
	 * Kept as a plain string: no URL parsing or checking is done here.
	 */
	private String imageUrl;
	private Date crtDt;
	private Date updDt;
	
	public long getAppId() {
		return appId;
	}
	public String getCompleteDesc() {
		return completeDesc;
	}
	public Date getCrtDt() {
		return crtDt;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getLocalCd() {
		return localCd;
	}
	public String getPreCompleteDesc() {
		return preCompleteDesc;
	}
	public long getQuestId() {
		return questId;
	}
	public String getQuestTitle() {
		return questTitle;
	}
	public Date getUpdDt() {
		return updDt;
	}
	@Override
	public String toString() {
		// Prints every field, including both descriptions and the image URL.
		return "QuestLocal ( "
				+ "appId = " + appId + "    "+"questId = " + questId + "    "+"localCd = " + localCd
				+ "    "+"questTitle = " + questTitle + "    "+"preCompleteDesc = " + preCompleteDesc
				+ "    "+"completeDesc = " + completeDesc + "    "+"imageUrl = " + imageUrl + "    "+"crtDt = " + crtDt + "    "+"updDt = " + updDt + "     "+")";
	}
}
