/*
 * Stands in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient and
 * its callback interfaces (the old client library is served by no registry). Written from the
 * app's use.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client that connects to the services.
 */
public interface GooglePlayServicesClient {

	/**
	 * Told when the client has connected or has lost its connection.
	 */
	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	/**
	 * Told when the client could not connect.
	 */
	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	void connect();

	void disconnect();

	boolean isConnected();
}
