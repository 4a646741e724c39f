/*
 * Models one leg of a route, either a walk or a ride on a public vehicle, with its departure and
 * arrival stops, display attributes and the polyline points drawn for it. The means of
 * transportation must be set before any point goes into the main polyline; setting it also fills
 * in the step type and color while those are still unset, and setIcon can derive it from an icon
 * file name. Points added to the main polyline are linked back to this step. That polyline, or the
 * two stop coordinates when there is none, supplies the bounding box, and the polyline also serves
 * the nearest-point search. Equality and hashing are built from the stops.
 */
package de.ixrolor.baselib.navigation.types.route;

import android.graphics.Color;

import de.ixrolor.baselib.navigation.types.objects.BoundingBox;
import de.ixrolor.baselib.navigation.types.objects.MeansOfTransportation;
import de.tormetra.tafdroid.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import org.osmdroid.util.GeoPoint;

public class RouteStep {
    private static final String LOG_TAG = "ROUTE";
    /**
     * Stays null until setStepType(String) sets it or setMeansOfTransportation infers it; isWalk
     * and isJourney both return false while it is null.
     */
    private StepType stepType = null;

    private String icon = "";
    /**
     * Null means no color yet; setMeansOfTransportation copies the mot's color only while this is
     * null, so a setColor call made first is kept.
     */
    private String color = null;
    private boolean isFeeder = false;
    private String line = "";
    private String label = "";
    private String direction = "";
    private String turnDirection = "";
    private RouteStop departure = null;
    private RouteStop arrival = null;
    private Integer duration = null;
    private String distance = null;
    /**
     * Numeric distance kept apart from the distance string; neither setDistance overload updates
     * it.
     */
    private int distanceValue;

    /**
     * Main polyline; once it holds any point, both setMeansOfTransportation overloads throw.
     */
    private LinkedList<RouteStepPoint> points = new LinkedList<RouteStepPoint>();
    /**
     * Extra polylines keyed by the int type given to appendPointToAlternativePolyline; each list
     * is created on its first point.
     */
    private HashMap<Integer, LinkedList<RouteStepPoint>> alternativePoints = new HashMap<Integer, LinkedList<RouteStepPoint>>();
    /**
     * Set by setDefaultPolyline so hasPolyline reports false even though the two placeholder
     * points are in the list.
     */
    private boolean isDefaultPolyline = false;

    private String instruction;
    private MeansOfTransportation mot = MeansOfTransportation.NotSpecified;
    private boolean transfer = false;

    @Override
    public int hashCode() {

        // Gives 0 with no stops, the departure hash with only a departure, and 17 times the
        // arrival hash whenever an arrival is set. Steps that equals accepts share both stops, so
        // their hashes match.
        int hashCode = 0;

        if (this.departure != null) {
            hashCode = this.departure.hashCode();
        }

        if (this.arrival != null) {
            hashCode = this.arrival.hashCode() * 17;
        }

        return hashCode;
    }

    /**
     * Compares two steps. Walks are equal if both are walks with equal departure and arrival stops;
     * journeys are equal if line, label, stops and times match.
     *
     * @param obj - Other instance to be compared for equality.
     */
    @Override
    public boolean equals(Object obj) {

        boolean isEqual;
        if (obj instanceof RouteStep) {
            RouteStep otherStep = (RouteStep)obj;
            // The branch follows this step's type: any step that is not a walk, including one with
            // no type yet, takes the journey checks and needs the other step to be a journey. Both
            // steps need departure and arrival set, or a NullPointerException follows. Walks
            // compare only the stops.
            isEqual = (!this.isWalk())
                    ? (otherStep.isJourney()
                    && this.line.equals(otherStep.getLine())
                    && this.label.equals(otherStep.getLabel())
                    && this.departure.equals(otherStep.getDeparture())
                    && this.departure.getScheduleTime() == otherStep.getDeparture().getScheduleTime()
                    && this.arrival.equals(otherStep.getArrival())
                    && this.arrival.getScheduleTime() == otherStep.getArrival().getScheduleTime())
                    : (otherStep.isWalk() && this.departure.equals(otherStep.getDeparture()) && this.arrival.equals(otherStep.getArrival()));
        }
        else {
            // Anything that is not a RouteStep falls back to identity, which is false here.
            isEqual = super.equals(obj);
        }
        return isEqual;
    }
    /**
     * The type of route step.
     */
    public static enum StepType {
        /**
         * The user walks from departures stop to arrival stop.
         */
        WALK,
        /**
         * The user utilizes a public vehicle from departures stop to arrival stop.
         */
        JOURNEY;
    }

