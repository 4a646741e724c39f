/*
 * Holds a list of poi categories and derives from it a subset shown on screen, lookups by type or
 * name, and lists of type strings. The on-screen subset is cached on first use. setPoiCategories
 * clears that cache, so the cached subset always reflects the list last passed in.
 */
package de.ixrolor.baselib.logic.objects;

import de.ixrolor.baselib.logic.objects.search.SearchPoi;

import java.util.ArrayList;
import java.util.Iterator;

public class PoiContainer {
	ArrayList<PoiCategory> poiCategories;
	ArrayList<PoiCategory> filterablePoiCategories;

	public ArrayList<PoiCategory> getPoiCategories() {
		return poiCategories;
	}

	/**
	 * Returns null when no categories are set. Otherwise, on the first call it keeps the
	 * categories whose isShowOnScreen is true. Later changes made to the same list in place are
	 * not picked up until setPoiCategories runs again.
	 */
	public ArrayList<PoiCategory> getFilterablePoiCategories() {
		if (poiCategories == null) {
			return null;
		}
		if (filterablePoiCategories == null) {
			this.filterablePoiCategories = new ArrayList<PoiCategory>();
			for (PoiCategory category : poiCategories) {
				if (category.isShowOnScreen()) {
					filterablePoiCategories.add(category);
				}
			}
		}
		return filterablePoiCategories;
	}

	public ArrayList<String> getFilterablePoiCategoriesAsString() {
		ArrayList<PoiCategory> categories = getFilterablePoiCategories();
		ArrayList<String> listAsString = new ArrayList<String>();

		// Maps each on-screen category to its poi type string, keeping the category order.
		for (PoiCategory cat : categories)
			listAsString.add(cat.getPoiType());

		return listAsString;
	}

	public void setPoiCategories(ArrayList<PoiCategory> poiCategories) {
		this.poiCategories = poiCategories;
		this.filterablePoiCategories = null;
	}

	/**
	 * Compares poi types ignoring case and returns the first match, or null when none matches;
	 * poiCategories must already be set.
	 */
	public PoiCategory getCategoryForPoiType(String type) {
		PoiCategory category;
		for (Iterator<PoiCategory> iterator = this.poiCategories.iterator(); iterator.hasNext();) {
			category = iterator.next();
			if (category.getPoiType().equalsIgnoreCase(type)) {
				return category;
			}
		}
		return null;
	}

	/**
	 * Same first-match rule as the type lookup, applied to the category name.
	 */
	public PoiCategory getCategoryForPoiName(String name) {
		PoiCategory category;
		for (Iterator<PoiCategory> iterator = this.poiCategories.iterator(); iterator.hasNext();) {
			category = iterator.next();
			if (category.getName().equalsIgnoreCase(name)) {
				return category;
			}
		}
		return null;
	}

	public PoiCategory getCategoryFromSearchResult(SearchPoi s) {
		return getCategoryForPoiType(s.getPoiType());
	}

	/**
	 * Covers every category, not only those shown on screen as getFilterablePoiCategoriesAsString
	 * does.
	 */
	public ArrayList<String> getPoiFilter() {
		ArrayList<String> poiFilter = new ArrayList<String>();
		for (PoiCategory tmpCategory : getPoiCategories()) {
			poiFilter.add(tmpCategory.getPoiType());
		}
		return poiFilter;
	}
}
