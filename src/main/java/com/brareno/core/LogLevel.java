package com.brareno.core;

import android.util.Log;

/**
 * logLevel rises with severity (Android's Log priorities). A level is logged when the configured
 * level's value is at most its own.
 */
public enum LogLevel {
	DEBUG(Log.DEBUG),
	INFO(Log.INFO),
	WARN(Log.WARN),
	ERROR(Log.ERROR);

	public final int logLevel;

	private LogLevel(int logLevel) {
		this.logLevel = logLevel;
	}
}
