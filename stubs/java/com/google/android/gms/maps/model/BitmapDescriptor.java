/*
 * Stands in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (the old Play
 * services client library is served by no registry). Written from the app's use: the image of a
 * marker, as a drawable resource.
 */
package com.google.android.gms.maps.model;

/**
 * A marker's image.
 */
public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/** The drawable resource of the image. */
	public int getResourceId() {
		return mResourceId;
	}
}
