package de.ixrolor.baselib.logic.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.search.AbstractAddressDetailOwner;
import de.ixrolor.baselib.logic.objects.search.AddressDetails;

import org.apache.commons.lang3.StringUtils;

/**
 * Connector/Datenklasse zur Anfrage von Verbindungen
 *
 */
public class ConnectionPoint implements Parcelable, Cloneable {

    /**
     * Typen einer {@link ConnectionPoint}, die zur Verbindungssuche verwendet werden können.
     */
    public enum CONNECTION_POINT_TYPE {
        /**
         * Wird gesetzt, wenn der {@link ConnectionPoint} auf Basis von geografischen Koordinaten im Raum zustande kommt.
         */
        GEO,
        /**
         * Wird gesetzt, wenn der {@link ConnectionPoint} aus der Auswahl eines PoIs geleitet wurde.
         */
        POI, // But requires id!

        /**
         * Wird gesetzt, wenn der {@link ConnectionPoint} auf einer Stations-Id basiert.
         */
        ID
    }

    private AddressDetails addressDetails;

    protected String name = null;
    protected String id;
    protected CONNECTION_POINT_TYPE type = null;
    private Double latitude = null;
    private Double longitude = null;
    private boolean currentLocation = false;
    private String poiType = null;

    public ConnectionPoint() {

    }

    /**
     * Station-id point. No coordinates are set, so latitude and longitude stay null.
     */
    public ConnectionPoint(String name, String stationId) {
        this.name = name;
        id = stationId;
        this.type = CONNECTION_POINT_TYPE.ID;
    }

    /**
     * Coordinate point. The name is not checked and may be null.
     */
    public ConnectionPoint(String name, Double latitude, Double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = CONNECTION_POINT_TYPE.GEO;
    }

    /**
     * The coordinates are primitives here, so a POI point built this way always has both latitude
     * and longitude.
     */
    public ConnectionPoint(String name, String poiId, String poiType, double latitude, double longitude) {
        this.name = name;
        this.id = poiId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiType = poiType;
        this.type = CONNECTION_POINT_TYPE.POI;
    }

    /**
     * Basis-Konstruktor für den Aufbau des derzeitigen Standortes. Wenn <code>currentLocation</code> <code>true</code> ist, werden Name und Id zurückgesetzt und der Typ GEO gesetzt.
     * @param currentLocation Falls es sich um den aktuellen Standort handelt
     */
    public ConnectionPoint(boolean currentLocation) {
        // When the flag is false nothing else is set. The type stays null, and getType then
        // derives it from the id.
        this.currentLocation = currentLocation;
        if (currentLocation) {
            this.name = null;
            this.id = null;
            this.type = CONNECTION_POINT_TYPE.GEO;
        }
    }

    /**
     * Basis-Konstruktor für den Aufbau des derzeitigen Standortes. Wenn <code>currentLocation</code> <code>true</code> ist, werden Name und Id zurückgesetzt und der Typ GEO gesetzt.
     * @param currentLocation Falls es sich um den aktuellen Standort handelt
     * @param latitude Der Breitengrad
     * @param longitude Der Längengrad
     */
    public ConnectionPoint(boolean currentLocation, Double latitude, Double longitude) {
        this.currentLocation = currentLocation;
        this.latitude = latitude;
        this.longitude = longitude;
        if (currentLocation) {
            this.name = null;
            this.id = null;
            this.type = CONNECTION_POINT_TYPE.GEO;
        }
    }

    /**
     * Erzeugt aus der <code>IStation</code> einen <code>ConnectionPoint</code>.
     * Setzt dabei alle relevanten Parameter, um im Anschluss eine Verbindung suchen zu können.
     * @param station
     */
    public ConnectionPoint(IStation station) {
        // The type is ID even when the station id is null. A non-empty address-details label
        // replaces the station name.
        this.name = station.getName();
        this.id = station.getId();
        this.latitude = station.getLatitude();
        this.longitude = station.getLongitude();
        this.type = CONNECTION_POINT_TYPE.ID;
        if (station instanceof AbstractAddressDetailOwner) {
            this.setAddressDetails(((AbstractAddressDetailOwner) station).getAddressDetails());
            if (getAddressDetails() != null && StringUtils.isNotEmpty(getAddressDetails().getLabel())) {
                this.name = getAddressDetails().getLabel();
            }
        }
    }

    /**
     * Erzeugt aus dem <code>IPoi</code> einen <code>ConnectionPoint</code>.
     * Setzt dabei alle relevanten Parameter, um im Anschluss eine Verbindung suchen zu können.
     * @param poi
     */
    public ConnectionPoint(IPoi poi) {
        // The type is POI whatever the id holds. A non-empty address-details label replaces the
        // POI name.
        this.name = poi.getName();
        this.id = poi.getId();
        this.latitude = poi.getLatitude();
        this.longitude = poi.getLongitude();
        this.poiType = poi.getPoiType();
        this.type = CONNECTION_POINT_TYPE.POI;
        if (poi instanceof AbstractAddressDetailOwner) {
            this.setAddressDetails(((AbstractAddressDetailOwner) poi).getAddressDetails());
            if (getAddressDetails() != null && StringUtils.isNotEmpty(getAddressDetails().getLabel())) {
                this.name = getAddressDetails().getLabel();
            }
        }
    }

