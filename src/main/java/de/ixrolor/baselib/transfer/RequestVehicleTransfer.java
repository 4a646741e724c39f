package de.ixrolor.baselib.transfer;

import de.ixrolor.baselib.transfer.modules.connection.common.VehicleType;

/**
 * A vehicle the user offers for the individual transport part of a connection request.
 */
public class RequestVehicleTransfer
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * The kind of vehicle, null until set
     */
    private VehicleType vehicleType;

    public VehicleType getVehicleType()
    {
        return vehicleType;
    }

    public void setVehicleType(VehicleType vehicleType)
    {
        this.vehicleType = vehicleType;
    }
}
