/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.GoogleMap: a map that
 * keeps its camera (target and zoom), the markers and polylines added to it and its UI settings.
 * A camera change is told to the camera listener on the main thread once the camera has settled,
 * that is after the code that moved it has returned. Camera moves take effect at once, with no
 * animation. The my-location layer reads the device's newest last known location.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final MapFragment fragment;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = Collections.synchronizedList(new ArrayList<Marker>());
	private final List<Polyline> polylines = Collections.synchronizedList(new ArrayList<Polyline>());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private boolean myLocationEnabled;
	private OnCameraChangeListener cameraChangeListener;
	private boolean cameraChangePending;

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

//****************************************camera******************************************************************************
	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		cameraChanged();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	//moves made together (e.g. a move then a zoom) settle as one change
	private void cameraChanged() {
		if (cameraChangePending) {
			return;
		}
		cameraChangePending = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				cameraChangePending = false;
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(getCameraPosition());
				}
			}
		});
	}

	public Projection getProjection() {
		View view = fragment.getView();
		return new Projection(target, zoom, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
	}

//****************************************markers and polylines***************************************************************
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines, options);
		polylines.add(polyline);
		return polyline;
	}

	//the markers on the map, for a test to look at (the real API has no such list)
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

//****************************************my location and settings***********************************************************
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Location getMyLocation() {
		Activity activity = fragment.getActivity();
		if (!myLocationEnabled || activity == null) {
			return null;
		}
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
