package de.ixrolor.baselib.navigation.types.route;

import android.location.Location;

import de.ixrolor.baselib.navigation.types.objects.RealtimeData;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Walks a Route line by line. A position is a step plus a line, the segment from startPoint to
 * endPoint. previousStep and followingStep are kept as the neighbours of currentStep, and
 * testPreviousStep only logs when previousStep has drifted out of step.
 */
public class RouteIterator {
  /**
   * Compared with the values returned by Route.getDistance and Route.getSectionDistance, so it is
   * in their unit.
   */
  static final double minSearchDistance = 250;
  static final int maxLookAhead = 5;

  private static final String LOG_TAG = "RouteIterator";

  private Route route;

  /**
   * stepIterator always sits just past currentStep, so nextIndex() is the 1-based step number: 1
   * means currentStep is the first step.
   */
  ListIterator<RouteStep> stepIterator;
  /**
   * Advanced together with stepIterator by nextStep, one element per step, so it stays one step
   * ahead of it.
   */
  ListIterator<RouteStep> followingStepIterator;
  ListIterator<RouteStep> previousStepIterator;

  RouteStep previousStep;
  RouteStep currentStep;
  RouteStep followingStep;

  /**
   * endPoint is at nextIndex()-1 and startPoint at nextIndex()-2, so 2 means the first line of the
   * step.
   */
  ListIterator<RouteStepPoint> pointIterator;

  RouteStepPoint startPoint;
  RouteStepPoint endPoint;

  public RouteIterator(Route route) {
    this.route = route;
    reset();
  }

  /**
   * Copies only the position. The copy iterates over the same Route object, and moving it leaves
   * the source untouched.
   */
  public RouteIterator(RouteIterator iterator) {
    this(iterator.getRoute());
    int stepIndex = iterator.getStepNextIndex();
    int pointIndex = iterator.getPointNextIndex();
    setPosition(stepIndex, pointIndex);
  }

  public RouteIterator(Route route, int stepIndex, int pointIndex) {
    this(route);
    setPosition(stepIndex, pointIndex);
  }

  public Route getRoute() {
    return route;
  }

  /**
   * Moves this iterator to the start of the route. It emits two entries per step, departure then
   * arrival, which is the order setRealtimeData consumes.
   */
  public List<RealtimeData> getRealtimeData() {
    List<RealtimeData> realtimeData = new ArrayList<RealtimeData>();

    reset();
    do {
      RouteStep step = getStep();

      RouteStop departure = step.getDeparture();
      RealtimeData departureData = new RealtimeData(departure.getStationId(),
          departure.getScheduleTime(), departure.getDelay());
      realtimeData.add(departureData);

      RouteStop arrival = step.getArrival();
      RealtimeData arrivalData = new RealtimeData(arrival.getStationId(),
          arrival.getScheduleTime(), arrival.getDelay());
      realtimeData.add(arrivalData);

      if (!hasNextStep())
        break;
      nextStep();
    }
    while (true);

    return realtimeData;
  }

  public void setRealtimeData(List<RealtimeData> realtimeData) {
    reset();

    // Entries are read in pairs, in step order. A list that is too short ends in
    // NoSuchElementException from next(), which is not caught here.
    ListIterator<RealtimeData> dataIterator = realtimeData.listIterator();
    try {
      do {
        RouteStep step = getStep();

        RealtimeData departureData = dataIterator.next();
        RouteStop departure = step.getDeparture();

        // A stop without a station ID takes whatever entry is at its place.
        if (departure.hasStationId() &&
            !departure.getStationId().equals(departureData.getStationId())) {
          throw new RouteException("Real time data does not match (wrong station ID)");
        }

        departure.setDelay(departureData.getDelay());

        RealtimeData arrivalData = dataIterator.next();
        RouteStop arrival = step.getArrival();

        if (arrival.hasStationId() &&
            !arrival.getStationId().equals(arrivalData.getStationId())) {
          throw new RouteException("Real time data does not match (wrong station ID)");
        }

        arrival.setDelay(arrivalData.getDelay());

        if (!hasNextStep())
          break;
        nextStep();
      }
      while (true);
    }
    catch (RouteException e) {
      // Delays already set on earlier steps remain after a mismatch.
      e.printStackTrace();
    }
  }

