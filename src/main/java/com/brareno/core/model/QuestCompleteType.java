/*
 * Lists the two quest completion kinds, AMOUNT and ONCE; the enum carries no data or behavior.
 */
package com.brareno.core.model;

public enum QuestCompleteType {
	AMOUNT,
	ONCE
}
