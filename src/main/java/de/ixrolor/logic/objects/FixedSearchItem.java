package de.ixrolor.logic.objects;

import android.text.TextUtils;

import de.ixrolor.baselib.logic.objects.search.ISearchResult;

/**
 * Fixed drop-down item of the location search (current position, map, shortcuts): it carries only
 * the label shown in the list.
 */
public abstract class FixedSearchItem implements ISearchResult {

	private String name;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Two items are equal when they are of the same kind and show the same label, so a search
	 * field adds such an item only once.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		return TextUtils.equals(name, ((FixedSearchItem) o).name);
	}

	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : 0;
	}

	@Override
	public String toString() {
		return name;
	}
}
