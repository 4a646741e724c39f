/*
 * Search detail holding a list of bike id strings, stored and returned as given.
 */
package de.ixrolor.baselib.logic.objects.search;

import java.util.ArrayList;

public class NextBikeDetailInformation extends AbstractSearchDetail {
	
	private ArrayList<String> bikeIds;

	public ArrayList<String> getBikeIds() {
		return bikeIds;
	}

	public void setBikeIds(ArrayList<String> bikeIds) {
		this.bikeIds = bikeIds;
	}	

}
