/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.Marker: a marker on
 * the map, with its position, image and visibility.
 */
package com.google.android.gms.maps.model;

public class Marker {

	private volatile LatLng position;
	private final BitmapDescriptor icon;
	private volatile boolean visible = true;

	public Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	//the drawable resource of the marker's image, 0 for a bitmap or none (the real API has no such getter)
	public int getIconResource() {
		return icon == null ? 0 : icon.resourceId;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
