// Stand-in for Google Play services' SupportMapFragment (maps SDK; no registry here serves it).
// A map renderer is not rebuilt: the fragment shows a plain view and hands out its GoogleMap,
// from getMap() at once and from getMapAsync() on the main thread.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap fMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		fMap.fView = view;
		return view;
	}

	public GoogleMap getMap() {
		// Never null here, even before onCreateView, while Play services returns null until the
		// map is ready.
		return fMap;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(fMap);
			}
		});
	}
}
