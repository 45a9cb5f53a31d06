package com.brareno.ui.dialog.login;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.Util;

import java.util.ArrayList;

/**
 * class in charge of storing login data<br>
 * have static access to its own mem store. everything should be accessed only through this class's public method
 */
public class LoginControllerDataStore {

	
	//data store

	private static ArrayList<App> apps = null;
	/**
	 * Both fields are static, so they live as long as the process and are shared by every screen
	 * until clearData resets them.
	 */
	private static FirstRunMemberInfo firstRunInfo = null;
	private LoginControllerDataStore() {
		
	}
	
	public static void clearData() {
		apps = null;
		firstRunInfo = null;
	}

	/**
	 * save merged apps to access them later
	 * @param apps apps the player is attempting to merge
	 */
    public static void saveMergedApps(ArrayList<App> apps) {
        LoginControllerDataStore.apps = apps;
    }
    
    /**
     * A null string leaves the saved list unchanged. A parse failure is logged and also leaves the
     * previous list in place.
     */
    public static void saveMergedApps(String jsonString) {
		if (jsonString != null) {
			try {
	        	saveMergedApps((ArrayList<App>) Util.getGson().fromJson(jsonString, new TypeToken<ArrayList<App>>(){}.getType()));
			} catch (Throwable e) {
				Log.w("pplus", "parse json string of player's app failed", e);
			}
		}
    }
	
	/**
	 * Accesses apps from inmem store
	 * @return the stored merged apps
	 */
	public static ArrayList<App> getMergedApps() {
	    // Returns null until apps are saved, and again after clearData.
	    return apps;
	}

	public static void saveFirstRunInfo(String email, String nickname, String profileImgUrl) {
	    firstRunInfo = new FirstRunMemberInfo(email, nickname, profileImgUrl);
	}
	
	public static FirstRunMemberInfo getFirstRunInfo() {
		return firstRunInfo;
	}

	
	
	
	
}
