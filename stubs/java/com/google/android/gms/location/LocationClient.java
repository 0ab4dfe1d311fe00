/*
 * Stands in for Google Play services' com.google.android.gms.location.LocationClient (the old
 * client library is served by no registry). A plain stand-in written from the app's calls: it
 * connects at once, on the main thread as the services do, and hands out the newest last-known
 * location of the device's LocationManager providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Gives the device's location once connected.
 */
public class LocationClient implements GooglePlayServicesClient {

	private final Context mContext;
	private final ConnectionCallbacks mConnectionCallbacks;
	private boolean mConnecting;
	private boolean mConnected;

	/**
	 * The failure listener is not kept: connecting to the device's own location service does not
	 * fail.
	 */
	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		mContext = context;
		mConnectionCallbacks = connectionCallbacks;
	}

	/**
	 * Connects, and then calls onConnected from the main thread's queue.
	 */
	@Override
	public void connect() {
		if (mConnecting || mConnected) {
			return;
		}
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// disconnect() may have come first.
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				mConnected = true;
				mConnectionCallbacks.onConnected(null);
			}
		});
	}

	@Override
	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * The newest location any provider of the device last knew, or null.
	 */
	public Location getLastLocation() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}
}