  public void modifyConnection(Route modifiedRoute, long minDepartureTime)
      throws RouteException {
    int nextStepIndex = getStepNextIndex();

    // Step indices of the two routes differ by one when only the current route starts with a
    // feeder.
    if (route.getFirstStep().isFeeder() && !modifiedRoute.getFirstStep().isFeeder()) {
      // the modified route might not have a feeder section, so we have to adjust the step index
      // value
      nextStepIndex -= 1;
    }
    if (nextStepIndex < 1) {
      throw new RouteException("current step is not part of modified route");
    }
    if (modifiedRoute.getSteps().size()<nextStepIndex){
      throw new RouteException("modified route is too short");
    }
    // The step at the same position in modifiedRoute. Its 1-based number is nextStepIndex.
    RouteStep modifiedRouteStep = modifiedRoute.getSteps().get(nextStepIndex - 1);

    RouteStop departureStop = currentStep.getDeparture();
    // The current step has not departed yet, so the departure stop must match, ignoring time. Once
    // it has departed, only the arrival stop is checked.
    if (departureStop!=null && departureStop.getTime() > minDepartureTime) {
      RouteStop modifiedDepartureStop = modifiedRouteStep.getDeparture();
      if (!departureStop.equalsWithoutTimeCheck(modifiedDepartureStop))
        throw new RouteException("departure stop of modified route does not match");
      // A departure in the past is only logged and does not stop the switch.
      if (modifiedDepartureStop.getTime() < minDepartureTime)
        Log.e(LOG_TAG,"departure stop '"+departureStop.getStationName()+"' of modified route is in the past: "+Log.date(modifiedDepartureStop.getTime())+" < "+Log.date(minDepartureTime));
    }
    else {
      RouteStop arrivalStop = currentStep.getArrival();
      if (!arrivalStop.equals(modifiedRouteStep.getArrival()))
        throw new RouteException("arrival stop of modified route does not match");
    }

    RouteIterator modRouteIterator = new RouteIterator(modifiedRoute);
    // searchDifference runs on modifiedRoute, so oldStep is the modifiedRoute step and newStep is
    // from the current route. Delays of the current route are copied onto matching modifiedRoute
    // steps.
    modRouteIterator.searchDifference(route, new RouteStepComparator() {
      @Override
      public boolean isEqual(RouteStep oldStep, RouteStep newStep) {
        boolean equal = false;
        if (oldStep.equals(newStep)) {
          RouteStop departure = newStep.getDeparture();
          if (departure != null)
            oldStep.getDeparture().setDelay(departure.getDelay());

          RouteStop arrival = newStep.getArrival();
          if (arrival != null)
            oldStep.getArrival().setDelay(arrival.getDelay());

          equal = true;
        }
        return equal;
      }
    });

    // route must be replaced before setPosition, which builds its iterators from route. The point
    // index is still read from the old step's pointIterator.
    route = modifiedRoute;
    int pointIndex = getPointNextIndex();
    setPosition(nextStepIndex, pointIndex);
    }

  public boolean hasNextLine() {
    return pointIterator.hasNext();
  }

  public boolean hasNextStep() {
    return stepIterator.hasNext();
  }

  public boolean hasNext() {
    return pointIterator.hasNext() || stepIterator.hasNext();
  }

  public boolean hasPreviousStep() {
    return stepIterator.nextIndex()>1;
  }

  /**
   * Tests whether the RouteIterator has a position which occurs before the current one in the
   * route.
   * @return true if there is an earlier position in the route
   */
  public boolean hasPrevious() {
    // nextIndex() > 2 means the current line is not the first line of the step.
    return pointIterator.nextIndex()>2 || hasPreviousStep();
  }

  public boolean isFirstStep() {
    return getStepNextIndex()==1;
  }

