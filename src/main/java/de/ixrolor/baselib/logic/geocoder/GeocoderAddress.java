/*
 * Wraps an Android Address together with a ready-made display string so the pair can be passed
 * between components through a Parcel. The Parcel constructor must read the fields in the same
 * order that writeToParcel writes them: the Address first, then the display name.
 */
package de.ixrolor.baselib.logic.geocoder;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

public class GeocoderAddress implements Parcelable {
    /**
     * Not checked for null here, but writeToParcel calls a method on it, so it must be set before
     * parceling.
     */
    private Address address;
    private String displayName = null;

    public GeocoderAddress(Address address, String displayName) {
        this.address = address;
        this.displayName = displayName;
    }

    /**
     * Reads the Address through the platform's own CREATOR, then the string. Swapping these two
     * steps would read the string from the Address's position in the Parcel.
     */
    private GeocoderAddress(Parcel in) {
        address = Address.CREATOR.createFromParcel(in);
        displayName = in.readString();
    }

    public Address getAddress() {
        return address;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Address is written before the display name; the Parcel constructor depends on this
        // order.
        address.writeToParcel(out, flags);
        out.writeString(displayName);
    }

    /**
     * createFromParcel hands off to the private Parcel constructor. newArray only allocates an
     * array of null slots.
     */
    public static final Parcelable.Creator<GeocoderAddress> CREATOR = new Parcelable.Creator<GeocoderAddress>() {
                                                                        public GeocoderAddress createFromParcel(
                                                                                Parcel in) {
                                                                            return new GeocoderAddress(in);
                                                                        }

                                                                        public GeocoderAddress[] newArray(int size) {
                                                                            return new GeocoderAddress[size];
                                                                        }
                                                                    };
}
