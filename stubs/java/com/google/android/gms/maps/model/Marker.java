/*
 * Stands in for Google Maps' com.google.android.gms.maps.model.Marker (the old Play services client
 * library is served by no registry). Written from the app's use: a marker a map holds.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on a map.
 */
public final class Marker {

	private final MarkerOptions mOptions;
	private final Runnable mRemover;

	public Marker(MarkerOptions options, Runnable remover) {
		mOptions = options;
		mRemover = remover;
	}

	/** Takes the marker off the map that holds it. */
	public void remove() {
		mRemover.run();
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}

	/** The marker's image, or null. */
	public BitmapDescriptor getIcon() {
		return mOptions.getIcon();
	}
}
