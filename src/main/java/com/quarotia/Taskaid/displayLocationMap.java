package com.quarotia.Taskaid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//This class display Address of Task in Google Map.

public class displayLocationMap extends MapActivity {
	private MapView mapView;
	private Double latitude,longitude;
	private int accuracy;
	private ImageButton btnBack;
	private TextView tvAddress;
	private String id = "";
	private OverlayItem mOverlayItem;
	private GeoPoint myGeoPoint;

	/**
	 * Reads the task's saved location, pins it on the map and centres the map on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstancestate) {
		super.onCreate(savedInstancestate);
		
		setContentView(R.layout.displaylocationmap);
		//set reference of ui layout
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		mapView = (MapView) findViewById(R.id.mapView); //get reference of google map
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//close the map screen
				finish();
			}
		});
		
		//get task id whose map view we want to display
		Bundle bundle = getIntent().getExtras();
		
		// Without an "id" extra, id stays empty and is still used as the lookup value below.
		if (bundle != null && bundle.containsKey("id"))
			id = bundle.getString("id");
		
		// Order matters: this sets latitude, longitude and accuracy, which drawPointOnMap reads.
		// drawPointOnMap in turn sets myGeoPoint, which animateTo uses.
		fetchDataFromSyncTable();
		if (latitude == null) {	// no stored location for this id: nothing to pin
			Toast.makeText(this, "This is not valid task", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		drawPointOnMap();
		
		//set map properties
		MapController mc = mapView.getController();
		mc.animateTo(myGeoPoint);
		mapView.setBuiltInZoomControls(true);
		
	}
	
	/**
	 * Required by MapActivity; false because this screen shows only a pin, not a route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Two-step lookup: the synchronize row matching id gives a taskid, which then selects the
	 * locationbasedlist row. Only the first row of each query is used. If either row is missing,
	 * the fields and the address text keep their previous values.
	 */
	private void fetchDataFromSyncTable(){
		//open / create database
		SQLiteDatabase db = openOrCreateDatabase("taskaid.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		
		//retrive task id from synctask table
		Cursor curSyncTask = db.query("synchronize", new String[]{"taskid"}, "id = ?", new String[]{id}, null, null, null);
		
		if (curSyncTask != null && curSyncTask.moveToFirst()){
			
			//retrive location information of specific task  
			Cursor curInfo = db.query("locationbasedlist", new String[]{"latitude","longitude","accuracy","address"}, "taskid = ?", new String[]{curSyncTask.getString(curSyncTask.getColumnIndex("taskid"))}, null, null, null);
			
			if (curInfo != null && curInfo.moveToFirst()){
				latitude = curInfo.getDouble(curInfo.getColumnIndex("latitude"));
				longitude = curInfo.getDouble(curInfo.getColumnIndex("longitude"));
				accuracy = curInfo.getInt(curInfo.getColumnIndex("accuracy"));
				datetimefunction helper = new datetimefunction(this);
				tvAddress.setText(helper.str_revescape_sequence(curInfo.getString(curInfo.getColumnIndex("address"))));
			}
			curInfo.close();
		}
		//close cursor and database
		curSyncTask.close();
		db.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//create option menu show in map view to display different map views
		menu.add(0, 0, 0, "Satelliteview").setIcon(R.drawable.satellite);
		menu.add(0, 1, 1, "Streetview").setIcon(R.drawable.street);
		return(super.onCreateOptionsMenu(menu));
	}

	/**
	 * Items are matched by title, so these strings must stay identical to the ones added in
	 * onCreateOptionsMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//set styles for google map views
		if(item.getTitle().equals("Satelliteview")){
			mapView.setSatellite(true);
		}
		else if(item.getTitle().equals("Streetview")){
			mapView.setSatellite(false);
		}	
		return(super.onOptionsItemSelected(item));
	}
	
	//function to get Address from and object type of address
	static String getAddress(Address add){
		StringBuffer strBuffer = new StringBuffer();
		
		//if address object not null then append all address information in a single string
		if (add != null){
			for(int i=0 ; i <= add.getMaxAddressLineIndex() ; i++){
				strBuffer.append(add.getAddressLine(i)+",");
			}
		}
		if (strBuffer.length() > 0)
			strBuffer.deleteCharAt(strBuffer.lastIndexOf(","));	//delete last comma(,)	
		return strBuffer.toString();
	}
	
	//function to get address from navigation(map Latitude and Longitude)
	private String getAddressFromLatitudeAndLongitude(Double latitude, Double longitude){
		String address = "";
		List<Address> addresses;
		Geocoder gc = new Geocoder(this);	//Geocoder class to convert navigation in Address
		
		try{
			//get the list of address depending upon latitude and longitude
			 addresses = gc.getFromLocation(latitude, longitude, 1);
			 
			 //if address list not empty then get first address object from list
			 if (addresses !=null && addresses.size() > 0){
				 address = getAddress(addresses.get(0));	// convert address object in string
			 }
			
			 //catch exception if any
		}catch(IOException ex){
			ex.printStackTrace();
		}
		return address;
	}
	
	//function to draw point on google map
	private void drawPointOnMap(){
		String add = getAddressFromLatitudeAndLongitude(latitude, longitude);
		
		// GeoPoint takes integer microdegrees: 23.0225 becomes 23022500, and the cast drops any
		// remaining fraction.
		myGeoPoint = new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
		mOverlayItem = new OverlayItem(myGeoPoint, "Your Reminder Address", add);
		Drawable drawable = this.getResources().getDrawable(R.drawable.pin1);
		myOverlays overlay = new myOverlays(drawable);
		overlay.addOverlay(mOverlayItem);
		mapView.getOverlays().add(overlay);
		mapView.invalidate();
	}
	
	/**
	 * Holds the task's pin; ItemizedOverlay reads the items through size() and createItem().
	 */
	private class myOverlays extends ItemizedOverlay<OverlayItem>{
		ArrayList<OverlayItem> list = new ArrayList<OverlayItem>();

		public myOverlays(Drawable defaultMarker) {
			// Anchors the marker's bottom centre on the point, so the tip of the pin marks the
			// location.
			super(boundCenterBottom(defaultMarker));
		}

		@Override
		protected OverlayItem createItem(int i) {
			return(list.get(i));
		}

		@Override
		public int size() {
			return(list.size());
		}
		
		public void addOverlay(OverlayItem overlay){
			list.add(overlay);
			// populate() must follow every change to the list so ItemizedOverlay rebuilds its
			// items.
			populate();
		}
		
		@Override
		public void draw(Canvas c, MapView mv, boolean b){
			// the pin is added once, not again on each redraw
			if (!list.contains(mOverlayItem))
				addOverlay(mOverlayItem);
			
			//set points on map and display circle around it
			Point screenPts = new Point();
			
			mv.getProjection().toPixels(myGeoPoint, screenPts);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setARGB(50, 150, 120, 230);
			Projection projection = mv.getProjection();
			// Accuracy is in metres, the same column gpsService uses as the reminder radius.
			float zoom = projection.metersToEquatorPixels(accuracy);		//convert accuracy in meters to pixels
			c.drawCircle(screenPts.x,screenPts.y, zoom, paint);
			paint.setARGB(100, 100, 120, 230);
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.STROKE);
			c.drawCircle(screenPts.x, screenPts.y, zoom, paint);
			// Called last so the marker is painted over the translucent circle.
			super.draw(c, mv, b);
		}
		
		@Override
		protected boolean onTap(int i){
			//if user click on marker then this marker information displayed
			Toast.makeText(getBaseContext(), list.get(i).getTitle() + "\n" + list.get(i).getSnippet(), Toast.LENGTH_LONG).show();
			return(super.onTap(i));
		}
		
	}
}
