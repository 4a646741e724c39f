/*
 * Turns a connection search, collected through the nested Builder, into a
 * RequestConnectionTransfer and serializes it to JSON with Gson. The private constructor hands
 * every Builder field to createConnectionTransfer. That method fills in the start, vias, stop,
 * time window, time mode, minimum transfer time and car class. The result is kept in
 * mConnectionTransfer, and getRequestBody only serializes it. All settings must be made on the
 * Builder before build(), because the model offers no way to change the transfer afterwards.
 */
package de.ixrolor.leipzigmobil.app.logic.serializer;

import android.content.Context;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.transfer.CoordinateTransfer;
import de.ixrolor.baselib.transfer.RequestConnectionTransfer;
import de.ixrolor.baselib.transfer.RequestLocationTransfer;
import de.ixrolor.baselib.transfer.RequestPublicTransportTransfer;
import de.ixrolor.baselib.transfer.RequestViaTransfer;
import de.ixrolor.baselib.transfer.core.common.RequestStationType;
import de.ixrolor.baselib.transfer.core.common.RequestTimeMode;
import de.ixrolor.baselib.transfer.modules.connection.LMConnectionJSONParser;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class RequestConnectionModel {

    /**
     * Built once in the constructor, so every getRequestBody call serializes this same object and
     * gives the same JSON.
     */
    private RequestConnectionTransfer mConnectionTransfer;

    //Konstruktor für den Builder
    private RequestConnectionModel(Builder builder) {
        mConnectionTransfer = createConnectionTransfer(builder.requestTime, builder.connectionsBefore, builder.connectionsAfter,
                builder.origin, builder.destination, builder.transportFilter, builder.ivTransportFilter, builder.returnJourney, builder.dwellingTime, builder.viaConnectionPoints, builder.viaTransportFilter,
                builder.mode, builder.minTransferTime, builder.favoriteCarClass);

    }

    public String getRequestBody(Context context){
        Gson gson = new Gson();
        return  gson.toJson(mConnectionTransfer).toString();
    }


    /**
     * Assembles the request in a fixed order: start, destination, vias, optional return leg, then
     * the scalar settings. The stop is set only after the return-journey step, because that step
     * may replace it with a copy of the start.
     */
    private RequestConnectionTransfer createConnectionTransfer(DateTime requestTime, Integer connectionsBefore,
                                                               Integer connectionsAfter, ConnectionPoint origin, ConnectionPoint destination, String startTransportFilter, String startIvTransportFilter,
                                                               boolean returnJourney, int dwellingTime, List<ConnectionPoint> viaConnectionPoints, List<String> viaTransportFilter,
                                                               String mode, int minTransferTime, Integer favoriteCarClass) {

        RequestConnectionTransfer connectionTransfer = new RequestConnectionTransfer();

        //Set start params
        connectionTransfer.setStart(origin, startTransportFilter, startIvTransportFilter);

        //Set stop params
        RequestLocationTransfer stopTransfer = new RequestLocationTransfer();
        // The destination must be non-null, and its type name must equal a RequestStationType
        // constant name, or valueOf throws IllegalArgumentException.
        stopTransfer.setType(RequestStationType.valueOf(destination.getType().toString()));
        if (stopTransfer.getType().equals(RequestStationType.ID)) {
            stopTransfer.setStationID(destination.getStationId());
        } else {
            // Non-ID destinations always get coordinates, and POI destinations also keep their
            // station ID, so both are sent.
            if (stopTransfer.getType().equals(RequestStationType.POI)) stopTransfer.setStationID(destination.getStationId());
            CoordinateTransfer coordinateTransfer = new CoordinateTransfer();
            coordinateTransfer.setLongitude(destination.getLongitude());
            coordinateTransfer.setLatitude(destination.getLatitude());
            stopTransfer.setCoordinate(coordinateTransfer);
        }
        // Address details are copied for every destination type, but the replacement stop built
        // for a return journey does not receive them.
        stopTransfer.setAddressDetails(destination.getAddressDetails());

        //Set vias if set
        List<RequestViaTransfer> viaList = new ArrayList<>();
        if (viaConnectionPoints != null && !viaConnectionPoints.isEmpty()) {
            int i = 0;
            // Via points and viaTransportFilter are matched by index i. The filter list needs at
            // least as many entries as there are via points, or get throws
            // IndexOutOfBoundsException.
            for (ConnectionPoint via : viaConnectionPoints) {
                RequestViaTransfer viaTransfer = new RequestViaTransfer();
                viaTransfer.setType(RequestStationType.valueOf(via.getType().toString()));
                // Unlike the destination, a via of any type other than ID, POI included, is sent
                // with coordinates only and no station ID.
                if (viaTransfer.getType().equals(RequestStationType.ID)) {
                    viaTransfer.setStationID(via.getStationId());
                } else {
                    CoordinateTransfer coordinateTransfer = new CoordinateTransfer();
                    coordinateTransfer.setLongitude(via.getLongitude());
                    coordinateTransfer.setLatitude(via.getLatitude());
                    viaTransfer.setCoordinate(coordinateTransfer);
                }
                RequestPublicTransportTransfer publicTransportFilter = new RequestPublicTransportTransfer();
                publicTransportFilter.setTransportFilter(viaTransportFilter.get(i));

                viaTransfer.setPublicTransport(publicTransportFilter);
                viaList.add(viaTransfer);
                i++;
            }
        }

        //Add return journey additional to optional stations to set return journey
        if (returnJourney) {
            // The original destination becomes the last via, after any user vias, with the dwell
            // time attached. Example: origin A, via B, destination C and returnJourney true give
            // vias [B, C] and stop A.
            RequestViaTransfer via = new RequestViaTransfer(stopTransfer);
            via.setDwellingTime(dwellingTime);
            viaList.add(via);

            //Set stop to start again
            RequestLocationTransfer newStop = new RequestLocationTransfer();
            // Only the type, coordinate and station ID are copied from the start transfer set
            // above, so setStart must run before this block.
            newStop.setType(connectionTransfer.getStart().getType());
            newStop.setCoordinate(connectionTransfer.getStart().getCoordinate());
            newStop.setStationID(connectionTransfer.getStart().getStationID());

            //Replace new stop now
            stopTransfer = newStop;

        }

        //Set vias info
        if (!viaList.isEmpty()) connectionTransfer.setVias(viaList);

        //Set stop
        connectionTransfer.setStop(stopTransfer);

        //Set missing params
        connectionTransfer.setConnectionsBefore(connectionsBefore);
        connectionTransfer.setConnectionsAfter(connectionsAfter);
        // With no request time the value stays null and no time is sent. Through the Builder it is
        // never null, since requestTime(null) falls back to now.
        String dateValue = null;
        if(requestTime != null){
            dateValue = LMConnectionJSONParser.formatDate(requestTime);
        }
        connectionTransfer.setRequestTime(dateValue);
        // mode must be an exact RequestTimeMode constant name, such as the default DEP, or valueOf
        // throws IllegalArgumentException.
        connectionTransfer.setMode(RequestTimeMode.valueOf(mode));
        connectionTransfer.setMinTransferTime(minTransferTime);
        connectionTransfer.setFavoriteCarClass(favoriteCarClass);


        return connectionTransfer;
    }

    /**
     * Collects the search settings in package-private fields that the outer constructor reads
     * directly. Origin, destination and both filters are required up front; everything else has a
     * default.
     */
    public static class Builder {
        ConnectionPoint origin;
        ConnectionPoint destination;
        String transportFilter;
        String ivTransportFilter;
        boolean returnJourney;
        int dwellingTime;
        /**
         * Captured when the Builder is created, not when build() runs, so a Builder kept for a
         * while requests an older time unless requestTime is called.
         */
        DateTime requestTime = DateTime.now();
        int connectionsBefore = 5;
        int connectionsAfter = 5;
        /**
         * Empty by default, which yields no vias. The setter stores the caller's list reference
         * itself, so later changes to that list show up in the next build().
         */
        List<ConnectionPoint> viaConnectionPoints = new ArrayList<>();
        List<String> viaTransportFilter = new ArrayList<>();
        String mode = RequestTimeMode.DEP.name();
        int minTransferTime = 5;
        Integer favoriteCarClass;

        public Builder(ConnectionPoint origin, ConnectionPoint destination, String transportFilter, String ivTransportFilter) {
            this.origin = origin;
            this.destination = destination;
            this.transportFilter = transportFilter;
            this.ivTransportFilter = ivTransportFilter;

        }

        public Builder requestTime(DateTime requestTime) {
            // Null resets the field to the current time instead of leaving it empty.
            this.requestTime = requestTime == null? DateTime.now() : requestTime;
            return this;
        }

        public Builder connectionsBefore(int connectionsBefore) {
            this.connectionsBefore = connectionsBefore;
            return this;
        }

        public Builder connectionsAfter(int connectionsAfter) {
            this.connectionsAfter = connectionsAfter;
            return this;
        }

        public Builder viaConnectionPoints(List<ConnectionPoint> viaConnectionPoints) {
            this.viaConnectionPoints = viaConnectionPoints;
            return this;
        }

        public Builder viaTransportFilter(List<String> viaTransportFilter) {
            this.viaTransportFilter = viaTransportFilter;
            return this;
        }

        public Builder setRequestTimeMode(String mode) {
            this.mode = mode;
            return this;
        }

        public Builder setMinTransferTime(int minTransferTime) {
            this.minTransferTime = minTransferTime;
            return this;
        }

        public Builder returnJourney(boolean returnJourney) {
            this.returnJourney = returnJourney;
            return this;
        }

        /**
         * Read only when returnJourney is true; it is then set on the via made from the
         * destination.
         */
        public Builder dwellingTime(int dwellingTime) {
            this.dwellingTime = dwellingTime;
            return this;
        }

        public Builder favoriteCarClass(Integer favoriteCarClass) {
            this.favoriteCarClass = favoriteCarClass;
            return this;
        }

        public RequestConnectionModel build() {
            return new RequestConnectionModel(this);
        }
    }


}
