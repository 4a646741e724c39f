/*
 * Draws a translucent filled circle on an osmdroid map around a fixed location. The radius is
 * given in ground meters and is converted to screen pixels on each draw, so the circle keeps its
 * ground size when the zoom changes.
 */
package de.ixrolor.baselib.util.osmdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class CircleOverlay extends Overlay {

	private Location mGeoCenter = null;
	private final Point mOverlayCenter = new Point();

	private double mRadius = 0.0;
	private double mOverlayRadius = 0.0;

	// Paint settings
	protected final Paint mCirclePaint = new Paint();

	public CircleOverlay(Context ctx, MapView mapView, Location center,
			double radius) {
		super(ctx);
		mGeoCenter = center;
		mRadius = radius;

		mCirclePaint.setARGB(50, 100, 100, 255);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		Projection pj = mapView.getProjection();
		if (pj != null) {
			GeoPoint geoP1 = new GeoPoint(mGeoCenter);
			// A point 0.1 degrees of latitude further north serves as a ruler: its ground distance
			// in meters and its pixel distance give pixels per meter. For example, 11,100 m
			// spanning 555 px gives 0.05 px/m, so a 200 m radius is drawn as 10 px.
			GeoPoint geoP2 = new GeoPoint(mGeoCenter.getLatitude() + 0.1,
					mGeoCenter.getLongitude());

			// calculate number of pixels per meter on the current map
			double distance = geoP1.distanceTo(geoP2);
			Point mapP1 = pj.toPixels(geoP1, null);
			Point mapP2 = pj.toPixels(geoP2, null);
			double numPixels = Math.sqrt(((mapP1.x - mapP2.x) * (mapP1.x - mapP2.x))
					+ ((mapP1.y - mapP2.y) * (mapP1.y - mapP2.y)));
			mOverlayRadius = (mRadius * numPixels) / distance;

			GeoPoint tmpPoint = new GeoPoint(mGeoCenter);
			pj.toPixels(tmpPoint, mOverlayCenter);

			c.drawCircle(mOverlayCenter.x, mOverlayCenter.y,
					(float) mOverlayRadius, mCirclePaint);
		}
	}
}
