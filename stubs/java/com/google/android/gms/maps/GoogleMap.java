/*
 * Stands in for Google Maps' com.google.android.gms.maps.GoogleMap (the old Play services client
 * library is served by no registry). A plain stand-in written from the app's calls: it keeps the
 * markers and the camera it is given and shows them on a MapView (no map tiles): each marker's
 * image at its place, its info window on a tap, and map clicks elsewhere.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map's markers, camera and listeners.
 */
public class GoogleMap {

	/** Told of a tap on the map away from markers and info windows. */
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	/** Told of a tap on a marker; true when it has handled the tap. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Makes the view of a marker's info window, or of its contents inside the default frame. */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	/** Told of a tap on a marker's info window. */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final List<Marker> mMarkers = new ArrayList<Marker>();
	LatLng mCameraTarget = new LatLng(0, 0);
	float mCameraZoom = 2;
	OnMapClickListener mOnMapClickListener;
	InfoWindowAdapter mInfoWindowAdapter;
	OnInfoWindowClickListener mOnInfoWindowClickListener;
	private MapView mView;

	GoogleMap() {
	}

	/** Shows this map in the given view. */
	void setView(MapView view) {
		mView = view;
		refresh();
	}

	/** Removes every marker. */
	public void clear() {
		mMarkers.clear();
		refresh();
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker[] marker = new Marker[1];
		marker[0] = new Marker(options, new Runnable() {
			public void run() {
				mMarkers.remove(marker[0]);
				refresh();
			}
		});
		mMarkers.add(marker[0]);
		refresh();
		return marker[0];
	}

	/** Moves the camera; the stand-in shows the new place at once. */
	public void animateCamera(CameraUpdate update) {
		mCameraTarget = update.mTarget;
		mCameraZoom = update.mZoom;
		refresh();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	private void refresh() {
		if (mView != null) {
			mView.showMarkers();
		}
	}
}
