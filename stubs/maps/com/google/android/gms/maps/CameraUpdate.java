/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.CameraUpdate: a change of
 * the camera's target, of its zoom, or of both, that GoogleMap.moveCamera/animateCamera apply.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	final LatLng target;
	final float zoom;

	//a null target or a NaN zoom leaves that part of the camera as it is
	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
