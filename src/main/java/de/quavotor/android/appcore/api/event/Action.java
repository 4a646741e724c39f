/*
 * String constants for event actions, of the String type IEvent uses for its action. Each value
 * equals its constant's name. The private constructor blocks instantiation.
 */
package de.quavotor.android.appcore.api.event;

public final class Action {

	/**
	 * private constructor
	 */
	private Action() {
		// nothing to do
	}

	public static final String START = "START";
	public static final String CLOSE = "CLOSE";

	public static final String SELECT = "SELECT";
	public static final String UPDATE = "UPDATE";
	public static final String DELETE = "DELETE";

	public static final String SUCCESS = "SUCCESS";
	public static final String NOTFOUND = "NOTFOUND";
	public static final String ERROR = "ERROR";
}
