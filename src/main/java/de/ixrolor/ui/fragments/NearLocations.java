/*
 * Subclasses SearchMapActivity without adding or overriding anything, so it behaves exactly like
 * it.
 */
package de.ixrolor.ui.fragments;

import de.ixrolor.ui.departure.SearchMapActivity;

public class NearLocations extends SearchMapActivity {

}
