/*
 * Thin wrapper around FlurryAgent that starts and ends sessions and logs events, plus a private
 * string map that only the insert and delete methods touch.
 */
package com.telnolix.flurry;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Flurry {

	private Map<String, String> m_LogMap;

	public Flurry() {
		m_LogMap = new HashMap<String, String>();
	}

	public void Start(Context context, String key) {
		Log.e("aa", "Start");
		FlurryAgent.onStartSession(context, key);
	}

	public void End(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/**
	 * Returns true only when the key already mapped to a non-null value, which this call replaces.
	 */
	public boolean InsertMapData(String key, String data) {
		if (m_LogMap.put(key, data) != null) {
			return true;
		}

		return false;
	}

	public boolean DeleteMapData(String key) {
		if (m_LogMap.remove(key) != null) {
			return true;
		}

		return false;
	}
	
    public void LogString(String event) {
    	Log.e("aa", "bbbbbbbbbbbbbbbbbbb");
    	FlurryAgent.logEvent(event);
    }
}
