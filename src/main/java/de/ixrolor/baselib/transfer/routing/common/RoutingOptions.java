/*
 * Enumerates three routing options: NORMAL, ROADWORK and REALTIME.
 */
package de.ixrolor.baselib.transfer.routing.common;

public enum RoutingOptions {
	NORMAL,
	ROADWORK,
	REALTIME
}
