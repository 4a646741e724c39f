/*
 * Searches for available carsharing cars. The constructor builds the whole request body up front.
 * createBaseBody writes the time window, result count, car classes and equipment. The selected
 * stations are then scanned to collect station ids or to take a stop's coordinates as the
 * location, and radius, stations, city and coordinates are added. doInBackground logs the body,
 * wraps the REST call in start and stop tracking events, and parses a successful response array.
 * The constructor also sets or clears the location on the passed TeilAutoSearchTransfer.
 */
package de.ixrolor.leipzigmobil.server.teilauto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.CarClassTransferParser;
import de.ixrolor.leipzigmobil.objects.teilauto.EquipmentTransferParser;
import de.ixrolor.leipzigmobil.objects.teilauto.TeilAutoSearchResult;
import de.ixrolor.leipzigmobil.objects.teilauto.TeilAutoSearchTransferParser;
import de.ixrolor.leipzigmobil.teilauto.search.TeilAutoSearchTransfer;
import de.ixrolor.leipzigmobil.ui.base.LMConstantValues;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.quavotor.android.lm.piwik.TrackerInstance;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LeipzigMobil
 * Serverrequest for searching for available carsharing cars
 */
public class TeilAutoSearchTask extends LMServerTask {


    private static final String KEY_START 			= "start";
    private static final String KEY_END 			= "end";
    private static final String KEY_MAX_RESULT 		= "maxResult";
    private static final String KEY_CAR_CLASSES 	= "carClasses";
    private static final String KEY_EQUIPMENTS 		= "equipments";
    private static final String KEY_STATIONS 		= "stationIds";
    private static final String KEY_RADIUS 			= "searchRadiusInMeter";
    private static final String KEY_CITY_UID 		= "cityId";
    private static final String KEY_LATITUDE        = "latitude";
    private static final String KEY_LONGITUDE       = "longitude";

    /**
     * Null until a successful search parses; left null on failure or a JSONException.
     */
    protected List<TeilAutoSearchResult> availableSearchTransfers;

    private TeilAutoSearchTransfer searchTransfer;
    private int alternativeResults;

    /**
     * Assigned only at the end of createBaseBody, so the later puts depend on that call
     * completing.
     */
    private JSONObject requestBody;

    public TeilAutoSearchTask( Activity activity, TeilAutoSearchTransfer transfer ){
        super(activity);
        searchTransfer = transfer;


        // Initialize preferences
        SharedPreferences preferences = activity.getSharedPreferences("leipzig_mobil", Activity.MODE_PRIVATE);
        // Must be read before createBaseBody, which writes it as maxResult; defaults to 5 when no
        // preference is stored.
        alternativeResults = preferences.getInt("carsharing_alternative", 5);

        try
        {

            // Create a base JSON body
            createBaseBody();

        } catch ( JSONException e )
        {
            e.printStackTrace();
        }



        // Prepare station array
        JSONArray jArrayStations = new JSONArray();
        // Example: entries [station "12", stop with coordinates] give stationIds [12] and clear
        // the location. The stop then sets the location from its coordinates, and the loop stops.
        // Entries [stop, station "12"] stop at the stop, so 12 is never collected.
        for( ISearchResult station : transfer.getSelectedStations() )
        {
            // Every selected entry must be a SearchPoi, or the cast throws ClassCastException.
            SearchPoi poiStation = (SearchPoi) station;
            if( "HALTESTELLE".equals( poiStation.getPoiType() ) ) {

                // A stop's coordinates become the search location only when no location is already
                // set and the stop has them (the current-position entry has none).
                if (transfer.getLocation() == null && poiStation.getLatitude() != null) {

                    // Create a new Location instance and set lat and long in it.
                    Location location = new Location("");
                    location.setLatitude(poiStation.getLatitude());
                    location.setLongitude(poiStation.getLongitude());
                    transfer.setLocation(location);
                }
                break;
            }
            else{
                if ( StringUtils.isNotEmpty( poiStation.getId() ) )
                {
                    // Ids must be numeric, since Long.parseLong throws NumberFormatException
                    // otherwise and the constructor does not catch it.
                    jArrayStations.put( Long.parseLong( poiStation.getId() ) );
                    transfer.setLocation(null);
                }
            }

        }

        // Get the radius from preferences
        int radius = activity.getSharedPreferences("leipzig_mobil", Activity.MODE_PRIVATE).getInt("carsharing_radius",1000);


        try
        {
            // The radius defaults to 1000 when the preference is unset and is sent on every
            // search.
            requestBody.put(KEY_RADIUS, radius);
            // Station ids and the city id are sent only when at least one id was collected, so a
            // search by location alone carries no cityId.
            if( jArrayStations.length() > 0 ){

                requestBody.put( KEY_STATIONS, jArrayStations );
                requestBody.put(KEY_CITY_UID, transfer.getSelectedCity().getId());
            }

            // Coordinates are added whenever a location remains, whether it was set before the
            // constructor or taken from a stop in the loop.
            if(transfer.getLocation() != null){

                requestBody.put(KEY_LATITUDE, transfer.getLocation().getLatitude());
                requestBody.put(KEY_LONGITUDE, transfer.getLocation().getLongitude());

            }

        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground( Void... params ) {


        // The body was completed in the constructor; nothing here changes it.
        Log.i(TeilAutoSearchTask.class.getSimpleName(), requestBody.toString());

        /* Piwik tracking start */
        TrackerInstance.getInstance().track(activity.getString(R.string.start_task_ta_search), "Carsharing", "startTask", searchTransfer);



        // The call sits between the start and stop tracking events, so the pair brackets the
        // request.
        serverRequest = BaseApp.getInstance().rest().individualTransport().teilAutoSearch( requestBody );

        /* Piwik tracking end */
        TrackerInstance.getInstance().track( activity.getString( R.string.stop_task_ta_search ), "Carsharing", "stopTask", searchTransfer );


        if ( serverRequest.isSuccesfullRequest() )
        {
            try
            {
                // The response must be a JSON array of results; anything else ends in the
                // JSONException branch.
                availableSearchTransfers = TeilAutoSearchTransferParser.getTeilAutoSearchTransferList( serverRequest
                        .getResponseAsJSONArray() );
            } catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds the base body with all information but stations and radius and stores it as the request body
     * @throws JSONException
     */
    private void createBaseBody() throws JSONException {

        JSONObject json = new JSONObject();


        // put together servertask
        json.put( KEY_START, searchTransfer.getStartTime().toString( LMConstantValues.DATE_TIME_FORMATTER ) );
        // Start and end times must be non-null, or toString throws before the body is assigned.
        json.put( KEY_END, searchTransfer.getEndTime().toString( LMConstantValues.DATE_TIME_FORMATTER ) );
        json.put( KEY_MAX_RESULT, alternativeResults );
        json.put( KEY_CAR_CLASSES, CarClassTransferParser.getCarClassesAsJson( searchTransfer.getSelectedClasses()) );
        json.put( KEY_EQUIPMENTS, EquipmentTransferParser.getEquipmentsAsJson( searchTransfer.getSelectedEquipment() ));


        requestBody = json;
    }
}
