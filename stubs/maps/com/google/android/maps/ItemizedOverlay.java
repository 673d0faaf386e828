// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which cannot be had:
// an overlay of markers, one per item, that reports a tap on a marker.
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	/**
	 * Draws only the default marker and ignores the shadow flag, while the Maps add-on also draws
	 * a shadow pass when shadow is true.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint tapped, MapView mapView) {
		Point at = mapView.getProjection().toPixels(tapped, null);
		Point p = new Point();
		for (int i = 0; i < items.size(); i++) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), p);
			if (marker.getBounds().contains(at.x - p.x, at.y - p.y))
				return onTap(i);
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
