/*
 * Holds a vehicle id and its x and y coordinates as given by the caller, with getters and setters.
 * The coordinates are boxed Doubles, so null is allowed for each of them.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;

public class TaxiVehicleTransfer {

  private static final String KEY_VEHICLE_ID = "vehicleId";
  private static final String KEY_X_COORDINATE = "xCoordinate";
  private static final String KEY_Y_COORDINATE = "yCoordinate";

  private ConnectionPoint connectionPoint;
  private String vehicleId;
  private Double xCoordinate;
  private Double yCoordinate;
  
  /**
   * Stores the arguments as they are, without validation; nulls are accepted.
   */
  public TaxiVehicleTransfer(String vehicleId, Double xCoordinate,
      Double yCoordinate) {
    this.vehicleId = vehicleId;
    this.xCoordinate = xCoordinate; 
    this.yCoordinate = yCoordinate;
  }
  
  public String getVehicleId() {
    return vehicleId;
  }

  public Double getxCoordinate() {
    return xCoordinate;
  }

  public Double getyCoordinate() {
    return yCoordinate;
  }

  public void setVehicleId(String vehicleId) {
    this.vehicleId = vehicleId;
  }

  public void setxCoordinate(Double xCoordinate) {
    this.xCoordinate = xCoordinate;
  }

  public void setyCoordinate(Double yCoordinate) {
    this.yCoordinate = yCoordinate;
  }
}
