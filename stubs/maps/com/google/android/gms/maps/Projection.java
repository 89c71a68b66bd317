/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.Projection: maps between
 * LatLng and points of the map view at the camera of the moment it was taken, by Web Mercator
 * (256 pixels around the world at zoom 0, doubling with each zoom level), with the camera target at
 * the view's centre.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {

	private final double scale;
	private final double centreX;
	private final double centreY;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, int width, int height) {
		scale = 256 * Math.pow(2, zoom);
		centreX = worldX(target.longitude);
		centreY = worldY(target.latitude);
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location.longitude) - centreX + width / 2.0),
				(int) Math.round(worldY(location.latitude) - centreY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = point.x - width / 2.0 + centreX;
		double y = point.y - height / 2.0 + centreY;
		double mercator = Math.PI * (1 - 2 * y / scale);
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(mercator))), x / scale * 360 - 180);
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * scale;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
	}
}
