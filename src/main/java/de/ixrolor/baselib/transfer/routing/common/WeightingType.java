package de.ixrolor.baselib.transfer.routing.common;

/**
 * Describes a particular method of weighting a route search.
 *
 */
public enum WeightingType {
	/**
	 * The efficient weighting method.
	 */
	EFFICIENT,

	/**
	 * The shortest weighting method, based upon a minimum length of the calculated route.
	 */
	SHORTEST,

	/**
	 * The fastest weighting method, based upon a minimum travel time of the calculated route.
	 */
	FASTEST;
}
