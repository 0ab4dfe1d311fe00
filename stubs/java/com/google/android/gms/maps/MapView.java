/*
 * Part of the stand-in for Google Maps (the old Play services client library is served by no
 * registry): the view a SupportMapFragment shows. It draws no tiles, only the map's markers at
 * their places around the camera's target.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Shows a GoogleMap's markers and takes taps on the map, on markers and on info windows.
 */
class MapView extends FrameLayout {

	private final GoogleMap mMap;
	private final int mTouchSlop;
	private View mInfoWindow;
	private Marker mInfoWindowMarker;
	private float mDownX;
	private float mDownY;

	MapView(Context context, GoogleMap map) {
		super(context);
		mMap = map;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundColor(Color.rgb(229, 227, 223));
		map.setView(this);
	}

	/** Replaces the marker views by the map's current markers. */
	void showMarkers() {
		removeAllViews();
		mInfoWindow = null;
		mInfoWindowMarker = null;
		for (final Marker marker : mMap.mMarkers) {
			ImageView icon = new ImageView(getContext());
			if (marker.getIcon() != null) {
				icon.setImageResource(marker.getIcon().getResourceId());
			}
			icon.setTag(marker);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showInfoWindow(marker);
				}
			});
			addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
	}

	/**
	 * Shows the marker's info window above it: the adapter's window, or its contents in a plain
	 * frame, or the title and snippet.
	 */
	private void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		View window = null;
		GoogleMap.InfoWindowAdapter adapter = mMap.mInfoWindowAdapter;
		if (adapter != null) {
			window = adapter.getInfoWindow(marker);
		}
		if (window == null) {
			View contents = adapter == null ? null : adapter.getInfoContents(marker);
			if (contents == null) {
				TextView text = new TextView(getContext());
				text.setText(marker.getSnippet() == null || marker.getSnippet().length() == 0
						? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
				contents = text;
			}
			LinearLayout frame = new LinearLayout(getContext());
			frame.setBackgroundColor(Color.WHITE);
			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			frame.setPadding(padding, padding, padding, padding);
			frame.addView(contents);
			window = frame;
		}
		window.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMap.mOnInfoWindowClickListener != null) {
					mMap.mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mInfoWindow = window;
		mInfoWindowMarker = marker;
		addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private void hideInfoWindow() {
		if (mInfoWindow != null) {
			removeView(mInfoWindow);
			mInfoWindow = null;
			mInfoWindowMarker = null;
		}
	}

	/** Pixels per degree at the camera's zoom: 256 dp for the whole world at zoom 0. */
	private double scale() {
		return 256 * Math.pow(2, mMap.mCameraZoom) / 360 * getResources().getDisplayMetrics().density;
	}

	private float screenX(LatLng point) {
		return (float) (getWidth() / 2f + (point.longitude - mMap.mCameraTarget.longitude) * scale());
	}

	private float screenY(LatLng point) {
		return (float) (getHeight() / 2f - (point.latitude - mMap.mCameraTarget.latitude) * scale());
	}

	/** Puts each marker's image with its bottom centre on its place, info window above it. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Marker marker = child == mInfoWindow ? mInfoWindowMarker : (Marker) child.getTag();
			if (marker == null || marker.getPosition() == null) {
				continue;
			}
			int x = (int) screenX(marker.getPosition());
			int y = (int) screenY(marker.getPosition());
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			if (child == mInfoWindow) {
				y -= findIconHeight(marker);
			}
			child.layout(x - width / 2, y - height, x - width / 2 + width, y);
		}
	}

	private int findIconHeight(Marker marker) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() == marker) {
				return getChildAt(i).getMeasuredHeight();
			}
		}
		return 0;
	}

	/** A tap away from markers and info windows closes the info window and is a map click. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) < mTouchSlop
					&& Math.abs(event.getY() - mDownY) < mTouchSlop) {
				hideInfoWindow();
				if (mMap.mOnMapClickListener != null) {
					double scale = scale();
					mMap.mOnMapClickListener.onMapClick(new LatLng(mMap.mCameraTarget.latitude
							- (event.getY() - getHeight() / 2f) / scale, mMap.mCameraTarget.longitude
							+ (event.getX() - getWidth() / 2f) / scale));
				}
			}
			return true;
		default:
			return true;
		}
	}
}
