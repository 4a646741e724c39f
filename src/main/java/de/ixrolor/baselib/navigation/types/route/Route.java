/*
 * Route keeps an ordered list of RouteSteps plus summary values, and lets callers build it by
 * parsing a JSON or XML string or by appending steps. After building, validate fills in stop
 * coordinates and polylines and sets the color and transfer flag of the first step. During a trip,
 * the updateDelay overloads write live delay values into the RouteStops, either by walking from a
 * request station across change stations or by a three-phase arrival, departure and after-transfer
 * pass over one shared ListIterator. Static planar distance helpers back findNearestLine, and
 * findNearestPoint resumes its search from a previously found point. Only the delay update methods
 * are synchronized on the instance.
 */
package de.ixrolor.baselib.navigation.types.route;

import de.ixrolor.baselib.navigation.types.objects.BaseStationData;
import de.ixrolor.baselib.navigation.types.objects.BoundingBox;
import de.ixrolor.baselib.navigation.types.objects.ChangeStationData;
import de.ixrolor.baselib.navigation.types.objects.MeansOfTransportation;
import de.ixrolor.baselib.navigation.types.objects.ReportMap;
import de.ixrolor.baselib.navigation.types.objects.RequestStationData;
import de.ixrolor.baselib.navigation.types.objects.UpdateTrackingData;
import de.tormetra.tafdroid.Log;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.osmdroid.util.GeoPoint;

/**
 * Steps are kept in travel order, so neighbouring steps are treated as joined: one step's arrival
 * is expected to meet the next step's departure.
 */
public class Route {
    private final static String LOG_TAG = "ROUTE";

    /**
     * getSteps hands out this same list, so changes a caller makes to it are seen by every method
     * here.
     */
    private LinkedList<RouteStep> steps = new LinkedList<RouteStep>();
    /**
     * Date starts as null and duration as an empty string until the parser or a caller sets them.
     */
    private Date date = null;
    private String duration = "";
    private String id = "";
    /**
     * Holds -1 until setNumberOfTransfers is called, so a negative value means no count was
     * supplied.
     */
    private int numberOfTransfers = -1;
    /**
     * Textual distance of the whole route, unrelated to the static getDistance helpers, which
     * compute numbers from coordinates.
     */
    private String distance = null;
    private String startPoint = null;
    /**
     * Created eagerly, so getReports never returns null for a route made with this constructor.
     */
    private ReportMap reports = new ReportMap();

    public Route() {
    }

    /**
     * Parse route from a JSON string or an XML route string
     */
    static public Route parse(String str) {
        // Stays null when either parser throws, so callers must check the result for null.
        Route result = null;
        //str is json, parse it. If it is Hack-XML parse it as well
        try {
            // The parser is chosen only by whether the lowercase substring "xml" appears anywhere
            // in the text; every other string goes to the JSON parser.
            if (!str.contains("xml")) {
                RouteJsonParser parser = new RouteJsonParser();
                result = parser.parse(str);
            } else {
                RouteFileParser parser = new RouteFileParser();
                result = parser.parse(str);
            }
        } catch (Exception e) {
            // Any exception is caught here, including the NullPointerException that a null input
            // raises at str.contains, so parse never throws and returns null instead.
            Log.e(LOG_TAG, "Can't parse route json string", e);
        }

        return result;
    }

    /**
     * Treats latitude as x and longitude as y on a flat plane and measures the perpendicular
     * offset of (lat, lon) from the infinite line through start and end. That offset in degrees is
     * turned into a distance by asking start for its distance to a point shifted by the same
     * amount in longitude. Example: start (0,0), end (0,1), point (2,0.5) gives a=-1, b=0, c=0,
     * offset (-1*2)/1 = -2, so the result is start.distanceTo(0, -2).
     */
    static public double getDistance(double lat, double lon, RouteStepPoint start,
                                     RouteStepPoint end) throws RouteException {
        double distance;

        // Both points are required; a null point is logged and reported as a RouteException, never
        // as a default distance.
        if (start == null || end == null) {
            Log.e(LOG_TAG, "getDistance: at least one of the two points is null");
            throw new RouteException("getDistance: invalid polyline");
        }
        double a, b, c;
        double x1 = start.getLatitude();
        double y1 = start.getLongitude();
        double x2 = end.getLatitude();
        double y2 = end.getLongitude();
        // When start and end coincide, a and b would both be zero and the square root below would
        // be zero, so 0 is returned whatever the position of (lat, lon).
        if (x1 - x2 == 0 && y1 - y2 == 0) {
            distance = 0; //Start = End
        } else {
            // a, b and c are the coefficients of the line a*x + b*y + c = 0 through both points,
            // so dividing a*lat + b*lon + c by sqrt(a*a + b*b) gives the signed perpendicular
            // offset.
            a = (y1 - y2);       //y1*x2 - y2*x1 + y*(x1-x2) + x*(y2-y1)
            b = (x2 - x1);
            c = -1 * (x1 * a + y1 * b); //a*x1+b*y1+c = 0
            distance = (a * lat + b * lon + c) / Math.sqrt(a * a + b * b);
            distance = start.distanceTo(start.getLatitude(), start.getLongitude() + distance);
        }
        return distance;
    }

    /**
     * Returns the distance to the segment rather than the infinite line: when the foot of the
     * perpendicular from (lat, lon) lies outside the segment, the nearer endpoint's distance is
     * used, otherwise getDistance gives the perpendicular distance. Like getDistance, latitude is
     * x and longitude is y.
     */
    static public double getSectionDistance(double lat, double lon, RouteStepPoint start,
                                            RouteStepPoint end) throws RouteException {
        double distance;
        boolean isOutside;
        double pointX = lat;
        double pointY = lon;
        if (start == null || end == null) {
            Log.e(LOG_TAG, "getDistance: at least one of the two points is null");
            throw new RouteException("getDistance: invalid polyline");
        }
        double x1 = start.getLatitude();
        double y1 = start.getLongitude();
        double x2 = end.getLatitude();
        double y2 = end.getLongitude();
        // When both points share a latitude the segment runs only along longitude, so the point
        // lies beside it exactly when its longitude is inside the segment's longitude range; the
        // slope below would divide by zero here.
        if(x1==x2){
            //y-axis
            if (y1 < y2 ? (pointY < y1 || pointY > y2) : (pointY < y2 || pointY > y1)){
                isOutside = true;
            }else{
                isOutside = false;
            }
        }else if(y1==y2){
            //x-axis
            if (x1 < x2 ? (pointX < x1 || pointX > x2) : (pointX < x2 || pointX > x1)){
                isOutside = true;
            }else{
                isOutside = false;
            }
        }else{
            // general case: intersect the line with its normal through the given point
            double m,t, mNormal, tNormal;
            double interceptionX, interceptionY;
            // m and t describe the segment's line as y = m*x + t, with latitude as x and longitude
            // as y.
            m = (y1-y2)/(x1-x2);
            t = (x1*y2-x2*y1)/(x1-x2);
            // The normal through the given point has slope -1/m, and tNormal is its intercept,
            // equal to pointY + pointX*(x1-x2)/(y1-y2).
            mNormal = -1/m;
            tNormal = (y2*pointY-y1*pointY-x1*pointX+x2*pointX)/(y2-y1);
            // interceptionY holds the latitude (x) of the foot point and interceptionX holds its
            // longitude (y), which is why the first is checked against x1..x2 and the second
            // against y1..y2. Example: start (0,0), end (2,2), point (2,0) gives m=1, t=0,
            // tNormal=2, foot (1,1), which lies inside both ranges.
            interceptionY = (tNormal-t)/(m-mNormal);
            interceptionX = (m*tNormal-mNormal*t)/(m-mNormal);
            boolean outsideY;
            if (x1 < x2 ? (interceptionY < x1 || interceptionY > x2) : (interceptionY < x2 || interceptionY > x1)){
                outsideY = true;
            }else{
                outsideY = false;
            }
            boolean outsideX;
            if (y1 < y2 ? (interceptionX < y1 || interceptionX > y2) : (interceptionX < y2 || interceptionX > y1)){
                outsideX = true;
            }else{
                outsideX = false;
            }
            // The foot counts as outside if it leaves either coordinate range.
            if(outsideX||outsideY){
                isOutside = true;
            }else{
                isOutside = false;
            }
        }
        // Outside the segment the nearest place on it is an endpoint, so the smaller of the two
        // endpoint distances is taken.
        if(isOutside){
            distance = Math.min(start.distanceTo(lat,lon), end.distanceTo(lat,lon));
        }else{
            distance = getDistance(lat,lon, start, end);
        }
        return distance;
    }


