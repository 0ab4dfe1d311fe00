/*
 * Stands in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory (the old
 * Play services client library is served by no registry). Written from the app's use.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** The image of a drawable resource. */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