    /**
     * Matches the enum names ignoring case, so "walk" or "Journey" work. Any other text throws. A
     * null name throws NullPointerException from compareToIgnoreCase instead.
     */
    public void setStepType(String stepTypeName) throws Exception {
        if (StepType.JOURNEY.name().compareToIgnoreCase(stepTypeName) == 0) {
            setStepType(StepType.JOURNEY);
        }
        else if (StepType.WALK.name().compareToIgnoreCase(stepTypeName) == 0) {
            setStepType(StepType.WALK);
        }

        else {
            throw new Exception("Unknown route step type: " + stepTypeName);
        }
    }
    public final StepType getStepType() {
        return this.stepType;
    }

    private void setStepType(StepType stepType) {
        this.stepType = stepType;
    }

    /**
     * @return true, if defined step type is WALK
     */
    public boolean isWalk() {
        return this.stepType == StepType.WALK;
    }

    /**
     * Returns true when this step represents a crossing of a street by foot, i.e. the
     * departure and the arrival stations have the same names.
     * @return A value indicating wether this step represents a street crossing (true) or not (false).
     */
    public boolean isCrossing() {
        // Needs a non-null departure station name. Example: a walk from "Main St" to "Main St" is
        // a crossing, while a journey with the same names is not.
        return (this.isWalk()
                && (this.departure != null)
                && (this.arrival != null)
                && (this.departure.getStationName().equals(this.arrival.getStationName())));
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String iconName) {
        this.icon = iconName;

        // The mot is derived only while it is still NotSpecified. An unknown icon name is only
        // logged. If points already exist, the exception is caught and logged. In both cases the
        // icon name is still stored and the mot stays as it was.
        if (this.mot == MeansOfTransportation.NotSpecified) {
            try {
                if (iconName.equalsIgnoreCase("icon_bus.png")) {
                    this.setMeansOfTransportation(MeansOfTransportation.Bus);
                }
                else if (iconName.equalsIgnoreCase("icon_train.png")) {
                    this.setMeansOfTransportation(MeansOfTransportation.Train);
                }
                else if (iconName.equalsIgnoreCase("icon_tram.png")) {
                    this.setMeansOfTransportation(MeansOfTransportation.Tram);
                }
                else {
                    Log.e(LOG_TAG, "No mot for icon name " + iconName);
                }
            }
            catch (RouteFileParserException ex) {
                Log.e(LOG_TAG, "Failed to set mot from icon name " + iconName);
            }
        }
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String hexCode) {
        this.color = hexCode;
    }

    public int getColorValue() {
        // The stored code must be bare hex such as "FF0000", since "#" is prepended here. An unset
        // or unparsable color makes parseColor throw IllegalArgumentException.
        return Color.parseColor("#" + this.color);
    }