    final public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    final public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean hasId() {
        // The id starts as an empty string, so this is false until a non-empty id is set; a null
        // id also counts as missing.
        return id != null && id.length() > 0;
    }

    final public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    final public int getNumberOfTransfers() {
        return numberOfTransfers;
    }

    public void setNumberOfTransfers(int numberOfTransfers) {
        this.numberOfTransfers = numberOfTransfers;
    }

    public ReportMap getReports() {
        return reports;
    }

    public boolean isOnlyWalk() {
        // The size check runs first, so an empty route returns false instead of letting getFirst
        // throw NoSuchElementException.
        return (steps.size() == 1 && steps.getFirst().isWalk());
    }

    /**
     * During creation of a route you can add one RouteStep after another
     */
    public void appendStep(RouteStep step) {
        // Steps are appended in the order given, and that order is what every later pass treats as
        // the travel order; nothing is checked or sorted here.
        steps.add(step);
    }

    /**
     * This function will validate all coordinates of this route
     * according to coordinates and polylines of the RouteSteps
     * The following things will happen during this step:
     * <p/>
     * 1. Possible station-coordinates will be derived from polylines

     * 2. Missing polylines will be generated from the coordinates of a RouteStop
     */
    public void validate() throws Exception {
        // The order matters: checkCoordinatesAndPolylines first takes coordinates from polylines
        // and neighbouring steps, checkMissingCoordinates then interpolates what is still missing
        // and needs known origin coordinates, and checkFeeder runs last. An empty route makes
        // steps.getFirst throw NoSuchElementException, and a missing origin or destination ends
        // validation with a RouteException.
        checkCoordinatesAndPolylines();
        checkMissingCoordinates();
        checkFeeder();
    }

    /**
     * update delay for given arrival station and/or departure station
     */
    public synchronized Long[] updateDelay(UpdateTrackingData uc) throws RouteException {
        // Passes no delay station, so element 1 of the result reports no difference: it stays null
        // on the request station path and becomes 0 on the fallback path.
        return updateDelay(uc, null, null);
    }


    /**
     * @param optGetDelayStation optional station to return delay difference
     * @param optGetDelayForDeparture true: optGetDelayStation is departure station,
     *                                false: optGetDelayStation is arrival station
     * @return Long array with length == 2 on success
     *            - element 0 contains the number of modified delays
     *            - element 1 contains delay difference for optGetDelayStation or null if
     *              there is no delay information for optGetDelayStation
     */
    public synchronized Long[] updateDelay(UpdateTrackingData uc,  RouteStop optGetDelayStation,
                                                 Boolean optGetDelayForDeparture)
            throws RouteException {

        Long result[];

        // Without a request station the older id-based update runs with the station id and the
        // three delays from uc. Its result uses 0 rather than null when no difference was found.
        if(uc.getRequestStation() == null) {
            Log.v(LOG_TAG, "RequestStation-part of updateDelayResponse is missing. Using fallback to old updateDelay.");
            String stationId = (optGetDelayStation != null) ? optGetDelayStation.getStationId() : null;
            result = updateDelay(uc.getStationID(), uc.getArrivalDelay(), uc.getDepartureDelay(), 
                                 uc.getTransferDepartureDelay(),
                                 stationId, optGetDelayForDeparture);
        } else {
            // valid request station
            result = new Long[2];
            // Element 0 counts stops whose delay actually changed; element 1 is set only when
            // checkDelayStation finds the requested stop.
            result[0] = 0l;     // #changes
            result[1] = null;   // time diff

            // stationData starts as the request station and is replaced by ChangeStationData each
            // time tracking crosses a transfer, so every later step compares against the delays of
            // the station it departs from.
            BaseStationData stationData = uc.getRequestStation();
            // The three flags form a state machine: startProcessChanges turns true at the step
            // that touches the request station, requestStationConfirmed turns true at the first
            // transfer step from there on, and processRequestStation asks for a new change station
            // lookup at the next step.
            boolean startProcessChanges = false;
            boolean requestStationConfirmed = false;
            boolean processRequestStation = true;

            for (RouteStep step : steps) {              
                Long delDiff;

                // This runs before the step's stops are updated in this iteration, so the
                // difference is measured against the delay the stop held before this call; a later
                // matching step overwrites an earlier result.
                if(optGetDelayStation!=null && optGetDelayForDeparture!=null && stationData!=null) {
                    delDiff = checkDelayStation(step, optGetDelayStation, optGetDelayForDeparture, stationData);
                    if(delDiff != null)
                        result[1] = delDiff;
                }
                
                // start tracking from RequestStation
                if (startProcessChanges == false) {
                    // Steps before the request station are left alone. If the step that matches is
                    // itself a transfer, the request station phase ends right here and the next
                    // step already looks up a change station.
                    startProcessChanges = handleRequestStation(step, uc.getRequestStation(), result);
                    requestStationConfirmed = startProcessChanges && step.getTransfer();
                    continue;
                    
                // continue with tracking (step != RequestStation anymore)
                } else if (requestStationConfirmed == false) {
                    // Steps after the match and before the first transfer still belong to the
                    // request station's vehicle, so they get its delays too.
                    updateRequestStation(step, uc.getRequestStation(), result);
                    requestStationConfirmed = step.getTransfer();
                    continue;
                    
                // walking or changing to a new BaseStation
                } else {
                    if (processRequestStation) {
                        // Walk steps keep the current station data, and other steps switch to the
                        // change station whose id matches their departure, or to null if none
                        // matches.
                        stationData = updateStationData(stationData, uc, step);
                        // This flag stays set while the lookup fails, so later steps look up
                        // again until a valid change station is found.
                        processRequestStation = (stationData == null);
                    }
                    
                    // looking for step.Departure in changeStationData list
                    // edge case: no change station data found -> no update
                    if(stationData != null) {
                        // Both stops of the step get the change station's departure delay. A
                        // transfer step sets processRequestStation, so the step after it looks up
                        // its own change station, while steps without a transfer keep the current
                        // data.
                        updateChangeStation(step, stationData, result);
                        processRequestStation = step.getTransfer();
                    }
                }
            } // foreach

            Log.v(LOG_TAG, "updateDelay returns: " + result[0] + ", " + result[1]);
        }
        return result;
    }

