/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.BitmapDescriptor:
 * the image of a marker, given as a bitmap or as a drawable resource. The plain map draws none.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	final Bitmap bitmap;
	final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
