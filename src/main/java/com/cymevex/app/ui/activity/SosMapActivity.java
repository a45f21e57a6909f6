package com.cymevex.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** Where an SOS message was sent from ("lat", "lon" of the message): a marker on the map and the coordinates. */
public class SosMapActivity extends BaseActivity {

	private MapView mapView;
	private Marker sosMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos_map);
		setTitleText("SOS 位置");
		String lat = getIntent().getStringExtra("lat");
		String lon = getIntent().getStringExtra("lon");
		((TextView) findViewById(R.id.info_tv)).setText(lat + ", " + lon);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		try {
			LatLng place = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
			AMap map = mapView.getMap();
			sosMarker = map.addMarker(new MarkerOptions().position(place).title("SOS"));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
		} catch (NumberFormatException | NullPointerException e) {
			// no place in the message: the coordinates line says so
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
