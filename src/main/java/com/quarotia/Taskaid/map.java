/*
 * Lets the user drop one pin on a Google map, then hands its coordinates, a reverse-geocoded
 * address and the incoming task fields back to a newly started add or edit screen. onCreate
 * centres the map on the incoming latitude and longitude extras, or else on the last known GPS or
 * network fix, and installs an overlay whose single item is the shared pushpin field. A tap on the
 * map replaces pushpin. The confirm button refuses to go on until a point exists, then
 * sendLocation builds the reply intent and finishes this activity.
 */
package com.quarotia.Taskaid;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;

//This class let the user pick the location of a location based task on the map.
//It is started by addLocationbasedTask (mode "A") and manageLocationbasedTask (mode "E"),
//and it starts the same screen again with the picked location.
public class map extends MapActivity {
	private MapView mapView;
	private Button btnAddpushpin;
	/**
	 * The caller's extras, never null after onCreate, so absent keys read as null instead of
	 * throwing.
	 */
	private Bundle received;
	/**
	 * The picked point in microdegrees; null until a tap or an incoming location sets it, and read
	 * by both the overlay and sendLocation.
	 */
	private GeoPoint pushpin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		//set reference of ui layout
		mapView = (MapView) findViewById(R.id.mapView);
		btnAddpushpin = (Button) findViewById(R.id.btnAddpushpin);
		
		received = getIntent().getExtras();
		// An empty bundle keeps the lookups here and in sendLocation free of null checks when the
		// screen is started without extras.
		if (received == null)
			received = new Bundle();
		
		//centre the map on the location the task already has and pin it there
		if (received.getString("latitude") != null && received.getString("longitude") != null) {
			// For example, "12.9716" becomes 12971600 microdegrees; the cast drops any fraction
			// left after scaling.
			pushpin = new GeoPoint((int) (Double.parseDouble(received.getString("latitude")) * 1E6),
					(int) (Double.parseDouble(received.getString("longitude")) * 1E6));
			mapView.getController().animateTo(pushpin);
		} else {
			//with no point yet, start where the phone last was
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// The GPS fix is preferred and the network fix is the fallback; with neither, the map
			// stays at its default view and no pin is set.
			if (last == null)
				last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null)
				mapView.getController().animateTo(new GeoPoint((int) (last.getLatitude() * 1E6), (int) (last.getLongitude() * 1E6)));
		}
		// The overlay is added after pushpin may already be set, so the populate in its
		// constructor shows an incoming pin at once.
		mapView.getOverlays().add(new pushpinOverlay(getResources().getDrawable(R.drawable.pin1)));
		mapView.setBuiltInZoomControls(true);
		
		btnAddpushpin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pushpin == null) {
					Toast.makeText(getBaseContext(), "Tap on the map to set the location", Toast.LENGTH_SHORT).show();
					return;
				}
				sendLocation();
			}
		});
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	//start the calling screen again with the picked location and the values it sent
	private void sendLocation() {
		// Converts back to degrees, so 12971600 / 1E6 gives 12.9716.
		double latitude = pushpin.getLatitudeE6() / 1E6;
		double longitude = pushpin.getLongitudeE6() / 1E6;
		// Stays empty when the geocoder returns nothing or throws an IOException, and the empty
		// string is still sent back.
		String address = "";
		try {
			List<Address> addresses = new Geocoder(this).getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0)
				address = displayLocationMap.getAddress(addresses.get(0));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// Mode "E" returns to the edit screen; any other mode, or none, returns to the add screen.
		Intent intent = new Intent(this, "E".equals(received.getString("mode")) ? manageLocationbasedTask.class : addLocationbasedTask.class);
		Bundle bundle = new Bundle();
		bundle.putString("latitude", String.valueOf(latitude));
		bundle.putString("longitude", String.valueOf(longitude));
		bundle.putString("address", address);
		// Radius, name and description pass through unchanged, so text typed before opening the
		// map survives the round trip; taskid is only copied when the caller sent one.
		bundle.putString("radius", received.getString("radius"));
		bundle.putString("taskname", received.getString("taskname"));
		bundle.putString("taskdesc", received.getString("taskdesc"));
		if (received.getString("taskid") != null)
			bundle.putString("taskid", received.getString("taskid"));
		bundle.putString("from", "map");
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing removes the map, so Back from the reopened screen does not come here.
		finish();
	}
	
	//holds the single pushpin; a tap on the map moves it to the tapped point
	private class pushpinOverlay extends ItemizedOverlay<OverlayItem> {
		public pushpinOverlay(Drawable marker) {
			super(boundCenterBottom(marker));
			populate();
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			// populate calls this only for index 0, because size is at most 1.
			return new OverlayItem(pushpin, "Reminder location", "");
		}
		
		@Override
		public int size() {
			// Reports no items while no point exists, so populate never builds an item around a
			// null point.
			return pushpin == null ? 0 : 1;
		}
		
		@Override
		public boolean onTap(GeoPoint p, MapView mv) {
			// populate must run after pushpin changes so the overlay rebuilds its item, and
			// invalidate redraws the map; returning true consumes the tap.
			pushpin = p;
			populate();
			mv.invalidate();
			return true;
		}
	}
}
