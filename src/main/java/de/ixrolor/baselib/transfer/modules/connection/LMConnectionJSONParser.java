/*
 * Converts the connection-search JSON from the server into ConnectionObject models, and reads a
 * connection module's style and transport-type configuration. Data flows from getConnections into
 * getConnection, which fills the top-level fields, resolves the departure and arrival endpoints
 * through getStation and then builds the sections. Each section parses its attributes and a pass
 * list of Station or RoutingPoint entries, depending on its type. All methods are static and share
 * no state beyond the key constants. A JSONException or other failure below getConnections travels
 * up to it, where only that one connection is dropped and logged.
 */
package de.ixrolor.baselib.transfer.modules.connection;

import android.text.TextUtils;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.Attribute;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.RoutingPoint;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.server.ConnectionModuleConfiguration;
import de.ixrolor.baselib.server.json.InfoMessageJSONParser;
import de.ixrolor.baselib.server.json.TimeStyleJSONParser;
import de.ixrolor.baselib.server.json.TransportTypeContainerJSONParser;
import de.ixrolor.baselib.transfer.RequestLocationTransfer;
import de.ixrolor.baselib.transfer.RequestStartLocationTransfer;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMConnectionJSONParser {

    /**
     * Tag passed to Log.w when a connection in getConnections fails to parse.
     */
    private static final String LOG_TAG = "JSON Parser";
    /**
     * Station type given to ID-based stops, meaning stations and pass-list entries; only stops of
     * this type pick up a hafasID, while address and individual-stop endpoints are typed "GEO"
     * instead.
     */
    private static final String TYPE_ID = "ID";
    /**
     * Values of a section's sectionType field; getSection compares against these to pick which
     * extra fields to read, and getStation reads additionalInformationTransfer only for the bike,
     * car and taxi values.
     */
    private static final String SECTIONTYPE_JOURNEY = "JOURNEY";
    private static final String SECTIONTYPE_WALK = "WALK";
    private static final String SECTIONTYPE_DWELLING = "DWELLING";
    private static final String SECTIONTYPE_UNKNOWN = "UNKNOWN";
    private static final String SECTIONTYPE_BIKE = "BIKE";
    private static final String SECTIONTYPE_CAR = "CAR";
    private static final String SECTIONTYPE_TAXI = "TAXI";

    /**
     * JSON keys read from a single stop object, shared by getStation and getRoutingPoint.
     */
    private static final String CONNECTION_STATION_ARRIVAL_PROJECTED_TIME = "projectedArrival";
    private static final String CONNECTION_STATION_DEPARTURE_PROJECTED_TIME = "projectedDeparture";
    private static final String CONNECTION_STATION_HAS_PROJECTED_ARRIVAL_TIME = "hasProjectedArrivalTime";
    private static final String CONNECTION_STATION_HAS_PROJECTED_DEPARTURE_TIME = "hasProjectedDepartureTime";
    private static final String CONNECTION_STATION_ARRIVAL_DATE = "arrivalDate";
    private static final String CONNECTION_STATION_DEPARTURE_DATE = "departureDate";
    private static final String CONNECTION_STATION_ARRIVAL = "arrival";
    private static final String CONNECTION_STATION_DEPARTURE = "departure";
    private static final String CONNECTION_STATION_HAFASID = "hafasID";
    private static final String CONNECTION_STATION_NAME = "name";
    private static final String CONNECTION_STATION_LATITUDE = "latitude";
    private static final String CONNECTION_STATION_LONGITUDE = "longitude";
    private static final String CONNECTION_STATION_PLATFORM = "platform";
    private static final String CONNECTION_STATION_ADDITIONAL_INFO = "additionalInformationTransfer";

    /**
     * Keys for the endpoints of a connection or a section; for each end the station key wins over
     * the address key, which wins over the individual-stop key.
     */
    private static final String CONNECTION_ARRIVAL_ADRESS = "arrivalAddress";
    private static final String CONNECTION_ARRIVAL_INDIVIDUAL_STOP = "arrivalIndividualStop";
    private static final String CONNECTION_ARRIVAL_STATION = "arrivalStation";
    private static final String CONNECTION_DEPARTURE_ADRESS = "departureAddress";
    private static final String CONNECTION_DEPARTURE_INDIVIDUAL_STOP = "departureIndividualStop";
    private static final String CONNECTION_DEPARTURE_STATION = "departureStation";
    private static final String CONNECTION_ATTRIBUTES_SHORTLABEL = "shortLabel";
    private static final String CONNECTION_ATTRIBUTES_COLOR = "color";
    private static final String CONNECTION_ATTRIBUTES_LABEL = "label";
    private static final String CONNECTION_ATTRIBUTES_VEHICLE_NAME = "transportVehicle";
    private static final String CONNECTION_ATTRIBUTES_ICON = "icon";
    private static final String CONNECTION_ATTRIBUTES_CATEGORY = "category";
    private static final String CONNECTION_SECTIONS_SECTION_PASSLIST = "passList";
    private static final String CONNECTION_SECTIONS_SECTION_ATTRIBUTES = "connectionSectionAttributes";
    private static final String CONNECTION_SECTION_SECTION_DESCRIPTION = "sectionDescription";
    private static final String CONNECTION_SECTION_SECTION_TYPE = "sectionType";
    private static final String CONNECTION_PRICE = "price";
    private static final String CONNECTION_TICKETLISTLINK = "ticketListLink";
    private static final String CONNECTION_HAS_ALL_RESULTS = "hasAllResults";
    private static final String CONNECTION_LATER_LINK = "laterLink";
    private static final String CONNECTION_EARLIER_LINK = "earlierLink";
    private static final String CONNECTION_NUMBER_OF_TRANSFERS = "numberOfTransfers";
    private static final String CONNECTION_DURATION = "duration";
    private static final String CONNECTION_DURATION_MINUTES = "durationInMinutes";
    private static final String CONNECTION_DATE = "date";
    private static final String CONNECTION_PROJECTED_DATE = "projectedDate";
    private static final String CONNECTION_IV_TRANSPORT_TYPE_CONTAINER = "individualTransportTypeContainer";
    private static final String CONNECTION_TRANSPORT_TYPE_CONTAINER = "transportTypeContainer";
    private static final String CONNECTION_FASTESTCONNECTION = "fastestConnection";
    private static final String CONNECTION_HASLEASTCHANGES = "hasLeastChanges";
    private static final String CONNECTION_ID = "id";
    private static final String CONNECTION_SORT_INDEX_SCHEDULED_TIME = "sortIndexScheduledTime";
    private static final String CONNECTION_SORT_INDEX_PROJECTED_TIME = "sortIndexProjectedTime";
    private static final String CONNECTION_DISABLED = "disabled";
    private static final String CONNECTION_STYLES = "styles";
    private static final String CONNECTION_SECTIONS_SECTION_WALKDURATION = "walkDuration";
    private static final String CONNECTION_SECTIONS_SECTION_WALKDURATION_MINUTES = "walkDurationInMinutes";
    private static final String CONNECTION_SECTIONS_SECTION_WALKDISTANCE = "walkDistance";
    private static final String CONNECTION_INFO_MESSAGES = "infoMessages";
    private static final String CONNECTION_SECTIONS = "sections";
    /**
     * Delay keys, read as optional integers for endpoints and pass-list entries alike.
     */
    private static final String KEY_DEPARTURE_DELAY = "departureTimeDiff";
    private static final String KEY_ARRIVAL_DELAY = "arrivalTimeDiff";
    /**
     * Keys read only for routing points in walk, bike, car and taxi pass lists.
     */
    private static final String CONNECTION_STATION_INSTRUCTION = "instruction";
    private static final String CONNECTION_STATION_INSTRUCTION_ICON = "instructionIcon";
    private static final String CONNECTION_STATION_WAY_GEOMETRY = "wayGeometry";

    /**
     * Builds a module configuration from the styles array and the two transport type containers.
     * The keys are the same strings as CONNECTION_STYLES and the two container constants, written
     * out literally. A missing key yields null from optJSONArray or optJSONObject, and that null
     * is handed on to the respective parser as it is.
     */
    public static ConnectionModuleConfiguration getConfiguration(JSONObject json) {
        ConnectionModuleConfiguration module = new ConnectionModuleConfiguration();

        module.setStyles(TimeStyleJSONParser.getStyles(json.optJSONArray("styles")));
        module.setTransportTypeContainer(TransportTypeContainerJSONParser.getContainer(json.optJSONObject("transportTypeContainer")));
        module.setIvTransportTypeContainer(TransportTypeContainerJSONParser.getContainer(json.optJSONObject("individualTransportTypeContainer")));

        return module;
    }


    /**
     * Parses each array element on its own: an element that throws, for example one lacking a
     * required key or not being an object, is logged and skipped, so the result can be shorter
     * than the array. A null array gives an empty list. Example: three elements where the second
     * lacks sortIndexScheduledTime yield a list of two connections.
     */
    public static ArrayList<ConnectionObject> getConnections(JSONArray jarray) {
        ArrayList<ConnectionObject> connections = new ArrayList<ConnectionObject>();

        if (jarray != null) {
            for (int i = 0; i < jarray.length(); i++) {
                try {
                    connections.add(getConnection(jarray.getJSONObject(i)));
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Failed to parse connections", e);
                }
            }
        }

        return connections;
    }

    /**
     * Fills a ConnectionObject from one connection entry and keeps the raw JSON on it. Text fields
     * come from optString, so absent keys become empty strings. The two sort indexes are required:
     * getInt throws JSONException if either is missing or not numeric, and getConnections then
     * drops the connection.
     */
    public static ConnectionObject getConnection(JSONObject jObj) throws JSONException {
        if (jObj == null) return null;

        ConnectionObject conn = new ConnectionObject();
        conn.setJsonObject(jObj);

        conn.setId(jObj.optString(CONNECTION_ID));
        conn.setDate(jObj.optString(CONNECTION_DATE));
        conn.setProjectedDate(jObj.optString(CONNECTION_PROJECTED_DATE));
        conn.setDuration(jObj.optString(CONNECTION_DURATION));
        conn.setDurationMinutes(JSONUtil.getOptInteger(jObj, CONNECTION_DURATION_MINUTES));
        conn.setNumberOfTransers(jObj.optString(CONNECTION_NUMBER_OF_TRANSFERS));
        conn.setFastestConnection(jObj.optBoolean(CONNECTION_FASTESTCONNECTION));
        conn.setHasLeastChanges(jObj.optBoolean(CONNECTION_HASLEASTCHANGES));
        conn.setEarlierLink(jObj.optString(CONNECTION_EARLIER_LINK));
        conn.setLaterLink(jObj.optString(CONNECTION_LATER_LINK));
        // An absent flag means all results are present, whereas the other flags here default to
        // false.
        conn.setHasAllResults(jObj.optBoolean(CONNECTION_HAS_ALL_RESULTS, true));
        conn.setTicketListLink(jObj.optString(CONNECTION_TICKETLISTLINK));
        conn.setTicketPrice(jObj.optString(CONNECTION_PRICE));
        // Connection-level endpoints are parsed with no section type, so they never carry
        // additional information.
        conn.setArrivalStation(getArrivalStation(jObj, null));
        conn.setDepartureStation(getDepartureStation(jObj, null));
        conn.setSortIndexScheduledTime(jObj.getInt(CONNECTION_SORT_INDEX_SCHEDULED_TIME));
        conn.setSortIndexProjectedTime(jObj.getInt(CONNECTION_SORT_INDEX_PROJECTED_TIME));
        conn.setInfoMessages(InfoMessageJSONParser.getInfoMessages(jObj.optJSONArray(CONNECTION_INFO_MESSAGES)));
        conn.setDisabled(jObj.optBoolean(CONNECTION_DISABLED, false));
        // Sections are parsed after every other field; a failure in any one section aborts this
        // whole connection.
        conn.setSections(getSections(jObj.optJSONArray(CONNECTION_SECTIONS)));

        // optString returns the value's JSON text even when the value is a nested object, so Gson
        // can parse it again into the transfer class. An absent key gives an empty string and
        // leaves the requested start null.
        String requestedStart = jObj.optString("requestedStart");
        if (StringUtils.isNotEmpty(requestedStart)) {
            Gson gson = new Gson();
            RequestStartLocationTransfer reqStart = gson.fromJson(requestedStart, RequestStartLocationTransfer.class);
            conn.setRequestedStart(reqStart);
        } else {
            conn.setRequestedStart(null);
        }

        // Handled the same way as the requested start, but parsed into RequestLocationTransfer.
        String requestedStop = jObj.optString("requestedStop");
        if (StringUtils.isNotEmpty(requestedStop)) {
            Gson gson = new Gson();
            RequestLocationTransfer reqStop = gson.fromJson(requestedStop, RequestLocationTransfer.class);
            conn.setRequestedStop(reqStop);
        } else {
            conn.setRequestedStop(null);
        }

        return conn;
    }

    /**
     * Chooses the arrival endpoint by key priority: arrivalStation, then arrivalAddress, then
     * arrivalIndividualStop, and null if none is present. The choice rests on has() alone, so a
     * present key whose value is not an object yields null rather than falling through to the next
     * key. Example: an entry with both arrivalStation and arrivalAddress gets the station, typed
     * "ID". type is the section type, handed on to getStation.
     */
    private static Station getArrivalStation(JSONObject jsonObject, String type) throws JSONException {
        Station station = null;

        if (jsonObject.has(CONNECTION_ARRIVAL_STATION)) {
            station = getStation(jsonObject.optJSONObject(CONNECTION_ARRIVAL_STATION), TYPE_ID, type);
        } else if (jsonObject.has(CONNECTION_ARRIVAL_ADRESS)) {
            station = getStation(jsonObject.optJSONObject(CONNECTION_ARRIVAL_ADRESS), "GEO", type);
        } else if (jsonObject.has(CONNECTION_ARRIVAL_INDIVIDUAL_STOP)) {
            station = getStation(jsonObject.optJSONObject(CONNECTION_ARRIVAL_INDIVIDUAL_STOP), "GEO", type);
        }

        return station;
    }

    /**
     * Mirror of getArrivalStation for the departure side, with the same key priority and the same
     * null behaviour.
     */
    private static Station getDepartureStation(JSONObject jsonObject, String type) throws JSONException {
        Station station = null;

        if (jsonObject.has(CONNECTION_DEPARTURE_STATION)) {
            station = getStation(jsonObject.optJSONObject(CONNECTION_DEPARTURE_STATION), TYPE_ID, type);
        } else if (jsonObject.has(CONNECTION_DEPARTURE_ADRESS)) {
            station = getStation(jsonObject.optJSONObject(CONNECTION_DEPARTURE_ADRESS), "GEO", type);
        } else if (jsonObject.has(CONNECTION_DEPARTURE_INDIVIDUAL_STOP)) {
            station = getStation(jsonObject.optJSONObject(CONNECTION_DEPARTURE_INDIVIDUAL_STOP), "GEO", type);
        }

        return station;
    }

    /**
     * Maps one stop object onto a Station. Only name is required; getString throws JSONException
     * if it is absent. type must be non-null because of the equals call below, and callers pass
     * "ID" or "GEO". sectionType may be null, because it is only compared from the constant's
     * side.
     */
    public static Station getStation(JSONObject jsonStation, String type, String sectionType) throws JSONException {
        if (jsonStation == null)
            return null;

        Station station = new Station();
        station.setType(type);
        // Absent or empty times become the placeholder "n/a" through getTimeString, whereas the
        // projected times below keep an empty string.
        station.setArrival(getTimeString(jsonStation.optString(CONNECTION_STATION_ARRIVAL)));
        station.setDeparture(getTimeString(jsonStation.optString(CONNECTION_STATION_DEPARTURE)));
        // optLong returns 0 for a missing key, and getDate turns that 0 into null.
        station.setArrivalDate(getDate(jsonStation.optLong(CONNECTION_STATION_ARRIVAL_DATE)));
        station.setDepartureDate(getDate(jsonStation.optLong(CONNECTION_STATION_DEPARTURE_DATE)));
        station.setArrivalDelay(JSONUtil.getOptInteger(jsonStation, KEY_ARRIVAL_DELAY));
        station.setDepartureDelay(JSONUtil.getOptInteger(jsonStation, KEY_DEPARTURE_DELAY));
        station.setPlatform(jsonStation.optString(CONNECTION_STATION_PLATFORM));
        station.setLatitude(JSONUtil.getOptCoordinate(jsonStation, CONNECTION_STATION_LATITUDE));
        station.setLongitude(JSONUtil.getOptCoordinate(jsonStation, CONNECTION_STATION_LONGITUDE));
        station.setName(jsonStation.getString(CONNECTION_STATION_NAME));
        station.setHasProjectedDeparture(jsonStation.optBoolean(CONNECTION_STATION_HAS_PROJECTED_DEPARTURE_TIME, false));
        station.setHasProjectedArrival(jsonStation.optBoolean(CONNECTION_STATION_HAS_PROJECTED_ARRIVAL_TIME, false));
        station.setProjectedDeparture(jsonStation.optString(CONNECTION_STATION_DEPARTURE_PROJECTED_TIME));
        station.setProjectedArrival(jsonStation.optString(CONNECTION_STATION_ARRIVAL_PROJECTED_TIME));

        // Only ID-typed stops get a hafasID, and an empty value leaves it unset instead of storing
        // an empty string.
        if (type.equals(TYPE_ID)) {
            String hafasId = jsonStation.optString(CONNECTION_STATION_HAFASID);
            if (!TextUtils.isEmpty(hafasId))
                station.setHafasID(hafasId);
        }

        // Additional information is read only for bike, car and taxi sections; journey, walk,
        // pass-list and connection-level stops leave it unset.
        if (SECTIONTYPE_BIKE.equals(sectionType)) {
            station.setAdditionalInfo(jsonStation.optString(CONNECTION_STATION_ADDITIONAL_INFO));
        }

        if (SECTIONTYPE_CAR.equals(sectionType)) {
            station.setAdditionalInfo(jsonStation.optString(CONNECTION_STATION_ADDITIONAL_INFO));
        }

        if (SECTIONTYPE_TAXI.equals(sectionType)) {
            station.setAdditionalInfo(jsonStation.optString(CONNECTION_STATION_ADDITIONAL_INFO));
        }

        return station;
    }

    /**
     * Same field mapping as getStation, plus way geometry, instruction and instruction icon, all
     * read with optString, so absent values become empty strings. It never reads additional
     * information. name is required and throws if it is missing.
     */
    private static RoutingPoint getRoutingPoint(JSONObject jsonRoutingPoint, String type) throws JSONException {
        if (jsonRoutingPoint == null)
            return null;

        RoutingPoint routingPoint = new RoutingPoint();
        routingPoint.setType(type);
        routingPoint.setArrival(getTimeString(jsonRoutingPoint.optString(CONNECTION_STATION_ARRIVAL)));
        routingPoint.setDeparture(getTimeString(jsonRoutingPoint.optString(CONNECTION_STATION_DEPARTURE)));
        routingPoint.setArrivalDate(getDate(jsonRoutingPoint.optLong(CONNECTION_STATION_ARRIVAL_DATE)));
        routingPoint.setDepartureDate(getDate(jsonRoutingPoint.optLong(CONNECTION_STATION_DEPARTURE_DATE)));
        routingPoint.setArrivalDelay(JSONUtil.getOptInteger(jsonRoutingPoint, KEY_ARRIVAL_DELAY));
        routingPoint.setDepartureDelay(JSONUtil.getOptInteger(jsonRoutingPoint, KEY_DEPARTURE_DELAY));
        routingPoint.setPlatform(jsonRoutingPoint.optString(CONNECTION_STATION_PLATFORM));
        routingPoint.setLatitude(JSONUtil.getOptCoordinate(jsonRoutingPoint, CONNECTION_STATION_LATITUDE));
        routingPoint.setLongitude(JSONUtil.getOptCoordinate(jsonRoutingPoint, CONNECTION_STATION_LONGITUDE));
        routingPoint.setName(jsonRoutingPoint.getString(CONNECTION_STATION_NAME));
        routingPoint.setHasProjectedDeparture(jsonRoutingPoint.optBoolean(CONNECTION_STATION_HAS_PROJECTED_DEPARTURE_TIME, false));
        routingPoint.setHasProjectedArrival(jsonRoutingPoint.optBoolean(CONNECTION_STATION_HAS_PROJECTED_ARRIVAL_TIME, false));
        routingPoint.setProjectedDeparture(jsonRoutingPoint.optString(CONNECTION_STATION_DEPARTURE_PROJECTED_TIME));
        routingPoint.setProjectedArrival(jsonRoutingPoint.optString(CONNECTION_STATION_ARRIVAL_PROJECTED_TIME));
        routingPoint.setWayGeometry(jsonRoutingPoint.optString(CONNECTION_STATION_WAY_GEOMETRY));
        routingPoint.setInstruction(jsonRoutingPoint.optString(CONNECTION_STATION_INSTRUCTION));
        routingPoint.setInstructionIcon(jsonRoutingPoint.optString(CONNECTION_STATION_INSTRUCTION_ICON));

        // getRoutingPassList always passes TYPE_ID, so this check holds for every routing point
        // parsed there.
        if (type.equals(TYPE_ID)) {
            String hafasId = jsonRoutingPoint.optString(CONNECTION_STATION_HAFASID);
            if (!TextUtils.isEmpty(hafasId))
                routingPoint.setHafasID(hafasId);
        }

        return routingPoint;
    }

    /**
     * Treats 0 as no date, which covers both a missing key (the optLong default) and an explicit
     * zero. Any other millisecond value becomes a DateTime in the default time zone.
     */
    private static DateTime getDate(long milis) {
        if (milis == 0)
            return null;
        return new DateTime(milis);
    }

    /**
     * Replaces null or empty time text with "n/a", so callers always receive a displayable string.
     */
    private static String getTimeString(String timeString) {
        if (TextUtils.isEmpty(timeString))
            return "n/a";
        return timeString;
    }

    /**
     * Builds the sections in array order and records each one's array index as its position, so
     * the first section has position 0. A null array gives an empty list. optJSONObject returns
     * null for an element that is not an object; getSection then fails on it, and the connection
     * is aborted.
     */
    private static ArrayList<Section> getSections(JSONArray jArrSections) throws JSONException {
        ArrayList<Section> sections = new ArrayList<Section>();

        if (jArrSections != null) {
            int cnt = jArrSections.length();
            for (int i = 0; i < cnt; i++) {
                Section tmpSection = getSection(jArrSections.optJSONObject(i));
                tmpSection.setPosition(i);
                sections.add(tmpSection);
            }
        }

        return sections;
    }

    /**
     * Reads the fields common to every section, then extra fields chosen by section type. JOURNEY
     * and UNKNOWN require the attributes array and take a Station pass list. WALK, BIKE, CAR and
     * TAXI require walkDuration and walkDistance and take a RoutingPoint pass list. DWELLING
     * requires the same two strings but has no pass list, and a type matching none of these gets
     * only the common fields.
     */
    private static Section getSection(JSONObject jsonObject) throws JSONException {
        Section section = new Section();
        section.setSectionType(jsonObject.optString(CONNECTION_SECTION_SECTION_TYPE));
        section.setSectionDescription(jsonObject.optString(CONNECTION_SECTION_SECTION_DESCRIPTION));
        section.setInfoMessages(InfoMessageJSONParser.getInfoMessages(jsonObject.optJSONArray(CONNECTION_INFO_MESSAGES)));
        section.setDisabled(jsonObject.optBoolean(CONNECTION_DISABLED, false));
        // Endpoints receive the section type so that getStation can add additional information for
        // bike, car and taxi sections.
        section.setArrivalStation(getArrivalStation(jsonObject, section.getSectionType()));
        section.setDepartureStation(getDepartureStation(jsonObject, section.getSectionType()));
        section.setJsonObject(jsonObject);

        if (section.getSectionType().equals(SECTIONTYPE_JOURNEY)) {
            // getJSONArray throws if connectionSectionAttributes is missing, while the pass list
            // is optional and becomes an empty list when absent.
            section.setAttributes(getAttributes(jsonObject.getJSONArray(CONNECTION_SECTIONS_SECTION_ATTRIBUTES)));
            section.setPasslist(getPassList(jsonObject.optJSONArray(CONNECTION_SECTIONS_SECTION_PASSLIST)));
        } else if (section.getSectionType().equals(SECTIONTYPE_WALK) || section.getSectionType().equals(SECTIONTYPE_BIKE) || section.getSectionType().equals(SECTIONTYPE_CAR) || section.getSectionType().equals(SECTIONTYPE_TAXI)) {
            section.setWalkDuration(jsonObject.getString(CONNECTION_SECTIONS_SECTION_WALKDURATION));
            section.setWalkDurationMinutes(JSONUtil.getOptInteger(jsonObject, CONNECTION_SECTIONS_SECTION_WALKDURATION_MINUTES));
            section.setWalkDistance(jsonObject.getString(CONNECTION_SECTIONS_SECTION_WALKDISTANCE));
            section.setRoutingPassList(getRoutingPassList(jsonObject.optJSONArray(CONNECTION_SECTIONS_SECTION_PASSLIST)));
        } else if (section.getSectionType().equals(SECTIONTYPE_DWELLING)) {
            section.setWalkDuration(jsonObject.getString(CONNECTION_SECTIONS_SECTION_WALKDURATION));
            section.setWalkDurationMinutes(JSONUtil.getOptInteger(jsonObject, CONNECTION_SECTIONS_SECTION_WALKDURATION_MINUTES));
            section.setWalkDistance(jsonObject.getString(CONNECTION_SECTIONS_SECTION_WALKDISTANCE));
        } else if (section.getSectionType().equals(SECTIONTYPE_UNKNOWN)) {
            section.setAttributes(getAttributes(jsonObject.getJSONArray(CONNECTION_SECTIONS_SECTION_ATTRIBUTES)));
            section.setPasslist(getPassList(jsonObject.optJSONArray(CONNECTION_SECTIONS_SECTION_PASSLIST)));
        }

        return section;
    }

    /**
     * Parses every attribute in order; the array must be non-null, and an element that is not an
     * object makes getJSONObject throw.
     */
    private static ArrayList<Attribute> getAttributes(JSONArray jArrAttributes) throws JSONException {
        ArrayList<Attribute> attributes = new ArrayList<Attribute>();

        int cnt = jArrAttributes.length();
        for (int i = 0; i < cnt; i++) {
            attributes.add(getAttribute(jArrAttributes.getJSONObject(i)));
        }

        return attributes;
    }

    /**
     * icon falls back to "icon_unknown.png" and the other text fields fall back to empty strings,
     * but color is required and throws JSONException when absent.
     */
    private static Attribute getAttribute(JSONObject jSectionAttr) throws JSONException {
        if (jSectionAttr == null)
            return null;

        Attribute attribute = new Attribute();
        attribute.setIcon(jSectionAttr.optString(CONNECTION_ATTRIBUTES_ICON, "icon_unknown.png"));
        attribute.setVehicleName(jSectionAttr.optString(CONNECTION_ATTRIBUTES_VEHICLE_NAME, ""));
        attribute.setLabel(jSectionAttr.optString(CONNECTION_ATTRIBUTES_LABEL, ""));
        attribute.setColor(jSectionAttr.getString(CONNECTION_ATTRIBUTES_COLOR));
        attribute.setShortLabel(jSectionAttr.optString(CONNECTION_ATTRIBUTES_SHORTLABEL, ""));
        attribute.setCategory(jSectionAttr.optString(CONNECTION_ATTRIBUTES_CATEGORY, ""));

        return attribute;
    }

    /**
     * Each pass-list entry becomes an ID-typed RoutingPoint, and an entry that is not an object
     * throws. A null array yields an empty list.
     */
    private static ArrayList<RoutingPoint> getRoutingPassList(JSONArray jArrPassList) throws JSONException {
        ArrayList<RoutingPoint> passlist = new ArrayList<RoutingPoint>();

        if (jArrPassList != null) {
            int cnt = jArrPassList.length();
            for (int i = 0; i < cnt; i++) {
                passlist.add(getRoutingPoint(jArrPassList.getJSONObject(i), TYPE_ID));
            }
        }

        return passlist;
    }

    /**
     * Each entry becomes an ID-typed Station with no section type, so pass-list stations never get
     * additional information.
     */
    private static ArrayList<Station> getPassList(JSONArray jArrPassList) throws JSONException {
        ArrayList<Station> passlist = new ArrayList<Station>();

        if (jArrPassList != null) {
            int cnt = jArrPassList.length();
            for (int i = 0; i < cnt; i++) {
                passlist.add(getStation(jArrPassList.getJSONObject(i), TYPE_ID, null));
            }
        }

        return passlist;
    }

    /**
     * Formats as four-digit year, month and day, then a literal plus sign, then 24-hour hour and
     * minute; for example, a time of 09:05 in the morning ends the string with "+09:05". The
     * fields are taken in the DateTime's own time zone.
     */
    public static String formatDate(DateTime date) {
        String dateString = date.toString(DateTimeFormat.forPattern("yyyy-MM-dd+HH:mm"));

        return dateString;
    }


}
