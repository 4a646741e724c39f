/*
 * Carries the data of one connection search result, almost all of it set and read through plain
 * accessors with no checks. getProjectedDate falls back to the scheduled date, and parsedDate
 * turns a compact date string into a Date in the device time zone. As a Parcelable it carries only
 * the id, date and ticket price, each as a presence byte followed by the string. Every other field
 * comes back at its default.
 */
package de.ixrolor.baselib.logic.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.ixrolor.baselib.transfer.RequestLocationTransfer;
import de.ixrolor.baselib.transfer.RequestStartLocationTransfer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class ConnectionObject implements Parcelable {

    private Station departureStation;
    private Station arrivalStation;
    private String duration;
    private Integer durationMinutes;
    private String date;
    private String projectedDate;

    private String numberOfTransfers;
    /**
     * Raw JSON kept next to the parsed fields; it is not written to the parcel, so it is lost when
     * the object is passed as a Parcelable.
     */
    private JSONObject jsonObject;
    private boolean fastestConnection;
    private String id;
    private boolean hasLeastChanges;
    private InfoMessages infoMessages;
    private ArrayList<Section> sections;
    private String earlierLink;
    private String laterLink;
    private boolean hasAllResults;
    private String ticketListLink;
    private String ticketPrice;
    private Object reports;
    private RequestStartLocationTransfer requestedStart;
    private RequestLocationTransfer requestedStop;
    /**
     * Both sort indexes start at 0 and change only through their setters; nothing in this class
     * computes or compares them.
     */
    private int sortIndexScheduledTime = 0;
    private int sortIndexProjectedTime = 0;
    private boolean disabled = false;

    public ConnectionObject() {
    }

    public Station getArrivalStation() {
        return arrivalStation;
    }

    public void setArrivalStation(Station arrivalStation) {
        this.arrivalStation = arrivalStation;
    }

    public Station getDepartureStation() {
        return departureStation;
    }

    public void setDepartureStation(Station departureStation) {
        this.departureStation = departureStation;
    }

    public InfoMessages getInfoMessages() {
        return infoMessages;
    }

    public void setInfoMessages(InfoMessages infoMessages) {
        this.infoMessages = infoMessages;
    }

    public int getSortIndexScheduledTime() {
        return sortIndexScheduledTime;
    }

    public void setSortIndexScheduledTime(int sortIndexScheduledTime) {
        this.sortIndexScheduledTime = sortIndexScheduledTime;
    }

    public int getSortIndexProjectedTime() {
        return sortIndexProjectedTime;
    }

    public void setSortIndexProjectedTime(int sortIndexProjectedTime) {
        this.sortIndexProjectedTime = sortIndexProjectedTime;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean hasInfoMessages() {
        // Returns false when no InfoMessages holder is set; otherwise the list from
        // getInfoMessages() must be non-null, and any entry makes it true.
        return infoMessages != null && infoMessages.getInfoMessages().size() > 0;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Integer getDurationMinutes() {
        return durationMinutes;
    }

    public void setDurationMinutes(Integer durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProjectedDate() {
        // When projectedDate is null or empty the scheduled date is returned instead, so setting
        // an empty string acts like clearing it.
        return TextUtils.isEmpty(projectedDate) ? date : projectedDate;
    }

    public void setProjectedDate(String projectedDate) {
        this.projectedDate = projectedDate;
    }

    /**
     * Four-digit year, two-digit month and two-digit day with no separators; used only by
     * parsedDate.
     */
    private static final String dateFormat = "yyyyMMdd";

    /**
     * Parses its argument, not the date field, and throws ParseException when the text does not
     * match. A new formatter is made per call because SimpleDateFormat is not thread-safe.
     */
    public Date parsedDate(String date) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
        // The digits are read as midnight local time, so the same string yields a different
        // instant on devices in different zones.
        df.setTimeZone(TimeZone.getDefault()); // The time zone of the device
        // DateFormat.parse may stop before the end of the text, so trailing characters after the
        // eighth digit do not cause an error.
        return df.parse(date);
    }

    /**
     * Counterpart of getNumberOfTransfers; the count is stored as given, as text, without parsing.
     */
    public void setNumberOfTransers(String numberOfTransfers) {
        this.numberOfTransfers = numberOfTransfers;
    }

    public String getNumberOfTransfers() {
        return numberOfTransfers;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getId() {
        return id;
    }

    /**
     * Section type codes as plain strings; comparisons against them must use equals, not ==.
     */
    public static final String SECTIONTYPE_BIKE = "BIKE";
    public static final String SECTIONTYPE_CAR = "CAR";
    public static final String SECTIONTYPE_DWELLING = "DWELLING";
    public static final String SECTIONTYPE_JOURNEY = "JOURNEY";
    public static final String SECTIONTYPE_TAXI = "TAXI";
    public static final String SECTIONTYPE_WALK = "WALK";
    public static final String SECTIONTYPE_UNKNOWN = "UNKNOWN";

    /**
     * These strings equal the constant names of ConnectionPoint.CONNECTION_POINT_TYPE, so that
     * enum's toString() matches them.
     */
    public static final String CONNECTION_TYPE_POI = "POI";
    public static final String CONNECTION_TYPE_GEO = "GEO";
    public static final String CONNECTION_TYPE_ID = "ID";

    public void setId(String id) {
        this.id = id;
    }

    public boolean getFastestConnection() {
        return fastestConnection;
    }

    public void setFastestConnection(boolean fastestConnection) {
        this.fastestConnection = fastestConnection;
    }

    public boolean getHasLeastChanges() {
        return hasLeastChanges;
    }

    public void setHasLeastChanges(boolean hasLeastChanges) {
        this.hasLeastChanges = hasLeastChanges;
    }

    public String getEarlierLink() {
        return earlierLink;
    }

    public void setEarlierLink(String earlierLink) {
        this.earlierLink = earlierLink;
    }

    public String getLaterLink() {
        return laterLink;
    }

    public void setLaterLink(String laterLink) {
        this.laterLink = laterLink;
    }

    public boolean isHasAllResults() {
        return hasAllResults;
    }

    public void setHasAllResults(boolean hasAllResults) {
        this.hasAllResults = hasAllResults;
    }

    public String getTicketListLink() {
        return ticketListLink;
    }

    public void setTicketListLink(String ticketListLink) {
        this.ticketListLink = ticketListLink;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public Object getReports() {
        return reports;
    }

    public void setReports(Object reports) {
        this.reports = reports;
    }

    public RequestStartLocationTransfer getRequestedStart() {
        return requestedStart;
    }

    public void setRequestedStart(RequestStartLocationTransfer requestedStart) {
        this.requestedStart = requestedStart;
    }

    public RequestLocationTransfer getRequestedStop() {
        return requestedStop;
    }

    public void setRequestedStop(RequestLocationTransfer requestedStop) {
        this.requestedStop = requestedStop;
    }

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three fields are written; after a round trip every other field holds its
        // default (null, false or 0).
        writeOptString(dest, id);
        writeOptString(dest, date);
        writeOptString(dest, ticketPrice);
    }

    public static final Parcelable.Creator<ConnectionObject> CREATOR = new Parcelable.Creator<ConnectionObject>() {

        @Override
        public ConnectionObject[] newArray(int size) {
            return new ConnectionObject[size];
        }

        @Override
        public ConnectionObject createFromParcel(Parcel source) {
            // Delegates to the private constructor, which reads fields in the order writeToParcel
            // wrote them.
            return new ConnectionObject(source);
        }
    };

    private ConnectionObject(Parcel in) {
        // Same order as writeToParcel: id, date, ticket price; reordering either side shifts every
        // following value into the wrong field.
        id = readOptString(in);
        date = readOptString(in);
        ticketPrice = readOptString(in);
    }

    private void writeOptString(Parcel out, String string) {
        // The presence byte lets null survive: null becomes a single 0 byte, a non-null string a 1
        // byte followed by the string.
        writeBoolean(out, string != null);
        if (string != null) {
            out.writeString(string);
        }
    }

    private String readOptString(Parcel in) {
        return readBoolean(in) ? in.readString() : null;
    }

    private void writeOptDouble(Parcel out, Double value) {
        // Same presence-byte scheme as writeOptString, applied to a boxed Double so null can be
        // told apart from 0.0.
        writeBoolean(out, value != null);
        if (value != null) {
            out.writeDouble(value);
        }
    }

    private Double readOptDouble(Parcel in) {
        return readBoolean(in) ? in.readDouble() : null;
    }

    private void writeBoolean(Parcel out, boolean value) {
        out.writeByte((byte) (value ? 1 : 0));
    }

    private boolean readBoolean(Parcel in) {
        // Only byte 1 decodes as true; any other value, for example 2, reads as false.
        return in.readByte() == 1;
    }
    //endregion
}
