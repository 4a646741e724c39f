/*
 * A map coordinate on a step's polyline that remembers the RouteStep it belongs to. That link can
 * be set once and never moved to another step. It is transient, so it is dropped when the point is
 * serialized.
 */
package de.ixrolor.baselib.navigation.types.route;

import org.osmdroid.util.GeoPoint;

public class RouteStepPoint extends GeoPoint {

	private static final long serialVersionUID = 1L;
	private transient RouteStep step = null;
    public RouteStepPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }

    public RouteStepPoint(int latitudeE6, int longitudeE6) {
        super(latitudeE6, longitudeE6);
    }

    public RouteStepPoint(GeoPoint point, RouteStep step) {
        super(point);
        this.step = step;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public double distanceTo(double latitude, double longitude) {
        // Wraps the coordinates in a temporary point and uses GeoPoint's distance.
        return distanceTo(new RouteStepPoint(latitude, longitude));
    }

    public RouteStep getStep() {
        return this.step;
    }

    public void setStep(RouteStep step) {
        // Setting the same step again is allowed. Moving the point to a different step throws, and
        // so does clearing an existing link with null.
        if ((this.step != null) && (this.step != step)) {
            throw new IllegalArgumentException("Can't change the step of a RouteStepPoint");
        }
        this.step = step;
    }
}
