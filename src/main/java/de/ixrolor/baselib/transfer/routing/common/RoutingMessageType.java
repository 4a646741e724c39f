package de.ixrolor.baselib.transfer.routing.common;

/** 
 * Determines the type of a routing message.
 */
public enum RoutingMessageType {

	/**
	 * Describes that there is some type of (error) problem associated with the route. 
	 */
	PROBLEM,

	/**
	 * Describes a warning based around the route.
	 */
	WARNING,

	/**
	 * Supplies additional information about the route.
	 */
	INFO
}
