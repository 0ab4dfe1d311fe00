/*
 * Stands in for Google Play services' com.google.android.gms.common.ConnectionResult (the old
 * client library is served by no registry). A plain stand-in written from the app's use: the
 * result of connecting to the services.
 */
package com.google.android.gms.common;

/**
 * The outcome of a connection to the services.
 */
public final class ConnectionResult {

	/** The services are there and the connection can be made. */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
