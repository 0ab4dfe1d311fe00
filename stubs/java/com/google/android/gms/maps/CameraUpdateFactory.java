/*
 * Stands in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (the old Play services
 * client library is served by no registry). Written from the app's use.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** A move that centres the camera on the point at the zoom level. */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
