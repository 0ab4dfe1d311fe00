/*
 * Stands in for Google Maps' com.google.android.gms.maps.model.LatLng (the old Play services
 * client library is served by no registry). Written from the app's use.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the earth, in degrees.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
