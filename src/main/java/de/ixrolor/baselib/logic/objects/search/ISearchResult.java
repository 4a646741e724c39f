/*
 * Shared contract for search results: a name and an explicit equals.
 */
package de.ixrolor.baselib.logic.objects.search;

public interface ISearchResult {
	
	public String getName();

	@Override
	public boolean equals(Object o);
}
