/*
 * Holds the two time modes a request can use, ARR and DEP.
 */
package de.ixrolor.baselib.transfer.core.common;

public enum RequestTimeMode {

	ARR,

    DEP;
}
