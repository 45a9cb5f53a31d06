/*
 * One selectable period inside a ScoreBoardEvent: a name, a serial number and a flag saying
 * whether it is the default choice.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

public class ScoreBoardEventPeriod {
	private String periodName;
	/**
	 * Uses the same "default" key mapping as ScoreBoardEvent, because the keyword can't be a Java
	 * field name.
	 */
	@SerializedName("default") private boolean isDefault;
	private long periodSrl;
	
	public String getPeriodName() {
		return periodName;
	}

	public long getPeriodSrl() {
		return periodSrl;
	}

	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public String toString() {
		return "ScoreBoardEventPeriod [periodName=" + periodName
				+ ", isDefault=" + isDefault + ", periodSrl=" + periodSrl + "]";
	}

}
