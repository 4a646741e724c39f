package de.ixrolor.logic.objects;

/**
 * Fixed drop-down item of the location search that opens the saved shortcuts (favourites) to pick
 * a place. It carries only the label shown in the list.
 */
public class SearchFromShortcuts extends FixedSearchItem {
}
