package de.ixrolor.ui.routing;

/**
 * Constants for drawing the foot path
 *
 */
public class ConstantValuesFootPath {

	// color for foot path
	public static final String PATH_COLOR = "#619F37";

}
