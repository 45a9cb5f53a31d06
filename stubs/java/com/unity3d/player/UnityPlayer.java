package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's Android player (com.unity3d.player.UnityPlayer), which hosts
 * the game and routes messages from Java to the game's scripts. Only the members the SDK uses.
 */
public class UnityPlayer {

	/** The Activity that hosts the game; the host sets it. */
	public static Activity currentActivity;

	/**
	 * Unity would call the script method on the named GameObject with the message; this stand-in
	 * prints one line to standard output instead.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
