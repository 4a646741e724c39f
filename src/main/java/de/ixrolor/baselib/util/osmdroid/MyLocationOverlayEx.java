package de.ixrolor.baselib.util.osmdroid;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import microsoft.mappoint.TileSystem;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Once an azimut is set, this overlay draws the direction arrow rotated by it instead of the
 * default location drawing.
 */
public class MyLocationOverlayEx extends MyLocationNewOverlay {

	private Float azimut = null;
	private final Point mMapCoordsProjected = new Point();
	private final Point mMapCoordsTranslated = new Point();
	private final float[] mMatrixValues = new float[9];
	private final android.graphics.Matrix mMatrix = new android.graphics.Matrix();

	/**
	 * Location overlay that can draw the direction arrow rotated by an azimut
	 * 
	 * @param mapView the map view showing the overlay
	 */
	public MyLocationOverlayEx(MapView mapView) {
		super(mapView);
	}

	/**
	 * Location overlay that can draw the direction arrow rotated by an azimut
	 * 
	 * @param myLocationProvider the provider delivering location updates
	 * @param mapView the map view showing the overlay
	 */
	public MyLocationOverlayEx(IMyLocationProvider myLocationProvider, MapView mapView) {
		super(myLocationProvider, mapView);
	}

	/**
	 * Set the Azimut
	 * 
	 * @param azimut the rotation in degrees, or null to use the default drawing
	 */
	public void setAzimut(Float azimut) {
		this.azimut = azimut;
		// Forces a redraw, so a new or cleared azimut shows without waiting for the next fix.
		if (mMapView != null)
			mMapView.invalidate();
	}

    /**
     * Stores the projected pixel coordinates of the new location for the
     * azimut drawing.
     */
    @Override
    protected void setLocation(Location location)
    {
    	super.setLocation(location);
    	// The projected position is cached per fix in microdegrees, and the cast truncates toward
    	// zero. Each draw then only translates it to screen pixels.
    	mMapView.getProjection().toProjectedPixels((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6), mMapCoordsProjected);
    }

    /**
     * Replace the normal Draw Function with one that uses Azimut Drawable when available
     */
	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix) {
		// A null azimut falls back to the superclass drawing.
		if(azimut == null)
			super.drawMyLocation(canvas, mapView, lastFix);
		else
			drawAzimutDrawable(canvas, mapView, lastFix);
	}

    /**
     * This function draws the azimut drawable
     */
    protected void drawAzimutDrawable(final Canvas canvas, final MapView mapView, final Location lastFix)
    {
        final Projection pj = mapView.getProjection();
        // Relies on setLocation having cached the projected coordinates of lastFix.
        pj.toPixelsFromProjected(mMapCoordsProjected, mMapCoordsTranslated);

        if (mDrawAccuracyEnabled) {
            // Accuracy in meters divided by meters per pixel at this latitude and zoom gives the
            // radius in pixels. For example, 30 m at 1.5 m/px gives 20 px.
            final float radius = lastFix.getAccuracy() / (float)TileSystem.GroundResolution(lastFix.getLatitude(), mapView.getZoomLevel());

            // The same paint draws twice, first a faint fill and then a stronger outline.
            mCirclePaint.setAlpha(50);
            mCirclePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mMapCoordsTranslated.x, mMapCoordsTranslated.y, radius, mCirclePaint);

            mCirclePaint.setAlpha(150);
            mCirclePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(mMapCoordsTranslated.x, mMapCoordsTranslated.y, radius, mCirclePaint);
        }

        // Calculate real size of the bitmap in pixels based on current canvas scale. 
        canvas.getMatrix(mMatrix);
        mMatrix.getValues(mMatrixValues);
        // Each scale is the length of a matrix column, so it stays correct under rotation. For
        // example, 0.6 and 0.8 give 1.0.
        final float scaleX = (float)Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X] + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
        final float scaleY = (float)Math.sqrt(mMatrixValues[Matrix.MSKEW_X] * mMatrixValues[Matrix.MSKEW_X] + mMatrixValues[Matrix.MSCALE_Y] * mMatrixValues[Matrix.MSCALE_Y]);

        // Save and restore keep the rotation and scale from affecting later drawing.
        canvas.save();
        canvas.rotate(azimut, mMapCoordsTranslated.x, mMapCoordsTranslated.y);
        // Undoes the canvas scale around the arrow position, so the bitmap keeps its own pixel
        // size.
        canvas.scale(1 / scaleX, 1 / scaleY, mMapCoordsTranslated.x, mMapCoordsTranslated.y);
        canvas.drawBitmap(mDirectionArrowBitmap, mMapCoordsTranslated.x - mDirectionArrowCenterX, mMapCoordsTranslated.y - mDirectionArrowCenterY, mPaint);
        canvas.restore();
    }

}
