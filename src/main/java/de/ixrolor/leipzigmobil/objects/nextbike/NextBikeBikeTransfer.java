/*
 * Holds one bike's identifier, type, state and parkable flag as a plain bean. Each getter returns
 * what its setter last stored. Unset fields stay null, or false for parkable, and the type
 * accessors keep the underscore spelling of their field.
 */
package de.ixrolor.leipzigmobil.objects.nextbike;

public class NextBikeBikeTransfer {

    private String bikeID;
    private String bike_type;
    private String state;
    private boolean parkable;

    public String getBikeID() {
        return bikeID;
    }

    public void setBikeID(String bikeID) {
        this.bikeID = bikeID;
    }

    public String getBike_type() {
        return bike_type;
    }

    public void setBike_type(String bike_type) {
        this.bike_type = bike_type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isParkable() {
        return parkable;
    }

    public void setParkable(boolean parkable) {
        this.parkable = parkable;
    }
}
