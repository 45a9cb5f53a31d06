/*
 * Describes a scoreboard event: a name, an expired flag, a serial number, a start and end date,
 * and the list of periods the event offers. It is read-only and filled by Gson, which matches each
 * JSON key to the field name unless an annotation overrides it.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ScoreBoardEvent {
	private String eventName;
	private boolean expired;
	private List<ScoreBoardEventPeriod> period;
	/**
	 * "default" is a Java keyword, so the field is named isDefault and the annotation maps the
	 * JSON key "default" onto it.
	 */
	@SerializedName("default") private boolean isDefault;
	/**
	 * With no annotation, Gson reads this field from a JSON key spelled exactly "evenrSrl".
	 */
	private long evenrSrl;
	private Date startDate;
	private Date endDate;

	public Date getEndDate() {
		return endDate;
	}

	public long getEvenrSrl() {
		return evenrSrl;
	}

	public String getEventName() {
		return eventName;
	}

	public List<ScoreBoardEventPeriod> getPeriod() {
		return period;
	}

	public Date getStartDate() {
		return startDate;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isExpired() {
		return expired;
	}

	@Override
	public String toString() {
		// Prints the period list through each ScoreBoardEventPeriod's own toString.
		return "ScoreBoardEvent [eventName=" + eventName + ", expired="
				+ expired + ", period=" + period + ", isDefault=" + isDefault
				+ ", evenrSrl=" + evenrSrl + ", startDate=" + startDate
				+ ", endDate=" + endDate + "]";
	}
}