  /**
   * Move the iterator to the next position in the route.
   * @return true if the step in the route has changed
   */
  public boolean next() {
    boolean stepChanged;

    if (pointIterator.hasNext()) {
      nextLine();
      stepChanged = false;
    }
    else {
      nextStep();
      stepChanged = true;
    }

    return stepChanged;
  }

  /**
   * Move the iterator back to the previous position in the route.
   * @return true if the step in the route has changed
   */
  public boolean previous() {
    boolean stepChanged = false;

    int pointIndex = pointIterator.nextIndex();
    if (pointIndex>2) {
      // Example: nextIndex 5 (points 3 to 4) becomes points 2 to 3, with nextIndex 4.
      pointIterator = currentStep.getPoints().listIterator(pointIndex - 3);
      startPoint = pointIterator.next();
      endPoint = pointIterator.next();
    }
    else {
      int stepIndex = stepIterator.nextIndex();
      if (stepIndex<=1)
        throw new NoSuchElementException();

      // stepIndex is 1-based, so stepIndex-2 is the 0-based index of the step before the current
      // one.
      stepIterator = route.getSteps().listIterator(stepIndex - 2);
      currentStep = stepIterator.next();

      if (stepIndex>2) {
        previousStepIterator = route.getSteps().listIterator(stepIndex -3);
        previousStep = previousStepIterator.hasNext() ? previousStepIterator.next() : null;
      }
      else {
        previousStepIterator = null;
        previousStep = null;
      }

      followingStepIterator = route.getSteps().listIterator(stepIterator.nextIndex());
      followingStep = followingStepIterator.hasNext() ? followingStepIterator.next() : null;

      // move pointIterator to the last line of the step
      int numPoints = currentStep.getPoints().size();
      // Assumes the step has at least two points. Otherwise listIterator or next() throws.
      pointIterator   = currentStep.getPoints().listIterator(numPoints - 2);
      startPoint = pointIterator.next();
      endPoint   = pointIterator.next();

      stepChanged = true;
    }

    testPreviousStep();

    return stepChanged;
  }

  /**
   * Move the iterator to the next line of the current step
   */
  public void nextLine() {
    if (!pointIterator.hasNext())
      throw new NoSuchElementException();

    startPoint = endPoint;
    endPoint = pointIterator.next();
  }

  /**
   * Move the iterator to the next step of the route
   */
  public void nextStep() {
    if (!stepIterator.hasNext())
      throw new NoSuchElementException();

    currentStep = stepIterator.next();
    followingStep = followingStepIterator.hasNext() ? followingStepIterator.next() : null;
    if (previousStepIterator==null)
      previousStepIterator = route.getSteps().listIterator(stepIterator.nextIndex()-2);
    previousStep = previousStepIterator.hasNext() ? previousStepIterator.next() : null;

    // reset pointIterator
    resetPointIterator();

    testPreviousStep();
  }

  /**
   * Move the iterator to the previous step of the route
   */
  public void previousStep() {
    if (!hasPreviousStep())
      throw new NoSuchElementException();

    int stepIndex = stepIterator.nextIndex();

    stepIterator = route.getSteps().listIterator(stepIndex - 2);
    currentStep = stepIterator.next();

    followingStepIterator = route.getSteps().listIterator(stepIterator.nextIndex());
    followingStep = followingStepIterator.hasNext() ? followingStepIterator.next() : null;

    if (stepIndex>2) {
      previousStepIterator = route.getSteps().listIterator(stepIndex-3);
      previousStep = previousStepIterator.hasNext() ? previousStepIterator.next() : null;
    }
    else {
      previousStepIterator = null;
      previousStep = null;
    }

    // reset pointIterator
    resetPointIterator();

    testPreviousStep();
  }

