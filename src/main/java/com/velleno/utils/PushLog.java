/*
 * Wraps Android logging behind one process-wide threshold: a call logs only when its level is at
 * or above the threshold set by selLevel, which starts at WARN.
 */
package com.velleno.utils;

import android.util.Log;

public class PushLog {
	
	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	/**
	 * Above ERROR, so setting this threshold silences every method.
	 */
	public static final int Nothing = 6;
	
	private static int level = PushLog.WARN;
	
	public static void selLevel(int iLevel) {
		level = iLevel;
	}
	
	public static void v(String tag, String msg) {
		if (level <= VERBOSE) {
			Log.v(tag, msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (level <= DEBUG) {
			Log.d(tag, msg);
		}
	}	
	
	public static void i(String tag, String msg) {
		if (level <= INFO) {
			Log.i(tag, msg);
		}
	}
	
	public static void w(String tag , String msg) {
		if (level <= WARN) {
			Log.w(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (level <= ERROR) {
			Log.e(tag, msg);
		}
	}
	
}
