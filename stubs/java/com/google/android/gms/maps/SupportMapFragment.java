/*
 * Stands in for Google Maps' com.google.android.gms.maps.SupportMapFragment (the old Play services
 * client library is served by no registry). A plain stand-in written from the app's calls: a
 * support-library fragment showing its GoogleMap on a MapView.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that shows a map.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new MapView(inflater.getContext(), mMap);
	}

	public GoogleMap getMap() {
		return mMap;
	}
}