  /**
   * Set the position to the position of the route which is nearest to the current location.
   * If "fromStart" is true, the search is started at the beginning of the route; otherwise
   * only positions which occur after the current position are taken into consideration.
   *
   * @param location location of the user
   * @param fromStart start the search at the beginning of the route if true
   * @param noTransfer if this value is true, the search-function will return if a transfer is
   *     detected.
   * @param gpsTime time of the GPS signal (0 for no time inspection)
   * @return Info if the position has changed for a position following this position and if a
   * transfer is included in between.
   */
  public SetPositionResult setPosition(Location location, boolean fromStart, boolean noTransfer,
                                       long gpsTime) throws RouteException {
    SetPositionResult result = SetPositionResult.NO_CHANGE;

    if (gpsTime>0) {
      RouteStop stop = currentStep.getDeparture();
      // previousIndex()==1 means the first line of the step. This returns before the fromStart
      // reset, so fromStart has no effect here.
      if (pointIterator.previousIndex()==1 && stop != null && gpsTime < stop.getTime())
        return result; // do not step into a new step which has not yet started
    }

    // Without a location no candidate is ever recorded. The position ends where the search began,
    // and the result is NO_CHANGE.
    boolean haslocation = (location!=null);
    double latitude = haslocation ? location.getLatitude() : 0;
    double longitude = haslocation ? location.getLongitude() : 0;

    if (fromStart) {
      // go to beginning of route
      reset();
    }

    double minDistance = 0;
    int finalPointIndex = getPointNextIndex();
    int finalStepIndex = getStepNextIndex();

    int lookAhead = maxLookAhead;
    boolean minSearchDistanceReached = false;

    if (haslocation)
      minDistance = Route.getSectionDistance(latitude, longitude, startPoint, endPoint);

    boolean transfer = currentStep.getTransfer();

    // Until a line within minSearchDistance is found, the look-ahead never counts down and the
    // search may run to the end of the route.
    while (hasNext() && lookAhead>0) {
      if (!hasNextLine() && gpsTime > 0) {
        RouteStop stop = currentStep.getArrival();
        if (stop != null && gpsTime <= stop.getTime()) {
          break; // do not skip the current step, as it has not ended yet
        }
      }

      boolean stepChanged = next();

      if (stepChanged && gpsTime > 0) {
        RouteStop stop = currentStep.getDeparture();
        if (stop != null && gpsTime <= stop.getTime()) {
          break; // do not go to a step that has not started yet
        }
      }

      // True when the step just left was a transfer step.
      boolean transferchanged = false;
      if (stepChanged && transfer)
        transferchanged = true;
      if (noTransfer && transferchanged)
        break;

      transfer = currentStep.getTransfer();

      if (haslocation) {
        double distance = Route.getDistance(latitude, longitude, startPoint, endPoint);
        // getSectionDistance is only computed for lines that getDistance already places no farther
        // than the best so far.
        if (distance <= minDistance)
          distance = Route.getSectionDistance(latitude, longitude, startPoint, endPoint);

        // the look-ahead only counts down once a position within minSearchDistance was found
        if (distance <= minSearchDistance) {
          minSearchDistanceReached = true;
        }

        // Using <= on ties prefers the later position.
        if (distance <= minDistance) {
          // new position found
          minDistance = distance;

          finalStepIndex  = getStepNextIndex();
          finalPointIndex = getPointNextIndex();

          lookAhead = maxLookAhead; // reset the look-ahead

          if (transferchanged) {
            // Assigned directly because TRANSFER_CHANGED is the highest constant.
            result = SetPositionResult.TRANSFER_CHANGED;
          }
          else if (stepChanged) {
            result = result.max(SetPositionResult.STEP_CHANGED);
          }
          else {
            result = result.max(SetPositionResult.POLYLINE_CHANGED);
          }
        }
        else if (minSearchDistanceReached) {
          lookAhead--;
        }
      }
    }

    // The walk above moves the iterator past the best line, so it is moved back here.
    setPosition(finalStepIndex, finalPointIndex);

    return result;
  }

