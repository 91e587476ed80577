package cn.com.dallanor.util;

/**
 * The library's log: each kind of message goes to android.util.Log under its own tag.
 */
public class Log {

	public static void createMETADATALog(String message) {
		// Logged at debug level. A null message is logged as the text null.
		android.util.Log.d("METADATA", String.valueOf(message));
	}

	public static void createAOILog(String message) {
		android.util.Log.d("AOI", String.valueOf(message));
	}

	public static void createAPPSTATUSLog(String message) {
		android.util.Log.d("APPSTATUS", String.valueOf(message));
	}

	public static void createTRAFFICLog(String message) {
		android.util.Log.d("TRAFFIC", String.valueOf(message));
	}

	public static void createPNLog(String message) {
		android.util.Log.d("PN", String.valueOf(message));
	}
}
