/*
 * Pluggable test of whether two route steps count as equal, separate from RouteStep.equals.
 */
package de.ixrolor.baselib.navigation.types.route;

public interface RouteStepComparator {

    boolean isEqual(RouteStep step1, RouteStep step2);
}
