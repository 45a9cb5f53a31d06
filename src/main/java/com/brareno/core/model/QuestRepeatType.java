/*
 * Lists six repeat schedules for a quest, from NONE through ALWAYS, with no data or behavior
 * attached.
 */
package com.brareno.core.model;

public enum QuestRepeatType {
	NONE,
	DAILY, 
	WEEKLY, 
	MONTHLY, 
	YEARLY, 
	ALWAYS
	}
