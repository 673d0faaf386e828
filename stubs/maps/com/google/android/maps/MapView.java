// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which cannot be had:
// a View with no tiles and no network. It keeps its overlays and draws them over a plain
// background, pans with a drag, hands each tap to the overlays with the tapped point, and maps
// points to pixels with one plain projection (degrees scaled linearly at a fixed zoom, around the
// centre).
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
	/**
	 * Zoom is fixed here, while the add-on's zoom level changes with its zoom controls and
	 * setZoom.
	 */
	private static final int ZOOM = 15;
	private static final double PIXELS_PER_DEGREE = 256.0 * (1 << ZOOM) / 360.0;
	private static final double METERS_PER_DEGREE = 40075016.686 / 360.0;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private boolean satellite;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * PIXELS_PER_DEGREE);
			out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * PIXELS_PER_DEGREE);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint((int) Math.round(center.getLatitudeE6() + (getHeight() / 2.0 - y) / PIXELS_PER_DEGREE * 1E6),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / PIXELS_PER_DEGREE * 1E6));
		}

		public float metersToEquatorPixels(float meters) {
			return (float) (meters / METERS_PER_DEGREE * PIXELS_PER_DEGREE);
		}
	};

	/**
	 * The add-on's MapView needs an android:apiKey attribute in its layout; this constructor reads
	 * no attributes of its own.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Empty here, so no zoom controls appear, unlike the add-on, which shows them when passed
	 * true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Satellite only changes the background colour here, while the add-on switches to satellite
	 * imagery.
	 */
	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(60, 90, 60) : Color.rgb(230, 225, 210));
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				dragging = true;
			if (dragging) {
				// the point under the finger stays under it: the centre moves against the drag
				setCenter(new GeoPoint((int) Math.round(center.getLatitudeE6() + (y - lastY) / PIXELS_PER_DEGREE * 1E6),
						(int) Math.round(center.getLongitudeE6() - (x - lastX) / PIXELS_PER_DEGREE * 1E6)));
				lastX = x;
				lastY = y;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				GeoPoint p = projection.fromPixels((int) x, (int) y);
				for (Overlay overlay : new ArrayList<Overlay>(overlays))
					overlay.onTap(p, this);
				performClick();
			}
			break;
		}
		return true;
	}
}
