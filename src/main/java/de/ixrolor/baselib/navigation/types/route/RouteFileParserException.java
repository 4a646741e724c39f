/*
 * Checked RouteException subtype that carries only a message; the GPX route parser raises it for
 * every structural or format error.
 */
package de.ixrolor.baselib.navigation.types.route;

public class RouteFileParserException extends RouteException {
	private static final long serialVersionUID = 1L;

	public RouteFileParserException(String string) {
		super(string);
	}
}
