/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.UiSettings: keeps which
 * of the map's controls are on. The plain map draws none of them.
 */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean compassEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