  /**
   * Move this RouteIterator to the specified position (without checks).
   *
   * @param stepIndex nextIndex of the step iterator
   * @param pointIndex nextIndex of the point iterator
   */
  private void setPosition(int stepIndex, int pointIndex) {
    // Example: stepIndex 3 and pointIndex 5 give the third step, line from point 3 to point 4.
    stepIterator = route.getSteps().listIterator(stepIndex-1);
    currentStep = stepIterator.next();

    followingStepIterator = route.getSteps().listIterator(stepIterator.nextIndex());
    followingStep = followingStepIterator.hasNext() ? followingStepIterator.next() : null;

    if (stepIndex>1) {
      previousStepIterator = route.getSteps().listIterator(stepIndex - 2);
      previousStep = previousStepIterator.hasNext() ? previousStepIterator.next() : null;
    }
    else {
      previousStepIterator = null;
      previousStep = null;
    }

    // A step with no points leaves pointIterator null, so getPointNextIndex and hasNext would then
    // throw NullPointerException.
    if (currentStep.getPoints().size()>0) {
      pointIterator = currentStep.getPoints().listIterator(pointIndex - 2);
      startPoint = pointIterator.next();
      endPoint = pointIterator.next();
    }
    else {
      pointIterator = null;
      startPoint = null;
      endPoint = null;
    }

    testPreviousStep();
  }

  public RouteStop findStation(String stationId) {
    return findStation(stationId, false);
  }

  public RouteStop findStation(String stationId, boolean searchFromStart) {
    RouteStop result = null;

    if (searchFromStart)
      reset();

    // When searchFromStart is false, the current step is skipped and the search begins at the next
    // step. Departure is tested before arrival. With no match, it returns null and leaves the
    // iterator on the last step.
    while (searchFromStart || hasNextStep()) {
      if (!searchFromStart) {
        nextStep();
      }
      searchFromStart = false;

      // search within current step
      RouteStep step = getStep();

      RouteStop departure = step.getDeparture();
      if (departure!=null && departure.hasStationId() && departure.getStationId().equals(stationId)) {
        result = departure;
        break;
      }
      
      RouteStop arrival = step.getArrival();
      if (arrival!=null && arrival.hasStationId() && arrival.getStationId().equals(stationId)) {
        result = arrival;
        break;
      }
    }

    return result;
  }

  /**
   * Move iterator to beginning of route.
   */
  private void reset() {
    stepIterator = route.getSteps().listIterator();
    currentStep = stepIterator.next();

    followingStepIterator = route.getSteps().listIterator(stepIterator.nextIndex());
    followingStep = followingStepIterator.hasNext() ? followingStepIterator.next() : null;

    previousStepIterator = null;
    previousStep = null;

    resetPointIterator();

    testPreviousStep();
  }

  /**
   * Move the point iterator to the beginning of the current step.
   */
  private void resetPointIterator() {
    pointIterator = currentStep.getPoints().listIterator();
    // A step with exactly one point makes the second next() throw NoSuchElementException.
    if (pointIterator.hasNext()) {
      startPoint = pointIterator.next();
      endPoint = pointIterator.next();
    }
    else {
      startPoint = endPoint = null;
    }
  }

  public RouteStep getStep() {
    return currentStep;
  }

  public RouteStep getPreviousStep() {
    return previousStep;
  }

  public RouteStep getFollowingStep() {
    testPreviousStep();
    return followingStep;
  }

  /**
   * Return starting point of current position.
   * @return starting point of current position
   */
  public final RouteStepPoint getStartPoint() {
    return startPoint;
  }

  /**
   * Return ending point of current position.
   * @return ending point of current position
   */
  public final RouteStepPoint getEndPoint() {
    return endPoint;
  }

  /**
   * Search all steps until the next transfer. The position of this RouteItertor will not be
   * changed.
   * @return Info about the next transfer
   */
  public final RouteTransferInfo searchNextTransfer() {
    int numSteps = 0;
    // Works on a copy, so this iterator's position is unchanged. numSteps is 0 when the current
    // step is already a transfer.
    RouteIterator it = new RouteIterator(this);

    RouteStep step = it.getStep();
    while (!step.getTransfer() && it.hasNextStep()) {
      it.nextStep();
      step = it.getStep();
      numSteps++;
    }

    // if the following line is a crossing line, then skip it to the next line
    RouteStep followingStep = it.getFollowingStep();
    if (followingStep!=null && followingStep.isCrossing()) {
      // Another copy, so that it stays on the transfer step passed to RouteTransferInfo.
      RouteIterator ri = new RouteIterator(it);
      ri.nextStep();
      followingStep = ri.getFollowingStep();
    }

    // With no following journey step, the transfer is at the last station and departureStop stays
    // null.
    boolean transferLastStation = followingStep == null || followingStep.isJourney() == false;

    RouteStop departureStop = null;
    RouteStop arrivalStop = step.getArrival();

    if (!transferLastStation) {
      departureStop = followingStep.getDeparture();
    }

    return new RouteTransferInfo(numSteps, it, arrivalStop, departureStop);
  }

