/*
 * Enumerates vehicle kinds, from car variants to bike, motorbike and pedelec.
 */
package de.ixrolor.baselib.transfer.modules.connection.common;

public enum VehicleType {
	CAR,
	PLUGIN_HYBRID_CAR,
	ELECTRIC_CAR,
	BIKE,
	MOTORBIKE,
	PEDELEC;
}
