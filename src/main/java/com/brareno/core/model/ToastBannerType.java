/*
 * Three toast banner kinds — Score, Achievement and Sns — as bare constants.
 */
package com.brareno.core.model;

public enum ToastBannerType {
	Score,
	Achievement,
	Sns
}
