/*
 * Enumerates four transport categories, including a combined public-and-individual value.
 */
package de.ixrolor.baselib.transfer.modules.connection.common;

public enum TransportType {
	PUBLIC_TRANSPORT,
	INDIVIDUAL_TRANSPORT,
	PUBLIC_INDIVIDUAL_TRANSPORT,
	WALK;
}