    public void setMeansOfTransportation(String mot) throws RouteFileParserException{

        MeansOfTransportation newMot;

        // Checked before the name is parsed, so with points present even an unknown name reports
        // this error.
        if (!this.points.isEmpty()) {
            throw new RouteFileParserException("MeansOfTransportation (mot) can only be set before adding points to a step");
        }

        // Names match ignoring case, and several map to one value: "STRB" and "Tram" both give
        // Tram, "TAXI" and "HAILED_SHARED_TAXI" both give Taxi, and "U" gives Metro. Example:
        // "strb" becomes Tram.
        if (mot.compareToIgnoreCase("Bus") == 0) {
            newMot = MeansOfTransportation.Bus;
        }
        else if (mot.compareToIgnoreCase("Tram") == 0) {
            newMot = MeansOfTransportation.Tram;
        }
        else if (mot.compareToIgnoreCase("STRB") == 0) {
            newMot = MeansOfTransportation.Tram;
        }

        else if (mot.compareToIgnoreCase("S") == 0) {
            newMot = MeansOfTransportation.S;
        }
        else if (mot.compareToIgnoreCase("U") == 0) {
            newMot = MeansOfTransportation.Metro;
        }
        else if (mot.compareToIgnoreCase("TRAIN") == 0) {
            newMot = MeansOfTransportation.Train;
        }
        else if (mot.compareToIgnoreCase("CABLE_CAR") == 0) {
            newMot = MeansOfTransportation.CableCar;
        }
        else if (mot.compareToIgnoreCase("FERRY") == 0) {
            newMot = MeansOfTransportation.Ferry;
        }
        else if(mot.compareToIgnoreCase("HAILED_SHARED_TAXI") == 0) {
            newMot = MeansOfTransportation.Taxi;
        }
        else if(mot.compareToIgnoreCase("TAXI") == 0) {
            newMot = MeansOfTransportation.Taxi;
        }
        else if(mot.compareToIgnoreCase("CAR") == 0) {
            newMot = MeansOfTransportation.Car;
        }
        else if(mot.compareToIgnoreCase("BIKE") == 0) {
            newMot = MeansOfTransportation.Bike;
        }
        else if (mot.compareToIgnoreCase("Foot") == 0) {
            newMot = MeansOfTransportation.Foot;
        }
        else {
            // An unknown name throws before anything is changed, so the step keeps its previous
            // mot.
            throw new RouteFileParserException("Unknown MeansOfTransportation: " + mot);
        }

        this.setMeansOfTransportation(newMot);
    }

    public MeansOfTransportation getMeansOfTransportation() {
        return this.mot;
    }

    public void setMeansOfTransportation(MeansOfTransportation mot) throws RouteFileParserException{


        if (!this.points.isEmpty()) {
            throw new RouteFileParserException("MeansOfTransportation (mot) can only be set before adding points to a step");
        }

        this.mot = mot;

        // Infers the type only when none is set: Foot gives WALK and every other value,
        // NotSpecified included, gives JOURNEY. An earlier setStepType call is kept.
        if (stepType == null){
            stepType = (this.mot == MeansOfTransportation.Foot) ? StepType.WALK : StepType.JOURNEY;
        }

        if (this.color == null) {
            this.color = this.mot.getColor();
        }
    }

    public boolean isJourney() {
        return this.stepType == StepType.JOURNEY;
    }


    public boolean getTransfer() {
        return this.transfer;
    }

    public void setTransfer(boolean transferAtNextStation){
        this.transfer = transferAtNextStation;
    }


    public boolean isFeeder() {
        return this.isFeeder;
    }

    public void setFeeder(boolean isFeeder) {
        this.isFeeder = isFeeder;
    }

    public String getLine() {
        return this.line;
    }

    public void setLine(String line) {
        if (line != null) {
            this.line = line;
        }
        else {
            this.line = "";
        }
    }
    public String getDirection() {return this.direction;}
    public void setDirection(String direction) {
        if (direction != null) {
            this.direction = direction;
        }
        else {
            this.direction = "";
        }
    }

    public String getLabel() {
        // A null or empty label falls back to the mot's text, a space and the line. Example: with
        // line "42" the result is the mot text followed by " 42".
        return ((label == null || label.length() == 0))
                ? this.mot.toString() + " " + this.line
                : this.label;
    }

    public void setLabel(String label) {
        // Null is accepted here; getLabel treats it like an empty label.
        this.label = label;
    }

    public RouteStop getDeparture() {
        return departure;
    }

    public void setDeparture(RouteStop departure) {
        // Marks the stop as DEPARTURE before storing it, so a null argument throws
        // NullPointerException. The same stop object shared with another step is relabelled too.
        departure.setType(RouteStop.StopType.DEPARTURE);
        this.departure = departure;
    }

    public RouteStop getArrival() {
        return arrival;
    }

