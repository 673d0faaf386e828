// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which cannot be had:
// moves the map.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Recentres at once, while the Maps add-on animates the pan.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}
}
