/*
 * Search result whose name is its search string, with a type and refine id kept beside it; it has
 * only the default constructor, so its inherited address details stay null until set.
 */
package de.ixrolor.baselib.logic.objects.search;

public class SearchRefinement extends AbstractAddressDetailOwner implements ISearchResult {

	private String searchString;
	private String type;
	private String refineId;
	
	@Override
	public String getName() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	
	public String getSearchString() {
		return searchString;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}

	public void setRefineId(String refineId) {
		this.refineId = refineId;
	}
	
	public String getRefineId() {
		return refineId;
	}
}
