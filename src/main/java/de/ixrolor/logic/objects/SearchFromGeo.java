package de.ixrolor.logic.objects;

/**
 * Fixed drop-down item of the location search that stands for the device's current position.
 * Picking it asks the listener for the current location instead of resolving a search result.
 */
public class SearchFromGeo extends FixedSearchItem {
}
