/*
 * Stands in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (the old
 * client library is served by no registry). A plain stand-in written from the app's use: the
 * stand-in services of this package are always there.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Checks for the services on the device.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * ConnectionResult.SUCCESS: the location client and map of this package need nothing installed.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
