/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.LatLng: a point on
 * the earth, in degrees.
 */
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