  /**
   * Compare with another journey. If the journeys are not identical after a position of the
   * journey, the position of this journey will be set to the first position of the journey
   * which is different in the compared step sequences.
   * The current positions of both journeys have to be identical.
   * @param compareJourney journey which should be compared with this journey
   * @param comparator RouteStepComparator to decide which steps are equal
   * @return true if the journey is different to the compared journey
   */
  public boolean searchDifference(Route compareJourney, RouteStepComparator comparator) {
        // prepare search for a new connection
    int stepIndex = stepIterator.nextIndex();
    int pointIndex = pointIterator.nextIndex();

    //TODO: remove this workaround!
    // if feeder section does not match, then try to match from second section
    boolean hasFeeder1 = route.getFirstStep().isFeeder();
    boolean hasFeeder2 = compareJourney.getFirstStep().isFeeder();
    // Shifts the compared route's step index by one when only one of the routes starts with a
    // feeder.
    if (hasFeeder1 && !hasFeeder2)
      stepIndex--;
    else if (!hasFeeder1 && hasFeeder2)
      stepIndex++;

    // The point index of this step is applied to the compared step as well.
    RouteIterator compareRouteIterator = new RouteIterator(compareJourney, stepIndex, pointIndex);

    if (comparator==null) {
      comparator = new RouteStepComparator() {
        @Override
        public boolean isEqual(RouteStep oldStep, RouteStep newStep) {
          return oldStep.equals(newStep);
        }
      };
    }

    boolean differenceExists = true;

    do {
      // Feeder steps of this route always count as equal.
      if (currentStep.isFeeder() || comparator.isEqual(currentStep, compareRouteIterator.getStep())) {
        // try next step
        if (hasNextStep()) {
          nextStep();
          // compareJourney must have at least as many remaining steps as this route. Otherwise
          // this throws NoSuchElementException.
          compareRouteIterator.nextStep();
        }
        else {
          // Every remaining step matched, and this iterator is left on the last step.
          differenceExists = false;
          break;
        }
      }
      else {
        differenceExists = true;
        break;
      }
    }
    while (true);

    return differenceExists;
  }

  /**
   * Compare with another journey. If the journeys are not identical after a position of the
   * journey, the position of this journey will be set to the first position of the journey
   * which is different in the compared step sequences.
   * The current positions of both journeys have to be identical.
   * @param compareJourney journey which should be compared with this journey
   * @return true if the journey is different to the compared journey
   */
  public boolean searchDifference(Route compareJourney) {
    return searchDifference(compareJourney, null);
  }

  public int getStepNextIndex() {
    return stepIterator.nextIndex();
  }

  public int getPointNextIndex() {
    return pointIterator.nextIndex();
  }

  private void testPreviousStep() {
    RouteStep prevStep = null;
    // Compares by reference with the step before currentStep. It only logs and never repairs
    // previousStep.
    int index = stepIterator.nextIndex();
    if (index>1)
      prevStep = route.getSteps().get(index-2);

    if (prevStep!=previousStep) {
      Log.e(LOG_TAG,"previousStep is wrong");
    }
  }

  public enum SetPositionResult {
    NO_CHANGE,
    POLYLINE_CHANGED,
    STEP_CHANGED,
    TRANSFER_CHANGED;

    public SetPositionResult max(SetPositionResult o) {
      // Compares by declaration order, so reordering the constants changes which result wins.
      return compareTo(o)<0 ? o:this;
    }
  }
}
