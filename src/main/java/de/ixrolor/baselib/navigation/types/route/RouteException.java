/*
 * Checked exception carrying only a message, extended by the route file parser's exception.
 */
package de.ixrolor.baselib.navigation.types.route;

public class RouteException extends Exception {
	private static final long serialVersionUID = 1L;

	public RouteException(String string) {
		super(string);
	}
}