    /**
     * Returns the input unchanged for a walk step, which can pass a null input straight on; for
     * other steps it returns the change station matching the departure id, or null.
     */
    private BaseStationData updateStationData(BaseStationData stationData, UpdateTrackingData uc, RouteStep step) {
        BaseStationData result = stationData;

        if (step.isWalk() == false) {
            // not a walk
            ChangeStationData data = findChangeStationData(step.getDeparture().getStationId(), uc.getChangeStations());
            if (data != null) {
                // change station found
                result = data;
            } else {
                // unknown change station.
                // wait for a valid new ChangeStation.
                Log.v(LOG_TAG, "No changeStationData for station " + step.getDeparture().getStationName());
                result = null;
            }
        }

        // if step.isWalk then stationData stays the same
        return result;
    }

    /**
     * Returns newDelay minus the stop's stored delay when the chosen stop of this step equals
     * optGetDelayStation, otherwise null. Example: station departure delay 300 and stored delay
     * 120 give 180. The caller has already checked that the Boolean flag and stationData are not
     * null.
     */
    private Long checkDelayStation(RouteStep step, RouteStop optGetDelayStation, 
                                   Boolean optGetDelayForDeparture, BaseStationData stationData) {

        Long diff = null;
        RouteStop stop;

        // The flag chooses both the stop of the step to compare and the kind of delay taken from
        // the station data.
        if (optGetDelayForDeparture) {
            stop = step.getDeparture();
        } else {
            stop = step.getArrival();
        }
        Long newDelay;
        if (optGetDelayForDeparture) {
            newDelay = stationData.getDepartureDelay();
        } else {
            newDelay = stationData.getArrivalDelay();
        }
        // On departures use the arrivaldelay if departuredelay not provided for the station
        if (newDelay == null && optGetDelayForDeparture) {
            newDelay = stationData.getArrivalDelay();
        }

        if (newDelay != null) {
            if (stop.equals(optGetDelayStation)) {
                // news station stop found
                diff = (newDelay - stop.getDelay());
                Log.v(LOG_TAG, "return delay diff for station " + stop.getStationName() + ": " + diff);
            }
        }
        return diff;
    }

    /**
     * A step matches when its departure or arrival equals the request station by stable id and
     * time. A departure match updates the whole step through updateRequestStation, while an
     * arrival match only sets the arrival stop's arrival delay. The returned flag tells
     * updateDelay that tracking has started.
     */
    private boolean handleRequestStation(RouteStep step, RequestStationData stationData, Long[] resultCount) {
        //look for your station
        boolean startProcessChanges = step.getDeparture().equals(stationData.getStableIdent(), stationData.getTime());
        if (startProcessChanges) {
            updateRequestStation(step, stationData, resultCount);
        } else {
            // otherwise check whether the step arrives at the request station
            startProcessChanges = step.getArrival().equals(stationData.getStableIdent(), stationData.getTime());
            if (startProcessChanges)
                updateRouteStop(step.getArrival(), stationData.getArrivalDelay(), resultCount);
        }

        return startProcessChanges;
    }

    // This part has to find the arrival station from the step
    // Therefore we compare stable ident and schedule time
    private void updateRequestStation(RouteStep step, RequestStationData stationData, Long[] resultCount) {
        // The step's arrival is compared with the request station's id and time to decide whether
        // the step ends there.
        RouteStop arrivalStationStep = step.getArrival();
        RouteStop departureStationStep = step.getDeparture();
        Long arrivalDelay = stationData.getArrivalDelay();
        Long departureDelay = stationData.getDepartureDelay();
        final String stationId = stationData.getStableIdent();
        final Long trainDepartureTime = stationData.getTime();

        // On departures use the arrivaldelay if departuredelay not provided for the station
        if (departureDelay == null) {
            departureDelay = arrivalDelay;
        }

        // A step arriving at the request station gets separate arrival and departure delays, with
        // a missing arrival delay replaced by the departure delay. A walk ending there is not
        // changed.
        if (arrivalStationStep.equals(stationId, trainDepartureTime)) {
            // may be arrivalstation==departurestation, but arrivaltime!=departuretime
            if (step.isWalk()) {
                Log.i(LOG_TAG, "update tracking: don't update arrival station of a walk " + arrivalStationStep.getStationName());
            } else {
                if(arrivalDelay == null)
                    arrivalDelay = departureDelay;
                updateRouteStop(departureStationStep, departureDelay, resultCount);
                updateRouteStop(arrivalStationStep, arrivalDelay, resultCount);
            }
        } else {
            //news station stop found
            updateRouteStop(departureStationStep, departureDelay, resultCount);
            updateRouteStop(arrivalStationStep, departureDelay, resultCount);
        }
    }

    // apply the departure delay of the change station to both stops of the step
    private void updateChangeStation(RouteStep step, BaseStationData stationData, Long[] resultCount) {
        // A null departure delay makes both calls below do nothing, because updateRouteStop
        // ignores null.
        RouteStop arrivalStationStep = step.getArrival();
        RouteStop departureStationStep = step.getDeparture();
        Long departureDelay = stationData.getDepartureDelay();

        updateRouteStop(departureStationStep, departureDelay, resultCount);
        updateRouteStop(arrivalStationStep, departureDelay, resultCount);
    }

    // set delay from Long object 
    private void updateRouteStop(RouteStop stop, Long delay, Long[] resultCount) {
        // A null delay means no data and changes nothing; only a real change is written and
        // counted. Example: stored 60 and new 60 leave the count as it is, stored 60 and new 90
        // set 90 and add one.
        if (delay != null) {
            Long delayDiff = delay - stop.getDelay();
            // check if delay has changed?
            if (delayDiff != 0) {
                Log.v(LOG_TAG, "set delay for station " + stop.getStationName() + ": " + delay + " (diff: " + delayDiff + ")");
                stop.setDelay(delay);
                resultCount[0]++;
            }
        }
    }

    // find station in ChangeStations
    private ChangeStationData findChangeStationData(String stationId, List<ChangeStationData> list) {
        // Ids are compared without regard to case and the first match wins; null means the station
        // is not in the list.
        for (ChangeStationData element : list) {
            if (element.getStableIdent().equalsIgnoreCase(stationId))
                return element;
        }
        return null;
    }

