/*
 * Enumerates the section kinds a connection can consist of, including UNKNOWN.
 */
package de.ixrolor.baselib.transfer.modules.connection.common;

public enum ConnectionSectionType {
	WALK,
	JOURNEY,
	CAR,
	BIKE,
	FMS,
	UNKNOWN;
}
