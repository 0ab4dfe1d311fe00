/*
 * Stands in for Google Maps' com.google.android.gms.maps.CameraUpdate (the old Play services client
 * library is served by no registry). Written from the app's use: where a map's camera moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A move of the camera to a point at a zoom level.
 */
public final class CameraUpdate {

	final LatLng mTarget;
	final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}
}
