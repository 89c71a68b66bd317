/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.MarkerOptions: the
 * position and image of a marker to add to the map.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
