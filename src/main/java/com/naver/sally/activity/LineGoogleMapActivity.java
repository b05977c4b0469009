/*
 * Shows one place on a Google Maps fragment, with a marker titled by "complexGroupName", a back
 * button and a "more" button. The "more" button passes the place to any other app that handles
 * geo: URIs. The "location" extra is converted by GLHelper.cartesianToGeodetic, and onMapReady
 * later centres the camera and places the marker there.
 */
package com.naver.sally.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.naver.map.gl.GLHelper;

import jp.linecorp.LINEMAPS.dev.R;

public class LineGoogleMapActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {

	private TextView fTitleView;
	private View fBackBtnView;
	private LatLng fLocation;
	private String fTitle;
	private View fMoreBtnView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.line_google_map_activity);
		
		fTitleView = (TextView) findViewById(R.id.TextView_google_map_title);
		fBackBtnView = findViewById(R.id.ImageView_google_map_back_btn);
		fBackBtnView.setOnClickListener(this);
		fMoreBtnView = findViewById(R.id.ImageView_google_map_more);
		fMoreBtnView.setOnClickListener(this);
		
		Intent intent = this.getIntent();
		
		double[] latLon = intent.getDoubleArrayExtra("location");
		// Element 1 of the converted array is used as latitude and element 0 as longitude.
		double[] location = GLHelper.cartesianToGeodetic(latLon, null);
		fLocation = new LatLng(location[1], location[0]);
		
		fTitle = intent.getStringExtra("complexGroupName");
		SupportMapFragment mapfragement = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.Fragment_google_map);
		// getMap may return null before the map is ready, so indoor display is turned off only
		// when a map is returned. Camera and marker setup wait for onMapReady.
		GoogleMap googleMap = mapfragement.getMap();

		if (googleMap != null) {
			googleMap.setIndoorEnabled(false);
		}

		mapfragement.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		// Zoom level 16 is used, and the marker's info window opens at once.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fLocation, 16));

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title(fTitle);
		markerOptions.position(fLocation);

		Marker marker = googleMap.addMarker(markerOptions);
		marker.showInfoWindow();
		
		fTitleView.setText(fTitle);
		
	}

	private void choiceOtherMap() {
		try {
			
			// For example, latitude 1.5, longitude 2.5 and title "Hall" give "geo:0,0?q=1.5,2.5
			// (Hall)".
			String query = String.format("geo:0,0?q=%s,%s (%s)", fLocation.latitude, fLocation.longitude, fTitle);
			
			Uri uri = Uri.parse(query);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			// The intent is started only if some activity resolves it, and any exception is
			// swallowed, so the tap may do nothing.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView_google_map_back_btn: {
			finish();
		}
			break;
			
		case R.id.ImageView_google_map_more: {
			choiceOtherMap();
		}
			break;

		default:
			break;
		}
	}
}
