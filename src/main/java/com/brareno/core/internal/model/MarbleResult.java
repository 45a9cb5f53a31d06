/*
 * Holds MarbleItem entries in a HashMap keyed by String, plus a key and a time string, exposed
 * through getters only.
 */
package com.brareno.core.internal.model;

import java.util.HashMap;

public class MarbleResult {
	private HashMap<String, MarbleItem> items;
	private String key;
	private String time;

	public HashMap<String, MarbleItem> getItems() {
		return items;
	}

	public String getKey() {
		return key;
	}
	public String getTime() {
		return time;
	}

}
