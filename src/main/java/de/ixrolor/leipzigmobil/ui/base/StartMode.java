/*
 * Fixed set of start modes, compared as enum constants.
 */
package de.ixrolor.leipzigmobil.ui.base;

public enum StartMode {
	NORMAL,
	SEARCH,
	FAQ;
}
