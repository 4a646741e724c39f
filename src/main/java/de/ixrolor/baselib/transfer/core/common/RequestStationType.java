/*
 * Enumerates the three station kinds a request can carry: ID, GEO and POI.
 */
package de.ixrolor.baselib.transfer.core.common;

public enum RequestStationType {
	ID,
    GEO,
    POI;

}
