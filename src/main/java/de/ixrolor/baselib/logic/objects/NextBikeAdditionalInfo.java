/*
 * Extends AdditionalInformation with a list of bike id strings and a floating flag, both held as
 * set and null until assigned.
 */
package de.ixrolor.baselib.logic.objects;

import java.util.ArrayList;

public class NextBikeAdditionalInfo extends AdditionalInformation {
	private ArrayList<String> bikeIds;
	private Boolean isFloating;
	
	public ArrayList<String> getBikeIds() {
		return bikeIds;
	}
	public void setBikeIds(ArrayList<String> bikeIds) {
		this.bikeIds = bikeIds;
	}
	/**
	 * Returns a Boolean that is null until setIsFloating runs, so unboxing it to boolean before
	 * then throws.
	 */
	public Boolean isFloating(){
		return isFloating;
	}
	public void setIsFloating(Boolean isFloating){
		this.isFloating = isFloating;
	}
}
