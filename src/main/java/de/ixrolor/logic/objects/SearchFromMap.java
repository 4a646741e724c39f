package de.ixrolor.logic.objects;

/**
 * Fixed drop-down item of the location search that opens the map to pick a place. It carries only
 * the label shown in the list.
 */
public class SearchFromMap extends FixedSearchItem {
}
