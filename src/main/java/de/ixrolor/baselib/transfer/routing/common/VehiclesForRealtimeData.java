package de.ixrolor.baselib.transfer.routing.common;

/**
 * Enum containing all vehicle types for which realtimedata is supported
 */
public enum VehiclesForRealtimeData {
	/**
	 * These names match routing VehicleType constants, so VehicleType.valueOf(name()) converts
	 * between them.
	 */
	CAR,
	ELECTRICCAR;
}
