/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.MapFragment: a fragment
 * that shows a plain light area in place of the map (it draws no tiles) and hands out the
 * GoogleMap that keeps the camera, markers and polylines.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFE8E4DA);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
