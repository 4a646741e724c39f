/*
 * Extends AdditionalInformation with three SearchPoi references, each held and returned exactly as
 * set. Each one is null until assigned, so callers must handle a missing station of any kind.
 */
package de.ixrolor.baselib.logic.objects;

import de.ixrolor.baselib.logic.objects.search.SearchPoi;

public class MobiPointAdditionalInfo extends AdditionalInformation {
	private SearchPoi nextBikeStation;
	private SearchPoi taxiStation;
	private SearchPoi teilAutoStation;
	
	public SearchPoi getNextBikeStation() {
		return nextBikeStation;
	}
	public void setNextBikeStation(SearchPoi nextBikeStation) {
		this.nextBikeStation = nextBikeStation;
	}
	public SearchPoi getTeilAutoStation() {
		return teilAutoStation;
	}
	public void setTeilAutoStation(SearchPoi teilAutoStation) {
		this.teilAutoStation = teilAutoStation;
	}
	public SearchPoi getTaxiStation() {
		return taxiStation;
	}
	public void setTaxiStation(SearchPoi taxiStation) {
		this.taxiStation = taxiStation;
	}
}
