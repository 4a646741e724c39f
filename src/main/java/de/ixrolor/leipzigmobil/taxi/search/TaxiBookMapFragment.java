package de.ixrolor.leipzigmobil.taxi.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.baselib.navigation.types.route.Route;
import de.ixrolor.baselib.navigation.types.route.RouteStep;
import de.ixrolor.baselib.navigation.types.route.RouteStepPoint;
import de.ixrolor.baselib.ui.fragments.OsmdroidMapFragment;
import de.ixrolor.baselib.util.osmdroid.BoundingBoxEvent;
import de.ixrolor.baselib.util.osmdroid.DelayedMapListener2;
import de.ixrolor.baselib.util.osmdroid.MapListener2;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.taxi.AvailableTaxiTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.BookingResultTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiEquipmentTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiStatusResultTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiCancelTask;
import de.ixrolor.leipzigmobil.server.taxi.TaxiMessageStatusCancelTask;
import de.ixrolor.leipzigmobil.server.taxi.TaxiMessageTask;
import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiVehicleTransfer;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;
import de.tormetra.tafdroid.ui.ViewTools;
import de.tormetra.tafdroid.ui.WaitingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import server.GetFootPathTask;

/**
 * Shows a map where the current tour taxi is highlighted. Displays
 * information of the current taxi tour.
 */
public class TaxiBookMapFragment extends OsmdroidMapFragment {

	// MapquestApi key
	private static final String MAPQUEST_KEY = "YOUR_MAPQUEST_KEY";
	// Toast Object to support message appear
	private Toast instructionToast;

	// View
	private View mRoot;

	private String list;
	private String title;

	// Start
	protected ConnectionPoint start;
	// Target
	protected ConnectionPoint target;
	// Message
	protected String text;

	// Order id on server booking
	protected String orderId;
	// ServiceOrder id on server booking
	protected String serviceOrderId;
	// Message id on server answer
	protected Integer messageId;

	// Booking result
	protected BookingResultTransfer availableBookingTransfer;
	
	// Flag to check if route is visible
	Boolean showRoute = false;

	// Route on Map
	Route mRoute;
	private BoundingBoxE6 routeBoundingBox;

	// Information of TaxiTour
	ConnectionPoint origin;
	ConnectionPoint destination;
	private String departureAddress;
	private String destinationAddress;
	private String priceText;
	private List<TaxiEquipmentTransfer> selectedEquipments;
	MapQuestParser.MapQuestRouteType routeType;
	TaxiPriceTransfer price;
	TaxiVehicleTransfer taxiPoint;

	private Date date;
	private DateTime startTime;
	private long difference;

	private CheckBox cb;
	
	private Button cancelTaxi;
	private Button sendMessage;
	
	private LocationSearchAutoCompleteTextView startTextView;

	// Task to build Route
	private GetFootPathTask updateRouteTask;
	
	// Time variables
	private Timer timer;
	private TimerTask timerTask;
	private Handler someHandler;
	
	// Taxi points on map
	private Marker oldTaxiLocation;
	
