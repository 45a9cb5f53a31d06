/*
 * Names five social network services as bare constants with no attached data.
 */
package com.brareno.core.model;

public enum SnsService {
	FB,
	TWT,
	WEIBO,
	KAIXIN,
	ALDANEX;
}
