/*
 * Holds one vehicle as built by CarTransferParser: pool and vehicle ids, license plate, name,
 * additional info, station, equipment list and the JSON object it came from. It is a plain holder
 * with getters and setters and no logic.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import java.util.List;

import org.json.JSONObject;

public class CarTransfer {

    private int vehiclePoolUID;
    private int vehicleUID;
    private String licensePlate;
    private AdditionalInfoTransfer additionalInfo;
    private StationTransfer station;

    /**
     * When the parser gets a non-null car object this is a list, empty if the JSON has no
     * equipments array. It stays null when the car JSON itself was null.
     */
    private List<EquipmentTransfer> equipments;

    private String name;

    /**
     * Source object; it remains null when the parser received no car JSON.
     */
    private JSONObject json;

    public List<EquipmentTransfer> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<EquipmentTransfer> equipments) {
        this.equipments = equipments;
    }

    public int getVehicleUID() {
        return vehicleUID;
    }

    public void setVehicleUID(int vehicleUID) {
        this.vehicleUID = vehicleUID;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public AdditionalInfoTransfer getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(AdditionalInfoTransfer additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public StationTransfer getStation() {
        return station;
    }

    public void setStation(StationTransfer station) {
        this.station = station;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public int getVehiclePoolUID() {
        return vehiclePoolUID;
    }

    public void setVehiclePoolUID(int vehiclePoolUID) {
        this.vehiclePoolUID = vehiclePoolUID;
    }
}
