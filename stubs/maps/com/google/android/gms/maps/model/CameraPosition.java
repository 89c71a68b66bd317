/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.CameraPosition:
 * where the camera is, as told to the camera listener.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {

	public final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}
}
