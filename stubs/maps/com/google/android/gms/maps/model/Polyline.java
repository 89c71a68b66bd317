/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.Polyline: a line on
 * the map, with its points, colour and width, that can take itself off the map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

	private final List<Polyline> map;
	private final List<LatLng> points;
	private final int color;
	private final float width;

	//map is the list of lines of the map that holds this one
	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		points = new ArrayList<LatLng>(options.points);
		color = options.color;
		width = options.width;
	}

	public void remove() {
		map.remove(this);
	}
}
