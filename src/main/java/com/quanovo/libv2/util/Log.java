package com.quanovo.libv2.util;

/**
 * The library's log front over android.util.Log. A null message is logged as "null".
 */
public class Log
{
	/**
	 * When true, EverforthSendLog also sends each log to the debug servers.
	 */
	public static boolean isDebugMode = false;

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable t) {
		android.util.Log.d(tag, String.valueOf(msg), t);
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, String.valueOf(msg), t);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}
}