    /**
     * Works in three phases that share one ListIterator, so each phase starts where the previous
     * one stopped: find the arrival station, apply the departure delay up to the next transfer,
     * then apply transferDepartureDelay to the leg after that transfer. Element 0 of the result is
     * the number of changes, element 1 the difference for the requested station, or 0.
     */
    public synchronized Long[] updateDelay(String stationId,
                                                 Long arrivalDelay,
                                                 Long departureDelay,
                                                 Long transferDepartureDelay,
                                                 String optGetDelayStationID,
                                                 Boolean optGetDelayForDeparture) throws RouteException {
        Long[] resultCount = new Long[]{null, null}; //Array[0] is counted returns, Array[1] is the diff of this value
        Long resultDiff = null;
        int mod = 0;
        boolean ok = false;

        // With a null id the difference checks below match only a station whose id is exactly "$".
        if (optGetDelayStationID == null)
            optGetDelayStationID = "$";

        ListIterator<RouteStep> it = steps.listIterator();

        // Phase one: the first step whose arrival id matches, compared without regard to case,
        // gets the arrival delay. An arrival that ends a walk is not changed; its delay becomes
        // the departure delay instead, if none was given.
        if (arrivalDelay != null) {
            RouteStep step = null;
            while (it.hasNext()) {
                step = it.next(); //get each element of the list
                RouteStop stop = step.getArrival();

                if (stop != null && stop.getStationId().equalsIgnoreCase(stationId)) {
                    // arrival station found
                    // on connecting station: departurestation is identical (so do nothing here)
                    // isWalk: arrival station of a walk is identical to next (departure) station
                    if (step.isWalk()) {
                        Log.i(LOG_TAG, "update tracking: don't update arrival station of a walk " + stop.getStationName());
                        ok = true;
                        if (departureDelay == null)
                            departureDelay = arrivalDelay; // Handle this delay within the departure timing
                        break; // Don't change delay of a walk here
                    }

                    Log.v(LOG_TAG, "update tracking for arrival station " + stop.getStationName() + ", time = " + stop.getScheduleTime());
                    // The difference check uses case-sensitive equals, while the station search
                    // above ignores case.
                    if (stop.getStationId().equals(optGetDelayStationID) && optGetDelayForDeparture == false) {
                        resultDiff = (arrivalDelay - stop.getDelay());
                        Log.v(LOG_TAG, "return delay diff for station " + stop.getStationName() + ": " + resultDiff);
                    }
                    Long delayDiff = arrivalDelay - stop.getDelay();
                    // check if delay has changed?
                    if (delayDiff != 0) {
                        stop.setDelay(arrivalDelay);
                        mod++;
                    }
                    ok = true;
                    break;
                }
            }
            // When no arrival matches, the iterator is reset so the departure phase searches the
            // route from its first step.
            if (!ok) {
                Log.w(LOG_TAG, "arrival station not found: " + stationId);
                // rewind list
                it = steps.listIterator();
            }
            // step is the last step phase one looked at. If it was not a transfer and no departure
            // delay was given, the arrival delay carries on and ok stays true, so phase two
            // updates the following steps at once. Otherwise ok is cleared and phase two must find
            // the departure station by id itself.
            if (departureDelay == null && step.getTransfer() == false) {
                Log.v(LOG_TAG, "use arrival delay as departure delay");
                departureDelay = arrivalDelay;
            } else {
                ok = false;
            }
        }

        // Phase two: walk steps are skipped. From the first non-walk step whose departure id
        // matches, or at once if ok is already true, each non-walk step gets departureDelay on
        // both stops until a transfer step is reached.
        if (departureDelay != null) {
            while (it.hasNext()) {
                RouteStep step = it.next(); //get each element of the list
                if(step.isWalk())
                {
                    //No delay for walks necessary
                }else
                {
                    RouteStop arrival = step.getArrival(); //get each element of the list
                    RouteStop departure = step.getDeparture();
                    if (!ok && departure != null)
                        ok = departure.getStationId().equalsIgnoreCase(stationId);
                    if (ok) {
                        // departure station found
                        if (departure != null) {
                            Log.v(LOG_TAG, "update tracking for departure station " + departure.getStationName() + ", time = " + departure.getScheduleTime());
                            if (departure.getStationId().equals(optGetDelayStationID) && optGetDelayForDeparture == true) {
                                resultDiff = (departureDelay - departure.getDelay());
                                Log.v(LOG_TAG, "return delay diff for station " + departure.getStationName() + ": " + resultDiff);
                            }
                            Long delayDiff = departureDelay - departure.getDelay();
                            // check if delay has changed?
                            if (delayDiff != 0) {
                                departure.setDelay(departureDelay);
                                mod++;
                            }
                        }
                        if (arrival != null) {
                            Log.v(LOG_TAG, "update tracking for arrival station " + arrival.getStationName() + ", time = " + arrival.getScheduleTime());
                            if (arrival.getStationId().equals(optGetDelayStationID) && optGetDelayForDeparture == false) {
                                resultDiff = (departureDelay - arrival.getDelay());
                                Log.v(LOG_TAG, "return delay diff for station " + arrival.getStationName() + ": " + resultDiff);
                            }
                            Long delayDiff = departureDelay - arrival.getDelay();
                            // check if delay has changed?
                            if (delayDiff != 0) {
                                arrival.setDelay(departureDelay);
                                mod++;
                            }
                        }
                        // step.transfer: stops update tracking at next transfer
                        if (step.getTransfer()) {
                            Log.v(LOG_TAG, "stop update tracking because of transfer ");
                            // walk follows transfer?
                            if (it.hasNext()) {
                                // nextIndex and steps.get look at the next step without moving the
                                // iterator, so phase three still starts at that walk step and
                                // skips it there.
                                int next = it.nextIndex();
                                final RouteStep nextStep = steps.get(next);
                                if (nextStep.isWalk()) {
                                    //update walk also
                                    Log.v(LOG_TAG, "update walk step after transfer");
                                    RouteStop wDeparture = nextStep.getDeparture();
                                    RouteStop wArrival = nextStep.getArrival();
                                    if (wDeparture != null) {
                                        // Walk stops after a transfer are set and counted even
                                        // when their stored delay already equals departureDelay.
                                        wDeparture.setDelay(departureDelay);
                                        mod++;
                                    }
                                    if (wArrival != null) {
                                        wArrival.setDelay(departureDelay);
                                        mod++;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            if (!ok) {
                Log.w(LOG_TAG, "departure station not found: " + stationId);
            }
        }

        // Phase three setup: when only a transfer delay is given, the iterator moves to the
        // transfer step of the leg that departs from stationId, and stops right after it.
        if (arrivalDelay == null &&
                departureDelay == null &&
                transferDepartureDelay != null) {
            while (it.hasNext()) {
                RouteStep step = it.next(); //get each element of the list
                if(step.isWalk()==false){
                    RouteStop departure = step.getDeparture();
                    if (!ok && departure != null)
                        ok = departure.getStationId().equalsIgnoreCase(stationId);
                    if (ok) {
                        // transfer of specified station found?
                        if (!step.isWalk() && step.getTransfer()) {
                            break;
                        }
                    }
                }
                
            }
        }
        // Phase three: the step after the transfer is taken, with one walk step skipped, and from
        // there each step gets transferDepartureDelay until the next transfer step or the end of
        // the route.
        if (ok == true && transferDepartureDelay != null) {
            RouteStep step = it.next(); //get each element of the list
            if (step.isWalk()) //skip the walk step until we are on the station again
                step = it.next();
            Log.v(LOG_TAG, " prev transfer delay: " + step.getDeparture().getDelay() + ", new transfer delay: " + transferDepartureDelay + ", difference: " + (transferDepartureDelay - step.getDeparture().getDelay()));
            while (true) {
                RouteStop departure = step.getDeparture();
                RouteStop arrival = step.getArrival();
                if (departure != null) {
                    Log.v(LOG_TAG, "update tracking after transfer for departure station " + departure.getStationName() + ", time = " + departure.getScheduleTime());
                    if (departure.getStationId().equals(optGetDelayStationID) && optGetDelayForDeparture == true) {
                        resultDiff = (transferDepartureDelay - departure.getDelay());
                        Log.v(LOG_TAG, "return delay diff for station " + departure.getStationName() + ": " + resultDiff);
                    }
                    Long delayDiff = transferDepartureDelay - departure.getDelay();
                    // check if delay has changed?
                    if (delayDiff != 0) {
                        departure.setDelay(transferDepartureDelay);
                        mod++;
                    }
                }
                if (arrival != null) {
                    Log.v(LOG_TAG, "update tracking after transfer for arrival station " + arrival.getStationName() + ", time = " + arrival.getScheduleTime());
                    if (arrival.getStationId().equals(optGetDelayStationID) && optGetDelayForDeparture == false) {
                        resultDiff = (transferDepartureDelay - arrival.getDelay());
                        Log.v(LOG_TAG, "return delay diff for station " + arrival.getStationName() + ": " + resultDiff);
                    }
                    Long delayDiff = transferDepartureDelay - arrival.getDelay();
                    // check if delay has changed?
                    if (delayDiff != 0) {
                        arrival.setDelay(transferDepartureDelay);
                        mod++;
                    }
                }
                // step.transfer: stops update tracking at next transfer
                if (step.getTransfer()) {
                    Log.v(LOG_TAG, "stop update tracking after transfer because of next transfer ");
                    break;
                } else if (it.hasNext()) {
                    // Steps of the leg are updated until the next transfer step. If no later step
                    // is a transfer, updating ends with the route's last step.
                    step = it.next(); //get each element of the list
                } else {
                    break;
                }
            }
        }

        // The change count and the difference are always filled in, so callers never see null
        // elements from this method.
        resultCount[0] = (long) mod;
        // return result
        if(resultDiff == null)
            resultCount[1] = 0L;
        else
            resultCount[1] = (long) resultDiff;
        Log.v(LOG_TAG, "result from updateDelay: " + resultCount[0] + "," + resultCount[1]);
        return resultCount;
    }
    
    /**
     * Uses the same three phases as the id-based updateDelay, but every delay is written without
     * comparison and the result holds up to three delay differences instead of a change count.
     * resultIndex moves on at each transfer boundary, so a non-transfer arrival step fills slot 0
     * with the arrival/departure difference and slot 1 with the after-transfer difference, leaving
     * slot 2 at 0.
     */
    public synchronized long[] oldUpdateDelay(String stationId,
                                                    Long arrivalDelay,
                                                    Long departureDelay,
                                                    Long transferDepartureDelay) throws RouteException {
        long[] resultCount = new long[]{0, 0, 0};
        int resultIndex = 0;
        Long resultDiff = null;
        boolean ok = false;
        ListIterator<RouteStep> it = steps.listIterator();

        if (arrivalDelay != null) {
            RouteStep step = null;
            while (it.hasNext()) {
                step = it.next(); //get each element of the list
                RouteStop stop = step.getArrival();
                if (stop != null && stop.getStationId().equalsIgnoreCase(stationId)) {
                    // arrival station found
                    // on connecting station: departurestation is identical (so do nothing here)
                    // isWalk: arrival station of a walk is identical to next (departure) station
                    if (step.isWalk()) {
                        Log.i(LOG_TAG, "update tracking: don't update arrival station of a walk " + stop.getStationName());
                        ok = true;
                        if (departureDelay == null) {
                            // Handle this delay within the departure timing
                            departureDelay = arrivalDelay;
                            // For an arrival that ends a walk, the difference is kept only when it
                            // also becomes the departure delay.
                            resultDiff = (arrivalDelay - stop.getDelay());
                        }
                    } else {
                        Log.v(LOG_TAG, "update tracking for arrival station " + stop.getStationName() + ", time = " + stop.getScheduleTime());
                        resultDiff = (arrivalDelay - stop.getDelay());
                        Log.v(LOG_TAG, " prev delay: " + stop.getDelay() + ", new delay: " + arrivalDelay + ", difference: " + resultDiff);
                        stop.setDelay(arrivalDelay);
                        ok = true;
                    }
                    break;
                }
            }
            if (!ok) {
                Log.w(LOG_TAG, "arrival station not found: " + stationId);
                // rewind list
                it = steps.listIterator();
            }
            if (departureDelay == null &&
                    step.getTransfer() == false) {
                Log.v(LOG_TAG, "use arrival delay as departure delay");
                departureDelay = arrivalDelay;
            } else {
                ok = false;
            }
            // When the arrival step is a transfer, its difference is stored in its own slot before
            // the departure phase begins, so later slots move up by one.
            if (step.getTransfer()) {
                resultCount[resultIndex] = (resultDiff == null) ? 0 : resultDiff;
                resultIndex++;
                resultDiff = null;
            }
        }

        if (departureDelay != null) {
            while (it.hasNext()) {
                RouteStep step = it.next(); //get each element of the list
                if(step.isWalk())
                {
                    //No delay for walks necessary
                }else
                {
                    RouteStop departure = step.getDeparture();
                    RouteStop arrival = step.getArrival();
                    if (!ok && departure != null) {
                        ok = departure.getStationId().equalsIgnoreCase(stationId);
                        // The departure difference is recorded only when no arrival difference was
                        // carried over, so each slot holds the first difference of its segment.
                        if (ok && resultDiff == null) {
                            resultDiff = (departureDelay - departure.getDelay());
                            Log.v(LOG_TAG, " prev delay: " + departure.getDelay() + ", new delay: " + departureDelay + ", difference: " + resultDiff);
                        }
                    }
                    if (ok) {
                        // departure station found
                        if (departure != null) {
                            Log.v(LOG_TAG, "update tracking for departure station " + departure.getStationName() + ", time = " + departure.getScheduleTime());
                            departure.setDelay(departureDelay);
                        }
                        if (arrival != null) {
                            Log.v(LOG_TAG, "update tracking for arrival station " + arrival.getStationName() + ", time = " + arrival.getScheduleTime());
                            arrival.setDelay(departureDelay);
                        }
                        // step.transfer: stops update tracking at next transfer
                        if (step.getTransfer()) {
                            Log.v(LOG_TAG, "stop update tracking because of transfer ");
                            // walk follows transfer?
                            if (it.hasNext()) {
                                int next = it.nextIndex();
                                final RouteStep nextStep = steps.get(next);
                                if (nextStep.isWalk()) {
                                        //update walk also
                                    Log.v(LOG_TAG, "update walk step after transfer");
                                    RouteStop wDeparture = nextStep.getDeparture();
                                    RouteStop wArrival = nextStep.getArrival();
                                    if (wDeparture != null) {
                                        wDeparture.setDelay(departureDelay);
                                    }
                                    if (wArrival != null) {
                                        wArrival.setDelay(departureDelay);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            if (!ok) {
                Log.w(LOG_TAG, "departure station not found: " + stationId);
            }
        }
        // Closes the arrival/departure segment; its slot is 0 when no station matched.
        resultCount[resultIndex] = (resultDiff == null) ? 0 : resultDiff;
        resultIndex++;
        resultDiff = null;
        if (arrivalDelay == null &&
                departureDelay == null &&
                transferDepartureDelay != null) {
            while (it.hasNext()) {
                RouteStep step = it.next(); //get each element of the list
                if(step.isWalk()==false){
                    RouteStop departure = step.getDeparture();
                    if (!ok && departure != null)
                        ok = departure.getStationId().equalsIgnoreCase(stationId);
                    if (ok) {
                        // transfer of specified station found?
                        if (!step.isWalk() && step.getTransfer()) {
                            break;
                        }
                    }
                }
                
            }
        }
        if (ok == true &&
                transferDepartureDelay != null) {
            RouteStep step = it.next(); //get each element of the list
            if (step.isWalk())  //skip the walk step until we are on the station again
                step = it.next();
            // The after-transfer difference is measured at the first departure of the next leg,
            // before that stop is changed.
            resultDiff = (transferDepartureDelay - step.getDeparture().getDelay());
            Log.v(LOG_TAG, " prev transfer delay: " + step.getDeparture().getDelay() + ", new transfer delay: " + transferDepartureDelay + ", difference: " + resultDiff);
            while (true) {
                RouteStop departure = step.getDeparture();
                RouteStop arrival = step.getArrival();
                if (departure != null) {
                    Log.v(LOG_TAG, "update tracking after transfer for departure station " + departure.getStationName() + ", time = " + departure.getScheduleTime());
                    departure.setDelay(transferDepartureDelay);
                }
                if (arrival != null) {
                    Log.v(LOG_TAG, "update tracking after transfer for arrival station " + arrival.getStationName() + ", time = " + arrival.getScheduleTime());
                    arrival.setDelay(transferDepartureDelay);
                }
                // step.transfer: stops update tracking at next transfer
                if (step.getTransfer()) {
                    Log.v(LOG_TAG, "stop update tracking after transfer because of next transfer ");
                    break;
                } else if (it.hasNext()) {
                    step = it.next(); //get each element of the list
                } else {
                    break;
                }
            }
        }
        // resultIndex is at most 2 here, so the write stays inside the three-element array.
        resultCount[resultIndex] = (resultDiff == null) ? 0 : resultDiff;
        Log.v(LOG_TAG, "result from updateDelay: " + resultCount[0] + "," + resultCount[1] + "," + resultCount[2]);
        return resultCount;
    }

    /**
     * Processes steps in order while carrying the previous and next step, so each step can borrow
     * coordinates from its neighbours' polylines and stops. An empty route makes steps.getFirst
     * throw NoSuchElementException.
     */
    private void checkCoordinatesAndPolylines() {
        int numSteps = steps.size();
        RouteStep prevStep = null;
        RouteStep step = steps.getFirst();

        for (int i = 0; i < numSteps; i++) {
            // Label mapping runs before the coordinates, so line, color and icon are set for every
            // step even if it has no coordinates.
            SmartCityHack(step);
            //get the following step
            RouteStep nextStep = (i + 1 < numSteps ? steps.get(i + 1) : null);
            RouteStop departure = step.getDeparture();
            RouteStop arrival = step.getArrival();

            // determine departure coordinates
            if (departure != null) {
                // Coordinates already on the stop are overwritten only when a point is found;
                // without one they stay as parsed.
                GeoPoint pnt = determineDeparturePoint(prevStep, step);
                if (pnt != null) {
                    departure.setCoordinates(pnt);
                }
            }

            // determine arrival coordinates
            if (arrival != null) {
                // The next step has not been processed yet, so any fallback to its departure
                // coordinates uses the values as parsed.
                GeoPoint pnt = determineArrivalPoint(step, nextStep);
                if (pnt != null) {
                    arrival.setCoordinates(pnt);
                }
            }

            // create a simple polyline from departure to arrival if necessary and possible
            LinkedList<RouteStepPoint> polyline = step.getPoints();
            // A single point cannot form a line, so it is removed and the step is rebuilt below as
            // a two-point default polyline when both ends are known.
            if (polyline.size() == 1) {
                //Eliminate a single point in a polyline
                polyline.remove(0);
            }
            if (polyline.size() == 0) {
                // The departure and arrival set just above on this step are seen here, and the
                // previous step may carry a default polyline built in the last iteration, so
                // generated polylines join end to end.
                GeoPoint start = determinePolylineStartPoint(prevStep, step);
                GeoPoint end = determinePolylineEndPoint(step, nextStep);
                if ((start != null) && (end != null)) {
                    step.setDefaultPolyline(start, end);
                }
            }

            // Change prevStep
            prevStep = step;
            step = nextStep;
        }
    }

    /**
     * Only these eight labels, compared without regard to case, change the step; any other label
     * leaves line, icon and color as they are. The first five also set the bus icon and the last
     * three leave the icon unchanged.
     */
    private void SmartCityHack(RouteStep step) {
        //Set line, color and icon of known lines from the label
        String l = step.getLabel();
        if (l.equalsIgnoreCase("Red Line")) {
            step.setLine("RL");
            step.setIcon("icon_bus.png");
            step.setColor("FF0000"); //RED
        } else if (l.equalsIgnoreCase("Blue Line")) {
            step.setLine("BL");
            step.setIcon("icon_bus.png");
            step.setColor("0000FF"); //BLUE
        } else if (l.equalsIgnoreCase("Yellow Line")) {
            step.setLine("YL");
            step.setIcon("icon_bus.png");
            step.setColor("FFFF00"); //YELLOW
        } else if (l.equalsIgnoreCase("Pink Line")) {
            step.setLine("PL");
            step.setIcon("icon_bus.png");
            step.setColor("FF95CF"); //PINK
        } else if (l.equalsIgnoreCase("Gray Line")) {
            step.setLine("GL");
            step.setIcon("icon_bus.png");
            step.setColor("C0C0C0"); //GRAY
        } else if (l.equalsIgnoreCase("Descent Ride Line")) {
            step.setLine("DRL");
            step.setColor("36976E"); //GREEN
        } else if (l.equalsIgnoreCase("World Trip Line")) {
            step.setLine("WTL");
            step.setColor("FF9600"); //ORANGE
        } else if (l.equalsIgnoreCase("City Express Line")) {
            step.setLine("CEL");
            step.setColor("000080"); //DARKBLUE
        }
    }

    /**
     * Priority: this step's first polyline point, then the last polyline point of the previous
     * step, then the previous step's arrival coordinates. The first step without a polyline has no
     * previous step, so it yields null and keeps its parsed coordinates.
     */
    private GeoPoint determineDeparturePoint(RouteStep prevStep, RouteStep currentStep) {
        String departureName = currentStep.getDeparture().getStationName();
        GeoPoint pnt = null;

        if (currentStep.hasPolyline()) {
            // use first point of polyline
            pnt = currentStep.getFirstPoint();

        } else if (prevStep != null) {
            if (prevStep.hasPolyline()) {
                // use last point of polyline
                pnt = prevStep.getLastPoint();

            } else {
                // use arrival coordinates of previous routeStep
                RouteStop s = prevStep.getArrival();
                if (s != null) {
                    pnt = s.getCoordinates();
                }
            }
        }

        if (pnt == null) {
            Log.w(LOG_TAG, "failed to retrieve departure coordinates for station " + departureName);
        }
        return pnt;
    }

    /**
     * Mirrors determineDeparturePoint: this step's last polyline point, then the next step's first
     * polyline point, then the next step's departure coordinates.
     */
    private GeoPoint determineArrivalPoint(RouteStep currentStep, RouteStep nextStep) {
        String arrivalName = currentStep.getArrival().getStationName();
        GeoPoint pnt = null;

        if (currentStep.hasPolyline()) {
            // use last point of polyline
            pnt = currentStep.getLastPoint();

        } else if (nextStep != null) {
            if (nextStep.hasPolyline()) {
                // use first point of polyline
                pnt = nextStep.getFirstPoint();

            } else {
                // use departure stop of next routeStep
                RouteStop s = nextStep.getDeparture();
                if (s != null) {
                    pnt = s.getCoordinates();
                }
            }
        }

        if (pnt == null) {
            Log.w(LOG_TAG, "failed to retrieve arrival coordinates for station " + arrivalName);
        }
        return pnt;
    }

    /**
     * Called only for a step without points, so its own polyline is not consulted: the previous
     * step's last polyline point comes first, then this step's departure coordinates.
     */
    private GeoPoint determinePolylineStartPoint(RouteStep prevStep, RouteStep currentStep) {
        RouteStop stop = currentStep.getDeparture();
        GeoPoint pnt = null;

        if ((prevStep != null) && prevStep.hasPolyline()) {
            // get last point of previous polyline
            pnt = prevStep.getLastPoint();

        } else if (stop != null) {
            // use departure coordinates
            pnt = stop.getCoordinates();
        }
        return pnt;
    }

    /**
     * Counterpart of determinePolylineStartPoint: the next step's first polyline point, then this
     * step's arrival coordinates.
     */
    private GeoPoint determinePolylineEndPoint(RouteStep currentStep, RouteStep nextStep) {
        RouteStop stop = currentStep.getArrival();
        GeoPoint pnt = null;

        if ((nextStep != null) && nextStep.hasPolyline()) {
            // get first point of next polyline
            pnt = nextStep.getFirstPoint();

        } else if (stop != null) {
            // use arrival coordinates
            pnt = stop.getCoordinates();
        }
        return pnt;
    }

    /**
     * Search for missing coordinates (departure stops and short-distance arrival stops which only have an id)
     * Dummy polylines will be generated by interpolating coordinates between available coordinates
     */
    private void checkMissingCoordinates() throws RouteException {
        // The iterator is passed to interpolateCoordinates, which moves it forward, so after an
        // interpolation this loop continues from the last interpolated step.
        RouteIterator it = new RouteIterator(this);

        // skip special walk segment at route start
        RouteStep step = it.getStep();
        // Only a leading walk without a departure stop is skipped, and only when another step
        // follows it.
        if (step.isWalk() && (step.getDeparture() == null) && it.hasNextStep()) {
            it.nextStep();
            step = it.getStep();
        }

        RouteStop stop = step.getDeparture();
        // Interpolation needs a known start, so a missing first departure or its coordinates ends
        // validation with an exception.
        if (stop == null) {
            throw new RouteException("missing departure stop");
        }

        if (stop.getCoordinates() == null) {
            throw new RouteException("unknown origin coordinates");
        }

        while (true) {
            step = it.getStep();
            // A step without an arrival ends the check quietly, leaving any later steps unchanged.
            if (step.getArrival() == null) {
                Log.i(LOG_TAG, "No arrival station for departure " + step.getDeparture().getStationName() + "- stop checking missing coordinates");
                return;
            }
            GeoPoint p = step.getArrival().getCoordinates();
            if (p == null) {
                int numPoints = 0;
                // A copy of the iterator scans ahead, so the main iterator stays on the first step
                // with a missing arrival. numPoints counts the missing arrivals: for A→B, B→C, C→D
                // with only D known, it ends at 2.
                RouteIterator it2 = new RouteIterator(it);
                // search for any further following coordinates
                while (p == null) {
                    if (it2.hasNextStep()) {
                        it2.nextStep();
                        p = it2.getStep().getArrival().getCoordinates();
                        numPoints++;
                    } else {
                        // no further coordinates available!
                        throw new RouteException("unknown destination coordinates");
                    }
                }
                GeoPoint dest = p;
                // The segment runs from this step's departure to the first later arrival with
                // coordinates; intermediate arrivals are spaced evenly between them.
                GeoPoint departure = step.getDeparture().getCoordinates();

                // interpolate coordinates between departure and destination
                interpolateCoordinates(it, departure, dest, numPoints);
            }

            if (it.hasNextStep()) {
                it.nextStep();
            } else {
                break;
            }

        }
    }

    // interpolate coordinates linear between departure and destination.
    private void interpolateCoordinates(RouteIterator it, GeoPoint departure, GeoPoint dest, int numPoints) {
        // Works in integer microdegrees and splits the span into numPoints + 1 parts, so integer
        // division truncates. Example: a latitude span of 10 with numPoints 2 gives an increment
        // of 3, points at 3 and 6, and a last segment from 6 to 10 that ends exactly at dest.
        final int latInc = (dest.getLatitudeE6() - departure.getLatitudeE6()) / (numPoints + 1);
        final int lonInc = (dest.getLongitudeE6() - departure.getLongitudeE6()) / (numPoints + 1);
        GeoPoint p = new GeoPoint(departure);
        GeoPoint p2 = null;
        RouteStep step = null;

        for (int i = 0; i < numPoints; i++) {
            // Each new point is one increment further than the previous one and is used as this
            // step's arrival and as the next step's departure, so consecutive steps meet.
            p2 = new GeoPoint(p.getLatitudeE6() + latInc, p.getLongitudeE6() + lonInc);
            step = it.getStep();
            step.getArrival().setCoordinates(p2);
            // The dummy flag marks coordinates that were interpolated rather than supplied.
            step.getArrival().setDummyCoordinates(true);
            step.setDefaultPolyline(p, p2);
            it.nextStep();
            step = it.getStep();
            step.getDeparture().setCoordinates(p2);
            step.getDeparture().setDummyCoordinates(true);
            p = p2;
        }
        // Callers always pass numPoints of at least 1, so step is set here; it is the step whose
        // arrival was already known, and its polyline runs from the last interpolated point to
        // dest.
        step.setDefaultPolyline(p2, dest);
    }
    //Set isTransfer, incase route layout is Hack
    private void checkFeeder() {
        //Only the first two steps of the route are checked
        RouteIterator it = new RouteIterator(this);
        //Initialize two steps first and second
        RouteStep firstStep = it.getStep();
        // Only the first two steps of the route are examined.
        RouteStep secondStep = it.getFollowingStep();
        // A first step without a color gets the NotSpecified color, and when the second step is a
        // journey it takes that step's color instead.
        if(firstStep.getColor() == null){
            firstStep.setColor(MeansOfTransportation.NotSpecified.getColor());
            if(secondStep.isJourney()){
                firstStep.setColor(secondStep.getColor());
            }
        }
        //if the first step is a feeder
        if(firstStep.isFeeder()){
            // is this feeder a default Feeder?
            if(firstStep.getMeansOfTransportation() == MeansOfTransportation.NotSpecified){
                // A feeder with NotSpecified transport is always a transfer.
                firstStep.setTransfer(true);
            }else{
                //set transfer to false if this is followed by a JOURNEY step with the same label and direction
                //TODO remember to make label and direction equal ignore case
                boolean isTransfer = true;
                // Only label and direction are compared here, both case-sensitive; the kind of the
                // second step is not checked. Equal values mean the passenger stays on, so the
                // first step is not a transfer.
                if(firstStep.getLabel().equals(secondStep.getLabel())
                        && firstStep.getDirection().equals(secondStep.getDirection())){
                    //eventhough step1 and step2 are feeders they are on the same label, so they are not transfer
                    isTransfer = false;
                }
                firstStep.setTransfer(isTransfer);
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public LinkedList<RouteStep> getSteps(){
        return steps;
    }
    /**
     * Returns null for a route without steps.
     */
    public RouteStepPoint getFirstPoint() {
        RouteStep step = getFirstStep();
        return (step == null) ? null : step.getFirstPoint();
    }

    public RouteStep getFirstStep() {
        return steps.isEmpty() ? null : steps.getFirst();
    }

    public RouteStepPoint getLastPoint() {
        RouteStep step = getLastStep();
        return (step == null) ? null : step.getLastPoint();
    }

    public RouteStep getLastStep() {
        return steps.isEmpty() ? null : steps.getLast();
    }

    /**
     * Return number of coordinate pairs in all RouteSteps
     */
    public int getNumPoints() {
        // Counts polyline points, including the default polylines that validate adds.
        int total = 0;
        for (RouteStep step : steps)
            total += step.getPoints().size();

        return total;
    }

    // return the bounding box which includes all coordinates of this route
    public BoundingBox getBoundingBox() throws Exception {
        // Folds the boxes of all steps with union; returns null for a route without steps.
        BoundingBox result = null;

        for (RouteStep step : steps) {
            if (result == null) {
                result = step.getBoundingBox();
            } else {
                result = result.union(step.getBoundingBox());
            }
        }

        return result;
    }

    public RouteStepPoint findNearestPoint(double lat, double lon) {
        return findNearestPoint(lat, lon, null);
    }


    /**
     * With a hint, the search resumes at the hint's step and starts from that point, so it only
     * moves forward along the route. If the best point in a step is its last point, the position
     * may lie further on, so the following steps are searched from their start until one yields an
     * inner point or the list ends.
     */
    public RouteStepPoint findNearestPoint(double lat, double lon, RouteStepPoint optLastPoint) {
        RouteStepPoint point = (optLastPoint != null) ? optLastPoint : getFirstPoint();
        RouteStep step = point.getStep();

        // search current step
        point = step.findNearestPoint(lat, lon, point);

        if (point == step.getLastPoint()) {
            // search ends at end of step: search remaining steps in list
            int index = steps.indexOf(step);
            // The iterator starts before the current step, so the first li.next() returns that
            // same step, which is then searched from its start with a null hint.
            ListIterator<RouteStep> li = steps.listIterator(index);
            while ((point == step.getLastPoint()) && li.hasNext()) {
                step = li.next();
                point = step.findNearestPoint(lat, lon, null);
            }
        }

        return point;
    }

    /**
     * Immutable result of findNearestLine: the segment's two points and its distance. Both points
     * are null when no segment was examined.
     */
    public static class SearchLineResult {
        public final RouteStepPoint startPoint;
        public final RouteStepPoint endPoint;
        public final double distance;

        protected SearchLineResult(RouteStepPoint a, RouteStepPoint b, double dist) {
            startPoint = a;
            endPoint = b;
            distance = dist;
        }
    }

    /**
     * Treats consecutive polyline points as segments, across step boundaries, and keeps the
     * closest one. The search stops at the first segment that does not improve the best distance
     * once the best is within maxDistance, so the result is the first close minimum rather than
     * necessarily the closest segment of the whole route. A maxDistance of 0 means no limit.
     */
    public SearchLineResult findNearestLine(double lat, double lon, double maxDistance)
            throws RouteException {
        // The starting distance is far above any real distance, so the first segment measured
        // always replaces it.
        double distance = 1.0e99;
        RouteStepPoint startPoint = null;
        RouteStepPoint endPoint = null;
        // startpoint, lowercase, is the moving start of the current segment, while startPoint and
        // endPoint hold the best segment found so far.
        RouteStepPoint startpoint = getFirstPoint();
        if(maxDistance == 0)
            maxDistance = 1.0e99;
        double d;
        boolean break_loop=false;
        for (RouteStep step : steps) {
            if(break_loop)
                break;
            LinkedList<RouteStepPoint> polyline = step.getPoints();
            for(RouteStepPoint currPoint : polyline) {
                // Points equal in microdegrees to the segment start would give a segment of zero
                // length, so they are only carried forward as the new start.
                if (currPoint.getLatitudeE6() != startpoint.getLatitudeE6() || 
                    currPoint.getLongitudeE6() != startpoint.getLongitudeE6()) {
                    if(step.hasPolyline()) {
                        double d2 = Route.getDistance(lat, lon, startpoint, currPoint);
                        d = d2;
                        // The cheaper line distance is computed first, and the section distance
                        // only when the line distance is below the best so far; otherwise d keeps
                        // the line distance and cannot win.
                        if(d2 < distance)
                            d = Route.getSectionDistance(lat, lon, startpoint, currPoint);
                        if (d < distance) {
                            startPoint = startpoint;
                            endPoint = currPoint;
                            distance = d;
                        }else{
                            // Early exit: a segment that is no closer, after the best is already
                            // within range, ends both loops through break_loop.
                            if(distance<=maxDistance){
                                break_loop = true;
                                break;
                            }
                        }
                    } else {
                        Log.e(LOG_TAG, "findNearestLine: polyline is not available. Skip point.");
                        // The continue skips the update of startpoint below, so the next segment
                        // still starts at the last point taken.
                        continue;
                    }
                }
                startpoint = currPoint;
            }
        }
        return new SearchLineResult(startPoint, endPoint, distance);
    }

    /**
     * Uses the first step's departure, or else the first departure found in later steps, for
     * example after a leading walk without one; throws when there are no steps or no departure at
     * all.
     */
    public RouteStop getDepartureStop() throws RouteException {
        RouteStep step = getFirstStep();
        if (step == null) {
            throw new RouteException("Route contains no steps");
        }

        RouteStop departureStop = step.getDeparture();
        if(departureStop == null) {
            // return first stop
            RouteIterator it = new RouteIterator(this);
            while ((departureStop == null) && it.hasNextStep()) {
                it.nextStep();
                departureStop = it.getStep().getDeparture();
            }
            if(departureStop == null) {
                throw new RouteException("Route contains no departure stop");
            }
        }
        return departureStop;
    }

    /**
     * Update departure time of the route according to the given time
     */
    public void setDepartureTime(long departureTime) throws RouteException
    {
        // The offset is the new time minus the current departure time. Example: current 1000 and
        // new 1600 move every step of the route by 600.
        long oldDepartureTime = getDepartureStop().getTime();
        shiftTime(departureTime - oldDepartureTime);
    }

    /**
     * Shift all time values by the given value
     */
    private void shiftTime(long offset)
    {
        // Each step applies the same offset, so the gaps between times in the route stay
        // unchanged.
        for (RouteStep step : steps) {
            step.shiftTime(offset);
        }
    }


    /**
     * Start point as text, null until set.
     */
    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
