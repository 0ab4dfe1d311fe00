/*
 * Stands in for Logentries' com.logentries.android.AndroidLogger (no registry serves it). A plain
 * stand-in written from the app's calls: it writes to the device log (android.util.Log) and sends
 * nothing over the network.
 */
package com.logentries.android;

import android.content.Context;
import android.util.Log;

/**
 * A logger that writes each message to the device log.
 */
public class AndroidLogger {

	private static final String TAG = "Logentries";

	private AndroidLogger() {
	}

	/**
	 * A logger for the given account token; the token and the flag have no use without the
	 * remote service.
	 */
	public static AndroidLogger getLogger(Context context, String token, boolean debug) {
		return new AndroidLogger();
	}

	public void debug(String message) {
		Log.d(TAG, message);
	}

	public void warn(String message) {
		Log.w(TAG, message);
	}
}
