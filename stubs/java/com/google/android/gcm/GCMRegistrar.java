/*
 * Stands in for Google Cloud Messaging's client helper com.google.android.gcm.GCMRegistrar (gcm.jar,
 * served by no registry; the push service itself is Google's). A plain stand-in written from the
 * app's calls: there is no push service to register with, so the device never gets a
 * registration id and the app goes on without one.
 */
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

/**
 * Registration of the device with the push service.
 */
public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";

	private GCMRegistrar() {
	}

	/** Passes: the stand-in needs nothing from the device. */
	public static void checkDevice(Context context) {
	}

	/** Passes: the stand-in needs nothing from the manifest. */
	public static void checkManifest(Context context) {
	}

	/**
	 * The registration id the push service gave this device: "" as none is ever given.
	 */
	public static String getRegistrationId(Context context) {
		return "";
	}

	/**
	 * Asks the push service for a registration id; there is none, so no id will come.
	 */
	public static void register(Context context, String senderId) {
		Log.i(TAG, "no push service: registration for sender " + senderId + " not made");
	}
}