    /**
     * Erzeugt aus der <code>IAddress</code> einen <code>ConnectionPoint</code>.
     * Setzt dabei alle relevanten Parameter, um im Anschluss eine Verbindung suchen zu können.
     * @param address
     */
    public ConnectionPoint(IAddress address) {
        // No id is set, so the point relies on its coordinates. A non-empty address-details label
        // replaces the address name.
        this.name = address.getName();
        this.latitude = address.getLatitude();
        this.longitude = address.getLongitude();
        this.type = CONNECTION_POINT_TYPE.GEO;
        if (address instanceof AbstractAddressDetailOwner) {
            this.setAddressDetails(((AbstractAddressDetailOwner) address).getAddressDetails());
            if (getAddressDetails() != null && StringUtils.isNotEmpty(getAddressDetails().getLabel())) {
                this.name = getAddressDetails().getLabel();
            }
        }
    }

    /**
     * Erzeugt eine flache Kopie des Connection-Points.
     *
     * @return Erzeugte Kopie des ursprünglichen Connection-Points.
     */
    @Override
    public ConnectionPoint clone() {
        // Shallow copy: the clone shares the same AddressDetails instance, so changing it affects
        // both objects.
        try {
            return (ConnectionPoint) super.clone();
        }
        catch (CloneNotSupportedException e) {
            // This cannot be reached, because the class implements Cloneable.
            throw new InternalError();
        }
    }

    /**
     * Liefert den Namen des Objektes.
     */
    public String getName() {
        return name;
    }

    /**
     * Liefert die EX_ID des Objektes.
     */
    public String getStationId() {
        return id;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    /**
     * Setzt den Breitengrad.
     * @param latitude Breitengrad
     * @deprecated
     */
    @Deprecated
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    /**
     * Setzt den Längengrad.
     * @param longitude Längengrad
     * @deprecated
     */
    @Deprecated
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public boolean isCurrentLocation() {
        return currentLocation;
    }

    public AddressDetails getAddressDetails() {
        return addressDetails;
    }

    public void setAddressDetails(AddressDetails addressDetails) {
        this.addressDetails = addressDetails;
    }

    public boolean hasType() {
        return this.type != null;
    }

    public CONNECTION_POINT_TYPE getType() {
        // Without an explicit type the result is ID when an id is present and GEO otherwise. POI
        // is never derived here.
        if (this.type == null) {
            return !TextUtils.isEmpty(this.id) ? CONNECTION_POINT_TYPE.ID : CONNECTION_POINT_TYPE.GEO;
        }
        return this.type;
    }

    public String getPoiType() {
        return poiType;
    }

    public boolean isValid() {
        // True when any one of these holds: an explicit type, the current-location flag, a
        // non-empty id, or a non-empty name with both coordinates. A point with coordinates but no
        // name, type or id is invalid.
        return this.type != null || this.currentLocation || !TextUtils.isEmpty(this.id) || (!TextUtils.isEmpty(this.name) && this.latitude != null && this.longitude != null);
    }

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the Parcel constructor, which reads by position.
        writeOptString(out, name);
        writeOptString(out, id);
        writeOptDouble(out, latitude);
        writeOptDouble(out, longitude);
        writeBoolean(out, this.currentLocation);
        writeOptString(out, poiType);
        writeOptType(out, type);
        // Gson writes null details as the JSON text "null", so the presence flag is always set.
        // fromJson turns that text back into null.
        String addressDetailJson = new Gson().toJson(addressDetails);
        writeOptString(out, addressDetailJson);
    }

    public static final Parcelable.Creator<ConnectionPoint> CREATOR = new Parcelable.Creator<ConnectionPoint>() {

        @Override
        public ConnectionPoint[] newArray(int size) {
            return new ConnectionPoint[size];
        }

        @Override
        public ConnectionPoint createFromParcel(Parcel in) {
            return new ConnectionPoint(in);
        }
    };

    private ConnectionPoint(Parcel in) {
        name = readOptString(in);
        id = readOptString(in);
        latitude = readOptDouble(in);
        longitude = readOptDouble(in);
        currentLocation = readBoolean(in);
        poiType = readOptString(in);
        type = readType(in);
        String addressDetailJson = readOptString(in);
        AddressDetails addressDetails = new Gson().fromJson(addressDetailJson, AddressDetails.class);
        setAddressDetails(addressDetails);
    }

    private void writeOptString(Parcel out, String string) {
        writeBoolean(out, string != null);
        if (string != null) {
            out.writeString(string);
        }
    }

    private String readOptString(Parcel in) {
        return readBoolean(in) ? in.readString() : null;
    }

    private void writeOptDouble(Parcel out, Double value) {
        writeBoolean(out, value != null);
        if (value != null) {
            out.writeDouble(value);
        }
    }

    private Double readOptDouble(Parcel in) {
        return readBoolean(in) ? in.readDouble() : null;
    }

    private CONNECTION_POINT_TYPE readType(Parcel in) {
        // writeOptType writes the name via toString, which for this enum is the constant name, so
        // valueOf reads it back. An unknown name throws IllegalArgumentException.
        return readBoolean(in) ? CONNECTION_POINT_TYPE.valueOf(in.readString()) : null;
    }

    private void writeOptType(Parcel out, CONNECTION_POINT_TYPE value) {
        writeBoolean(out, value != null);
        if (value != null) {
            out.writeString(value.toString());
        }
    }

    private void writeBoolean(Parcel out, boolean value) {
        out.writeByte((byte) (value ? 1 : 0));
    }

    private boolean readBoolean(Parcel in) {
        return in.readByte() == 1;
    }

    //endregion
}
