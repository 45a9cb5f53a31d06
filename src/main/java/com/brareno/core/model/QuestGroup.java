/*
 * Read-only record for a quest group: an app id, a group id, a visibility flag, creation and
 * update dates, and one nested QuestGroupLocal with the group's localized text. There are no
 * setters or constructors, so the fields are filled by Gson's reflective deserialization and then
 * only read through the getters.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class QuestGroup {
	private long appId;
	private long questGroupId;
	private YN showYn;
	/**
	 * The annotation pins the JSON key to "questGroupLocal", so renaming the Java field will not
	 * change which key is read.
	 */
	@SerializedName("questGroupLocal")private QuestGroupLocal questGroupLocal;
	private Date crtDt;
	private Date updDt;
	
	public long getAppId() {
		return appId;
	}
	public Date getCrtDt() {
		return crtDt;
	}
	public long getQuestGroupId() {
		return questGroupId;
	}
	public QuestGroupLocal getQuestGroupLocal() {
		return questGroupLocal;
	}
	public YN getShowYn() {
		return showYn;
	}
	public Date getUpdDt() {
		return updDt;
	}
	@Override
	public String toString() {
		// Prints every field, including the nested QuestGroupLocal through its own toString.
		return "QuestGroup ( "
				+ "appId = " + appId + "    "+"questGroupId = " + questGroupId + "    "+"showYn = " + showYn + "    "+"questGroupLocal = " + questGroupLocal + "    "+"crtDt = " + crtDt + "    "+"updDt = " + updDt + "     "+")";
	}
}
