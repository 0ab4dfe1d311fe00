/*
 * Stands in for Google Play services' com.google.android.gms.location.LocationListener (the old
 * client library is served by no registry). Written from the app's use.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Told of new locations.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
