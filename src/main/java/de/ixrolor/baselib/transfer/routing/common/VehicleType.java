package de.ixrolor.baselib.transfer.routing.common;

/**
 * Enum containing the vehicle types available for routing.
 */
public enum VehicleType {
	/**
	 * FOOT exists only here, while PEDELEC and MOTORBIKE exist only in the connection enum.
	 */
	CAR,
	ELECTRICCAR,
	BIKE,
	FOOT;
}
