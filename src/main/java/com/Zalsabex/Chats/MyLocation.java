package com.Zalsabex.Chats;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * Gets one location fix from the GPS and network providers. Must be started on a thread with a
 * looper (the main thread): the providers and the time limit report on that looper.
 */
public class MyLocation {

	/**
	 * How long to wait for a fresh fix before answering with the last known one.
	 */
	static final long TIME_LIMIT = 20000;

	LocationManager lm;
	LocationResult locationResult;
	Handler handler;
	boolean answered = false;

	/**
	 * Asks every enabled provider for a fix. The first fix, or after TIME_LIMIT the newest last
	 * known location (null when there is none), goes to result once. Returns false when no
	 * provider can be used; no answer comes then.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return false;
		handler = new Handler();
		boolean started = false;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				if (lm.isProviderEnabled(provider)) {
					lm.requestLocationUpdates(provider, 0, 0, locationListener);
					started = true;
				}
			} catch (Exception e) {
				// provider missing or location permission not granted
				e.getMessage();
			}
		}
		if (!started)
			return false;
		handler.postDelayed(lastKnown, TIME_LIMIT);
		return true;
	}

	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			answer(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Time limit reached: the newest of the providers' last known locations.
	 */
	Runnable lastKnown = new Runnable() {
		public void run() {
			Location best = null;
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			for (String provider : providers) {
				try {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime()))
						best = l;
				} catch (Exception e) {
					e.getMessage();
				}
			}
			answer(best);
		}
	};

	/**
	 * Stops the updates and the time limit, and hands the location over once.
	 */
	void answer(Location location) {
		if (answered)
			return;
		answered = true;
		handler.removeCallbacks(lastKnown);
		lm.removeUpdates(locationListener);
		locationResult.gotLocation(location);
	}

	/**
	 * Receives the fix; the location is null when none could be had.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
