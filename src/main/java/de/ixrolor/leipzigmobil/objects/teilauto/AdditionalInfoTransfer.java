package de.ixrolor.leipzigmobil.objects.teilauto;

/**
 * Additional data of a car ("additionalInfo"), filled by AdditionalInfoTransferParser. A missing
 * number stays 0 and missing text the empty string.
 */
public class AdditionalInfoTransfer {

    private int seats;
    private int doors;
    private String colour;
    private String fuelType;
    private String chargeLevel;

    public int getSeats() {
        return seats;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public int getDoors() {
        return doors;
    }

    public void setDoors(int doors) {
        this.doors = doors;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setChargeLevel(String chargeLevel) {
        this.chargeLevel = chargeLevel;
    }
}