    public void setArrival(RouteStop arrival) {
        // Same as setDeparture but marks ARRIVAL.
        arrival.setType(RouteStop.StopType.ARRIVAL);
        this.arrival = arrival;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getDistance() {
        return this.distance;
    }

    public void setDistance(Integer distance) {
        // Stores the decimal text, so 1200 becomes "1200"; null stays null.
        this.distance = (distance == null) ? null : String.valueOf(distance);
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }


    /**
     * Get the (relative) time of this step, i.e. the time between departure
     * and arrival stop.
     * @return The time difference or 0 if either the time of arrival or departure is missing.
     */
    public long getTime() {
        long theTime = 0;
        long departureTime, arrivalTime;
        if (this.departure != null && this.arrival != null) {
            departureTime = this.departure.getTime();
            arrivalTime = this.arrival.getTime();
            // A zero time counts as missing. Stop times include each stop's delay. Example:
            // departure 1000 and arrival 4000 give 3000, in whatever unit the stops use.
            if (departureTime != 0 && arrivalTime != 0) {
                theTime = arrivalTime - departureTime;
            }
        }
        return theTime;
    }

    public String getInstruction() {
        return this.instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void appendPoint(RouteStepPoint point) {
        // RouteStepPoint.setStep throws IllegalArgumentException if the point already belongs to
        // another step, so a point can't be shared between steps.
        point.setStep(this);
        this.points.add(point);
    }

    public void appendPointToAlternativePolyline(RouteStepPoint point, int type) {

        // Points stored here are not linked back to this step, unlike appendPoint.
        LinkedList<RouteStepPoint> currentStepPoints = this.alternativePoints.get(type);
        if (currentStepPoints == null) {
            currentStepPoints = new LinkedList<RouteStepPoint>();
            this.alternativePoints.put(type, currentStepPoints);
        }
        currentStepPoints.add(point);
    }

    public void setDefaultPolyline(GeoPoint pnt1, GeoPoint pnt2) {
        // Appends to any existing points rather than replacing them. Afterwards the mot can no
        // longer be set.
        this.points.add(new RouteStepPoint(pnt1, this));
        this.points.add(new RouteStepPoint(pnt2, this));
        this.isDefaultPolyline = true;
    }

    public boolean hasPolyline() {
        // Needs at least two real points. A default polyline never counts, so getBoundingBox then
        // uses the stations.
        return (!this.isDefaultPolyline && this.points.size() >= 2);
    }

    public boolean hasAlternativePolylines() {
        return this.alternativePoints.size() > 0;
    }

    public LinkedList<RouteStepPoint> getPoints(){
        return this.points;
    }

    public HashMap<Integer, LinkedList<RouteStepPoint>> getAlternativePoints() {
        return this.alternativePoints;
    }

    /**
     * Get the start point of the polyline belonging to this step.
     * @return The first point (start point) of this steps polyline.
     */
    public RouteStepPoint getFirstPoint() {
        return (this.points.isEmpty()) ? null : this.points.getFirst();
    }

    /**
     * Get the end point of the polyline belonging to this step.
     * @return The last (end) point of this steps polyline.
     */
    public RouteStepPoint getLastPoint() {
        return (this.points.isEmpty()) ? null : this.points.getLast();
    }
    /**
     * Greedy forward search. It starts at startPoint, or at the first point when that is null, and
     * moves on while each next point is strictly closer. It stops at the first point that is not
     * closer, so it finds a nearby local minimum. Example: with distances 50, 30, 20, 25, 5 from
     * the start, it returns the point at 20 and never reaches 5.
     */
    public RouteStepPoint findNearestPoint(double latitude, double longitude, RouteStepPoint startPoint) {

        RouteStepPoint currentPoint;
        if (startPoint != null) {
            currentPoint = startPoint;
        }
        else {
            currentPoint = this.getFirstPoint();
        }
        // With no start point and an empty polyline, getFirstPoint is null and this throws
        // NullPointerException.
        double currentDist = currentPoint.distanceTo(latitude, longitude);

        RouteStepPoint currentCandidate;
        double candidateDist;
        // A start point not in the list gives -1 here, so the iterator starts at index 0 and
        // compares the first point against the start point.
        int currentIndex = this.points.indexOf(currentPoint);
        // walk forward from the point after the start point while the distance keeps decreasing
        ListIterator<RouteStepPoint> it = this.points.listIterator(currentIndex + 1);
        while (it.hasNext()) {
            currentCandidate = it.next();
            candidateDist = currentCandidate.distanceTo(latitude, longitude);
            if (candidateDist < currentDist) {
                currentDist = candidateDist;
                currentPoint = currentCandidate;
            }
            else {
                break;
            }
        }
        return currentPoint;
    }

    /**
     * Gets the bounding box of this step.
     * The bounding box is derived from the polyline if it exists or from the station coordinates
     * (departure and arrival stop) otherwise.
     * @return The bounding box of this step.
     */
    public BoundingBox getBoundingBox() throws Exception {

        return (this.hasPolyline())
                ? this.getBoundingBoxFromPolyline()
                : this.getBoundingBoxFromStationCoordinates();
    }

    private BoundingBox getBoundingBoxFromPolyline() {

        // Starts from the opposite extremes so the first point sets every bound. Callers reach
        // this only when hasPolyline is true, so there are at least two points.
        int minLatitude = Integer.MAX_VALUE;
        int minLongitude = Integer.MAX_VALUE;
        int maxLatitude = Integer.MIN_VALUE;
        int maxLongitude = Integer.MIN_VALUE;

        int latitude;
        int longitude;
        for (GeoPoint gp : this.points) {
            // Degrees are scaled by a million and truncated to int, e.g. 48.1234567 becomes
            // 48123456, the same scale as getLatitudeE6 in the station case.
            latitude = (int)(gp.getLatitude() * 1.0E6);
            longitude = (int)(gp.getLongitude() * 1.0E6);
            minLatitude = Math.min(minLatitude, latitude);
            minLongitude = Math.min(minLongitude, longitude);
            maxLatitude = Math.max(maxLatitude, latitude);
            maxLongitude = Math.max(maxLongitude, longitude);
        }
        // Passes the maxima first, then the minima, in the order the station case also uses.
        return new BoundingBox(maxLatitude, maxLongitude, minLatitude, minLongitude);
    }

    private BoundingBox getBoundingBoxFromStationCoordinates() throws Exception{

        // Departure and arrival must both be set, or a NullPointerException follows. Missing
        // coordinates raise an Exception naming the station.
        GeoPoint departureCoordinates = this.getDeparture().getCoordinates();
        GeoPoint arrivalCoordinates = this.getArrival().getCoordinates();

        if (departureCoordinates == null) {
            throw new Exception("coordinates are not available for station " + this.getDeparture().getStationName());
        }
        if (arrivalCoordinates == null) {
            throw new Exception("coordinates are not available for station " + this.getArrival().getStationName());
        }

        int minLatitude = Math.min(departureCoordinates.getLatitudeE6(), arrivalCoordinates.getLatitudeE6());
        int minLongitude = Math.min(departureCoordinates.getLongitudeE6(), arrivalCoordinates.getLongitudeE6());
        int maxLatitude = Math.max(departureCoordinates.getLatitudeE6(), arrivalCoordinates.getLatitudeE6());
        int maxLongitude = Math.max(departureCoordinates.getLongitudeE6(), arrivalCoordinates.getLongitudeE6());

        return new BoundingBox(maxLatitude, maxLongitude, minLatitude, minLongitude);

    }

    public String getTurnDirection() {
        return turnDirection;
    }
    public void setTurnDirection(String turnDirection) {
        this.turnDirection = turnDirection;
    }

    /**
     * Each RouteStop leaves a zero schedule time unchanged. Shifting changes the stops' schedule
     * times, which feed their hashCode and this step's, so a step must not be shifted while it is
     * a key in a hash-based collection.
     */
    public void shiftTime(long timeShift) {
        if (this.departure != null) {
            this.departure.shiftTime(timeShift);
        }
        if (this.arrival != null) {
            this.arrival.shiftTime(timeShift);
        }
    }

    public int getDistanceValue() {
        return this.distanceValue;
    }

    public void setDistanceValue(int distanceValue) {
        this.distanceValue = distanceValue;
    }

}