	// Server answer
	private AvailableTaxiTransfer responseTypeHistory;
	private TaxiStatusResultTransfer responseTypeBook; 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Initialize fragment
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.taxi_book_map_fragment, container,
				false);
		
		// Set "cancelTaxi" button disabled
		cancelTaxi = (Button) mRoot.findViewById(R.id.cancelTaxi);
		// Both buttons stay disabled until a status reply enables them.
		cancelTaxi.setEnabled(false);
		cancelTaxi.setClickable(false);
		
		// Set "sendMessage" button disabled
		sendMessage = (Button) mRoot.findViewById(R.id.sendMessage);
		sendMessage.setEnabled(false);
		sendMessage.setClickable(false);
		
		return mRoot;
	}

	/**
	 * Stops the auto update when the view is destroyed
	 */
	public void onDestroyView() {
		super.onDestroyView();

		if (autoUpdate != null) {
			// Drops any pending poll so it cannot touch the views after they are gone.
			someHandler.removeCallbacks(autoUpdate);
		}
	}

	@Override
	public String getTitle() {
		// default title
		if (title == null) {
			// The default title is assigned lazily and used only when no title has been set.
			title = "Taxi Buchung";
		}
		return title;
	}

	@Override
	public String getPiwikTyp() {
		return "Taxi";
	}

	/**
	 * Set Title to handover for later use
	 * 
	 * @param title
	 *            String object to set title of the screen
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Method call when Activity is already build
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		// Set before the super call so the value is already in place while the base class sets
		// itself up.
		enableFollowLocation = false;
		super.onActivityCreated(savedInstanceState);

		// Initialize onclick listener
		initializeOnClickListener();
		
		// Configure autoUpdate time
		// The handler to update taxi point in given time period
		someHandler = new Handler();
		// The first poll runs after 10 ms. After that, autoUpdate reschedules itself every 5000
		// ms.
		someHandler.postDelayed(autoUpdate, 10);

	}

	/**
	 * Method to call when screen initialize and set onClickListener
	 */
	private void initializeOnClickListener() {

		// Set send message onclick listener
		getView().findViewById(R.id.sendMessage)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setSendMessage();
					}
				});

		// Set cancel taxi onclick listener
		getView().findViewById(R.id.cancelTaxi)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setCancelTaxi();
					}
				});

	}

	/**
	 * Enable overlays when Activity is Resumed
	 */
	public void onResume() {
		super.onResume();

		// enable my location overlay
		if (mMyLocationOverlay != null) {
			mMyLocationOverlay.enableMyLocation();
		}

		// enable compass overlay
		if (mCompassOverlay != null) {
			mCompassOverlay.enableCompass();
		}
	}

	/**
	 * Disable overlays when Activity is paused
	 */
	public void onPause() {
		super.onPause();

		// disable my location tracking
		if (mMyLocationOverlay != null) {
			mMyLocationOverlay.disableMyLocation();
		}

		// disable compass
		if (mCompassOverlay != null) {
			mCompassOverlay.disableCompass();
		}

		// Drops any visible toast when leaving the screen.
		if (instructionToast != null) {
			instructionToast.cancel();
			instructionToast = null;
		}

	}

	/**
	 * Stops route task if activity stops
	 */
	public void onStop() {
		super.onStop();
		cancelUpdateRouteTask();
	}

	/**
	 * Starts the server request if no route is present
	 */
	public void onStart() {
		super.onStart();
		// The request is started only while no route is held.
		if (mRoute == null) {
			startServerRequest();
		}
	}

	@Override
	protected void onMapInitialized(MapView mapView) {
		super.onMapInitialized(mapView);
		// add my location overlay
		addMyLocationOverlay(null);
		mMyLocationOverlay.disableFollowLocation();

		// add compass overlay
		addCompassOverlay();

		// Build temporary route
		setErrorMapView(convertToRouteObject(origin, destination));

	}

	@Override
	protected boolean onTouchEvent(MotionEvent e, MapView mapView) {
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			handleMapMovement();
		}
		// Returns false so the map still processes the touch itself.
		return false;
	}

	/**
	 * Updates the showRoute flag depending on whether the route is visible in
	 * the map
	 */
	private void handleMapMovement() {
		if (isAdded()) {
			Boolean routeInMap = false;
			BoundingBoxE6 mapBox = mOsmView.getBoundingBoxE6();
			// Until a route bounding box is known, the route counts as not in view.
			if (routeBoundingBox != null && mapBox != null) {
				// This is an overlap test of the visible map box and the route box in E6
				// microdegrees. The comparisons are strict, so boxes that only touch at an edge
				// count as not overlapping.
				Boolean northGreater = mapBox.getLatNorthE6() > routeBoundingBox
						.getLatSouthE6();
				Boolean southSmaller = mapBox.getLatSouthE6() < routeBoundingBox
						.getLatNorthE6();
				Boolean westSmaller = mapBox.getLonWestE6() < routeBoundingBox
						.getLonEastE6();
				Boolean eastGreater = mapBox.getLonEastE6() > routeBoundingBox
						.getLonWestE6();
				routeInMap = northGreater && southSmaller && westSmaller
						&& eastGreater;
			}

			// showRoute changes only while follow-location is off. It becomes true when the route
			// is out of view and false when the route is in view.
			if (!mMyLocationOverlay.isFollowLocationEnabled() && !routeInMap) {
				showRoute = true;

			} else if (!mMyLocationOverlay.isFollowLocationEnabled()
					&& routeInMap) {
				showRoute = false;

				if (mMyLocationOverlay.getMyLocation() == null) {

				}
			}
		}

	}

	/**
	 * Configures the MapView
	 * 
	 * @param route
	 *            Route object which has to configured
	 */
	public void configureMapView(Route route) {
		// save route boundingBox for later checks
		try {
			// If the bounding box cannot be read, the box from the previous route stays in use for
			// the visibility checks.
			routeBoundingBox = route.getBoundingBox();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Replaces the map's current listener. Every zoom, scroll or bounding box change re-runs
		// the visibility check.
		getMapView().setMapListener(
				new DelayedMapListener2(new MapListener2() {

					@Override
					public boolean onZoom(ZoomEvent event) {
						handleMapMovement();

						return false;
					}

					@Override
					public boolean onScroll(ScrollEvent event) {
						handleMapMovement();

						return false;
					}

					@Override
					public boolean onBoundingBoxChanged(BoundingBoxEvent event) {
						handleMapMovement();

						return false;
					}

				}));
	}

	// ###########################################################################
	// Getter and Setter

	public void setOrigin(ConnectionPoint origin) {
		this.origin = origin;

	}

	public void setDestination(ConnectionPoint destination) {
		this.destination = destination;
	}

	public void setDepartureAddress(String departureAddress) {
		this.departureAddress = departureAddress;
	}

	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	// ###########################################################################

	/**
	 * Creates a waiting dialog which stops the route task when cancelled
	 */
	public void startServerRequest() {
		// Cancelling the waiting dialog also cancels the running route task.
		new WaitingDialog(getActivity()) {

			@Override
			protected void onCancelled() {
				cancelUpdateRouteTask();
			}

		};
	}

	/**
	 * Stops update route task which builds the current taxi route to target
	 */
	protected void cancelUpdateRouteTask() {
		if (updateRouteTask != null) {
			// Cancels with interruption. Clearing the field makes repeated calls do nothing.
			updateRouteTask.cancel(true);
			updateRouteTask = null;
		}
	}

	/**
	 * Presents route on map and sets the marker on map
	 * 
	 * @param route
	 *            Route object, which has to present on map
	 */
	public void setErrorMapView(Route route) {
		// remove old overlays
		getMapView().getOverlayManager().clear();

		// add my location overlay
		addMyLocationOverlay(null);

		// configure the MapView
		configureMapView(route);

		mMyLocationOverlay.disableFollowLocation();

		// add compass overlay
		addCompassOverlay();

		// set starting point geo point for the marker
		GeoPoint orgPoint = new GeoPoint(origin.getLatitude(),
				origin.getLongitude());

		// set target point geo point for the marker
		GeoPoint trgPoint = null;
		if (destination != null) {
			Double destinationLatitude = destination.getLatitude();
			Double destinationlongitude = destination.getLongitude();
			if ((destinationLatitude != null) && (destinationlongitude != null)) {
				trgPoint = new GeoPoint(destinationLatitude,
						destinationlongitude);
			}
		}

		// set taxi point geo point for the marker
		GeoPoint taxiPointMarkerPoint = null;
		if (taxiPoint != null) {
			Double taxiPointLatitude = taxiPoint.getyCoordinate();
			Double taxiPointLongitude = taxiPoint.getxCoordinate();
			if ((taxiPointLatitude != null) && (taxiPointLongitude != null))
				taxiPointMarkerPoint = new GeoPoint(
						taxiPoint.getyCoordinate(), taxiPoint.getxCoordinate());
		}

		// set starting point marker on the map
		Marker start = new Marker(getMapView());
		start.setPosition(orgPoint);
		start.setIcon(getResources().getDrawable(R.drawable.pin_start));

		// create taxi point marker if available
		if ((taxiPoint != null) && (taxiPointMarkerPoint != null)) {
			Marker taxiPointMarker = new Marker(getMapView());
			taxiPointMarker.setPosition(taxiPointMarkerPoint);
			taxiPointMarker.setIcon(getResources().getDrawable(
					R.drawable.taxi_point));
		}

		// set target point maker on the map if available
		Marker end = null;
		if ((destination != null) && (trgPoint != null)) {
			end = new Marker(getMapView());
			end.setPosition(trgPoint);
			end.setIcon(getResources()
					.getDrawable(
							destination.getStationId() == null ? R.drawable.pin_ziel
									: R.drawable.map_haltestelle));
			end.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker, MapView mapView) {
					showInstructionMessage(destination.getName());
					return false;
				}
			});
		}

		// add start marker to map
		getMapView().getOverlays().add(start);

		// add target marker to map if available
		if ((destination != null) && (end != null)) {
			getMapView().getOverlays().add(end);
			try {
				// Zooms to the route box when it can be read. If reading it throws, the map
				// centres on the origin instead.
				BoundingBoxE6 bb = route.getBoundingBox();
				getMapView().getController().setCenter(bb.getCenter());
				getMapView().getController().zoomToSpan(
						bb.getLatitudeSpanE6(),
						bb.getLongitudeSpanE6());
			} catch (Exception e) {
				getMapView().getController().setCenter(
						new GeoPoint(origin.getLatitude(), origin
								.getLongitude()));
			}
		} else {
			getMapView().getController().setCenter(
					new GeoPoint(origin.getLatitude(), origin.getLongitude()));
		}

	}

	/**
	 * Take Start and target point of the route and set Markers at the start
	 * and end point
	 * 
	 * @param route
	 *            Route object which has to show on the map
	 */
	public void setMapView(Route route) {

		configureMapView(route);

		// The route must contain at least one step. Unlike setErrorMapView, destination must be
		// non-null here.
		RouteStep startStep = route.getSteps().getFirst();
		RouteStep endStep = route.getSteps().getLast();

		GeoPoint startPoint = new GeoPoint(startStep.getFirstPoint()
				.getLatitude(), startStep.getFirstPoint().getLongitude());

		GeoPoint endPoint = new GeoPoint(endStep.getLastPoint().getLatitude(),
				endStep.getLastPoint().getLongitude());

		// start marker

		Marker start = new Marker(getMapView());
		start.setPosition(startPoint);
		start.setIcon(getResources().getDrawable(R.drawable.pin_start));
		start.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker, MapView mapView) {
				showInstructionMessage(origin.getName());
				return false;
			}
		});

		// target marker
		Marker end = new Marker(getMapView());
		end.setPosition(endPoint);
		end.setIcon(getResources().getDrawable(
				destination.getStationId() == null ? R.drawable.pin_ziel
						: R.drawable.map_haltestelle));
		// No info window is shown on this marker. Tapping it only shows the destination name as a
		// toast.
		end.setInfoWindow(null);
		end.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker, MapView mapView) {
				showInstructionMessage(destination.getName());
				return false;
			}
		});

		// add markers to Map
		getMapView().getOverlays().add(start);
		getMapView().getOverlays().add(end);

		List<GeoPoint> track = new ArrayList<GeoPoint>();
		GeoPoint tempPoint;

		for (RouteStep singleStep : route.getSteps()) {
			tempPoint = new GeoPoint(singleStep.getFirstPoint().getLatitude(),
					singleStep.getFirstPoint().getLongitude());
			track.add(tempPoint);
		}

		// If the route box cannot be read, the map centres on the first point of the route.
		try {
			BoundingBoxE6 bb = route.getBoundingBox();
			getMapView().getController().setCenter(bb.getCenter());
			getMapView().getController().zoomToSpan(
					bb.getLatitudeSpanE6(),
					bb.getLongitudeSpanE6());
		} catch (Exception e) {
			getMapView().getController().setCenter(startPoint);
		}

		getMapView().invalidate();

	}

	/**
	 * Take Start and target of TaxiTour to build new Route Object to draw to
	 * the map and set Markers
	 * 
	 * @param start
	 *            ConnectionPoint object
	 * @param end
	 *            ConnectionPoint object
	 * @return Route object to build the Route on map
	 */
	public Route convertToRouteObject(ConnectionPoint start,
			ConnectionPoint end) {
		Route newRoute = new Route();
		// Builds a single black step from start to end. The end point is added only when the end
		// has both coordinates, so the route can have a single point.
		RouteStep sindgleStep = new RouteStep();
		sindgleStep.setInstruction(start.getName());
		sindgleStep.appendPoint(new RouteStepPoint(start.getLatitude(), start
				.getLongitude()));
		if (end != null && end.getLatitude() != null
				&& end.getLongitude() != null) {
			sindgleStep.appendPoint(new RouteStepPoint(end.getLatitude(), end
					.getLongitude()));

		}
		sindgleStep.setColor("000000");
		newRoute.appendStep(sindgleStep);
		return newRoute;
	}

	/**
	 * Shows an message on the screen
	 * 
	 * @param title
	 *            String object which has to present to the user
	 */
	private void showInstructionMessage(String title) {

		// The previous toast is cancelled first so repeated marker taps do not queue up messages.
		if (instructionToast != null) {
			instructionToast.cancel();
			instructionToast = null;
		}

		// Uses the application context so the toast is not tied to the activity instance.
		instructionToast = Toast.makeText(getActivity().getApplicationContext(),
				title, Toast.LENGTH_LONG);
		instructionToast.show();

	}

	// Runs only while the departure time is less than 3 hours away from now
	/**
	 * Handler which calls every 5 seconds the method bookTextView to show
	 * information of booked taxi tour
	 */
	private Runnable autoUpdate = new Runnable() {
		public void run() {

			// The difference field starts at 0, so the first run always polls. Once a status reply
			// puts the departure time 180 minutes or more away, in either direction, this run
			// stops rescheduling itself, and nothing in this class posts it again.
			if (difference < 180) {
				bookTextView();
				// The next poll is scheduled as soon as the request starts, not when it finishes,
				// so a reply slower than 5000 ms can overlap the next request.
				someHandler.postDelayed(this, 5000);
			}
		}
	};

	/**
	 * Execute method of the asynch class to update current taxi tour state and
	 * set on screen
	 */
	protected void bookTextView() {

		new TaxiMessageStatusCancelTask(getActivity(), messageId, orderId) {
			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);

				if (!isAdded()) {
					return;
				}

				if (statusResultTransfer != null) {

					TaxiVehicleTransfer tempVehicle = statusResultTransfer
							.getVehicle();
					// A taxi position is drawn only when both coordinates are present. The y
					// coordinate is used as latitude and x as longitude.
					if (tempVehicle != null && tempVehicle.getyCoordinate() != null && tempVehicle.getxCoordinate() != null) {
						GeoPoint taxiPointMarkerPoint = new GeoPoint(
								tempVehicle.getyCoordinate(), tempVehicle.getxCoordinate());

						// temporary store taxi point
							Marker taxiPointMarker = new Marker(getMapView());
							taxiPointMarker.setPosition(taxiPointMarkerPoint);
							taxiPointMarker.setIcon(getResources().getDrawable(
									R.drawable.taxi_point));
							taxiPointMarker.setInfoWindow(null);
							// The previous taxi marker is removed before the new one is added, so
							// at most one taxi marker from polling is on the map.
							if (oldTaxiLocation != null){
								getMapView().getOverlays().remove(oldTaxiLocation);
							}
							getMapView().getOverlays().add(taxiPointMarker);
							oldTaxiLocation = taxiPointMarker;
					}

					// update taxi view with new data from server
					((TextView) mRoot.findViewById(R.id.taxiDriveValue))
							.setText((!StringUtils.isEmpty(statusResultTransfer
									.getDepartureTime())) ? statusResultTransfer
									.getDepartureTime() : "-");
					// When origin is null, the start field keeps whatever text it had before.
					if (origin != null) {

						if (departureAddress != null) {
							((TextView) mRoot.findViewById(R.id.taxiStartValue))
									.setText((!StringUtils
											.isEmpty(departureAddress)) ? departureAddress
											: origin.getName());
						} else {
							((TextView) mRoot.findViewById(R.id.taxiStartValue))
									.setText((!StringUtils.isEmpty(origin
											.getName())) ? origin.getName()
											: "-");
						}
					}

					if (destination != null) {

						// A non-null but empty destination address shows "-", not the destination
						// name. The start field instead falls back to the origin name.
						if (destinationAddress != null) {
							((TextView) mRoot.findViewById(R.id.taxiTargetValue))
									.setText((!StringUtils
											.isEmpty(destinationAddress)) ? destinationAddress
											: "-");
						} else {
							((TextView) mRoot.findViewById(R.id.taxiTargetValue))
									.setText((!StringUtils.isEmpty(destination
											.getName())) ? destination.getName()
											: "-");
						}
					} else {
						((TextView) mRoot.findViewById(R.id.taxiTargetValue))
								.setText("-");
					}

					((TextView) mRoot.findViewById(R.id.taxiStatusValue))
							.setText((!StringUtils.isEmpty(statusResultTransfer
									.getOrderStateMessage())) ? statusResultTransfer
									.getOrderStateMessage() : "-");
					((TextView) mRoot.findViewById(R.id.taxiIdValue))
							.setText((!StringUtils
									.isEmpty(getServiceOrderId())) ? getServiceOrderId()
									: "-");
					((TextView) mRoot.findViewById(R.id.taxiNumberValue))
							.setText(statusResultTransfer.getVehicle() != null && !StringUtils
									.isEmpty(statusResultTransfer.getVehicle()
											.getVehicleId()) ? statusResultTransfer
									.getVehicle().getVehicleId() : "-");
					((TextView) mRoot.findViewById(R.id.taxiArrivalValue))
							.setText((!StringUtils.isEmpty(statusResultTransfer
									.getArrivalMinutesText())) ? statusResultTransfer
									.getArrivalMinutesText() : "-");

					if (statusResultTransfer.getPrice() != null) {
						((TextView) mRoot.findViewById(R.id.taxiPriceValue))
								.setText(statusResultTransfer.getPrice()
										.getPriceText());
					} else {
						((TextView) mRoot.findViewById(R.id.taxiPriceValue))
							.setText("-");
					}

					// Configure the cancel button activation
					cancelTaxi.setEnabled(false);
					cancelTaxi.setClickable(false);
					sendMessage.setEnabled(false);
					sendMessage.setClickable(false);
					cancelTaxi.setTextColor(Color.GRAY);
					sendMessage.setTextColor(Color.GRAY);
					

					// Order states 1 and 2 allow only cancelling. States 3 and 4 allow cancelling
					// and messaging. Any other state keeps both buttons disabled.
					if (statusResultTransfer.getOrderState() == 1
							|| statusResultTransfer.getOrderState() == 2) {

						cancelTaxi.setEnabled(true);
						cancelTaxi.setClickable(true);
						cancelTaxi.setTextColor(Color.WHITE);
					} else if (statusResultTransfer.getOrderState() == 3
							|| statusResultTransfer.getOrderState() == 4) {

						cancelTaxi.setEnabled(true);
						cancelTaxi.setClickable(true);
						sendMessage.setEnabled(true);
						sendMessage.setClickable(true);
						cancelTaxi.setTextColor(Color.WHITE);
						sendMessage.setTextColor(Color.WHITE);

					}

					// Auto update stops once the departure time is 3 hours or
					// more away from now
					String dd = statusResultTransfer.getDepartureTime();
					// The departure text is expected as "dd.MM.yyyy HH:mm" and is parsed in the
					// device's default time zone.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd.MM.yyyy HH:mm");
					try {
						if (dd != null) {
							// A null or unparsable departure time leaves the date from the last
							// good reply, so the difference is recomputed from that older value.
							date = sdf.parse(dd);
						}
					} catch (ParseException e1) {
						// keep the previous date if the departure time is invalid
					}

					Date d2 = Calendar.getInstance().getTime();
					if (date != null) {
						// Whole minutes between departure and now, ignoring the sign. A departure
						// 2 h 30 min ahead gives 150, which keeps polling. A departure 3 h 1 min
						// in the past gives 181, which stops polling.
						difference = Math.abs(date.getTime() - d2.getTime()) / 1000
								/ 60;
					}

					if (difference < 180) {

					}
	

				} else {

					// When no status arrives, the failure text is shown only if a booking result
					// with a failure is held. Polling still continues, because the next run was
					// already posted.
					if (availableBookingTransfer != null
							&& availableBookingTransfer.getFailure() != null) {
						Toast.makeText(
								getActivity(),
								availableBookingTransfer.getFailure().getText(),
								Toast.LENGTH_LONG).show();
					}

					getActionBarActivity()
							.setSupportProgressBarIndeterminateVisibility(false);
					try {
						// Re-enables the first child of the activity's content view. Any exception
						// here is only logged.
						ViewGroup rootLayout = (ViewGroup) ((ViewGroup) activity
								.findViewById(android.R.id.content))
								.getChildAt(0);
						if (rootLayout != null)
							ViewTools.setViewGroupEnabled(true, rootLayout);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();

	}

	/**
	 * Sets and configures Alert Dialog for Message
	 */
	protected void setSendMessage() {

		final EditText input = new EditText(getActivity());

		new AlertDialog.Builder(getActivity())
				.setTitle("Hinweis")
				.setMessage(getString(R.string.id_10188))
				.setView(input)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// The trimmed input replaces the message text. If the input text
								// is null, the previously stored text is sent.
								if (input.getText() != null) {
									text = input.getText().toString().trim();
								}
								sendMessage();
							}
						}).setNegativeButton(android.R.string.no, null).show();
	}

	/**
	 * Execute asynch method for sending Message
	 */
	protected void sendMessage() {

		// Sends using the message id and order id that were set through the setters. No check is
		// made here that they are present.
		new TaxiMessageTask(getActivity(), messageId, orderId, text) {
			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);

				if (messageResultTransfer != null) {
					messageResultTransfer.getMessageId();

				} else {

					Toast.makeText(
							getActivity(),
							(availableBookingTransfer == null || availableBookingTransfer.getFailure() == null) ? getString(R.string.message)
									: availableBookingTransfer.getFailure()
											.getText(), Toast.LENGTH_LONG)
							.show();

				}
			}
		}.execute();
	}

	/**
	 * Sets and configure Alert Dialog for taxi Cancellation
	 */
	protected void setCancelTaxi() {

		new AlertDialog.Builder(getActivity())
				.setTitle("Hinweis")
				.setMessage(getString(R.string.id_10189))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Cancel Method
								cancelTaxi();

								// return to history
								Intent i = new Intent(getActivity(),
										TaxiHistoryActivity.class);
								startActivity(i);
								getActionBarActivity()
										.setSupportProgressBarIndeterminateVisibility(
												false);
							}
						}).setNegativeButton(android.R.string.no, null).show();

	}

	/**
	 * Execute asynch method to cancel a taxi tour
	 */
	protected void cancelTaxi() {

		new TaxiCancelTask(getActivity(), messageId, orderId) {
			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);

				if (cancelResultTransfer != null) {
					cancelResultTransfer.getMessageId();
					// Success is shown even though the result is only read, not inspected.
					Toast.makeText(getActionBarActivity(),
							getString(R.string.id_057), Toast.LENGTH_LONG).show();
				} else {

					Toast.makeText(
							getActivity(),
							(availableBookingTransfer == null || availableBookingTransfer.getFailure() == null) ? getString(R.string.id_058)
									: availableBookingTransfer.getFailure()
											.getText(), Toast.LENGTH_LONG)
							.show();

				}
			}
		}.execute();
	}

	// ###########################################################################
	/**
	 * Getter and Setter
	 */

	/**
	 * Getter of order id for server requests
	 * 
	 * @return String variable which holds the information of the order id from
	 *         server call
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * Setter of order id for later server requests
	 * 
	 * @param orderId
	 *            String order id from server to identify the taxi trip for
	 *            server requests
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Getter of service order id for server requests
	 * 
	 * @return String variable which holds the information of the service order
	 *         id from server call
	 */
	public String getServiceOrderId() {
		return serviceOrderId;
	}

	/**
	 * Setter of services order id for later server requests
	 * 
	 * @param serviceOrderId
	 *            String order id for clarification
	 */
	public void setServiceOrderId(String serviceOrderId) {
		this.serviceOrderId = serviceOrderId;
	}

	/**
	 * Getter of message id for server requests
	 * 
	 * @return Integer variable which holds the information of the message id
	 *         from server call
	 */
	public Integer getMessageId() {
		return messageId;
	}

	/**
	 * Setter of message id for later server requests
	 * 
	 * @param messageId
	 *            Integer id from server to identify the taxi trip for server
	 *            requests
	 */
	public void setMessageId(Integer messageId) {
		this.messageId = messageId;
	}

}
