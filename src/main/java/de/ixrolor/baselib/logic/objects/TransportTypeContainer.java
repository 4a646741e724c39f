/*
 * Turns transport type positions into '0'/'1' mask strings and back. Each type carries a 1-based
 * position, and index position-1 of a full mask stands for it; the full length is the largest
 * position. setCategoryBitMasks writes one such mask per category plus the union mask, and the
 * other methods convert between a full mask and a reduced form that keeps only positions that have
 * a type. Both lists must be set before any mask method runs.
 */
package de.ixrolor.baselib.logic.objects;

import java.util.ArrayList;
import java.util.Iterator;

public class TransportTypeContainer {

	/**
	 * Variables
	 */
	private ArrayList<TransportCategory> transportCategories;
	private ArrayList<TransportType> transportTypes;
	
	private String defaultMask;
	private String allTypesMask;
	
	/**
	 * Getter and Setter
	 */
	public String getDefaultMask() {
		return defaultMask;
	}
	public String getReducedMask() {
		return reduceMask(getDefaultMask());
	}
	
	private String reduceMask(String mask) {
		// add start '0'
		while(mask.length() < getMaxNumberOfTypes()) {
			mask = '0' + mask;
		}
		
		StringBuilder maskBuilder = new StringBuilder(mask);
		
		// remove wrong positions from mask
		int posCount = 0;
		// posCount is the index in the shrinking builder and advances only on kept characters,
		// because each deletion shifts the rest left. Example with types at positions 1 and 3:
		// "11" pads to "011", position 2 is deleted, giving "01".
		for(int k = 1; k <= mask.length(); k++) {
						
			if (!isTypeForPosition(k)) maskBuilder.deleteCharAt(posCount);
			else posCount++;
			
		}
		
		return maskBuilder.toString();
	}
	public void setDefaultMask(String defaultMask) {
		this.defaultMask = defaultMask;
	}
	public String getAllTypesMask() {
		return allTypesMask;
	}
	public ArrayList<TransportCategory> getTransportCategories() {
		return transportCategories;
	}
	public void setTransportCategories(ArrayList<TransportCategory> transportCategories) {
		this.transportCategories = transportCategories;
	}
	public ArrayList<TransportType> getTransportTypes() {
		return transportTypes;
	}
	public void setTransportTypes(ArrayList<TransportType> transportTypes) {
		this.transportTypes = transportTypes;
	}
	
	/**
	 * Methods
	 */
	public void setCategoryBitMasks() {
		
		// find out how many character the string should have. (e.g .set to idx of maximum typevalue)
		int sizeOfString = 0;
		// With no types the length stays 0 and every mask is empty.
		for  (TransportType transportType : transportTypes) {
			if (transportType.getPosition() > sizeOfString) {
				sizeOfString = transportType.getPosition();
			}
		}
		
		// create string with sizeOfString characters and fill with '0'
		StringBuffer sbAllTypes = new StringBuffer(sizeOfString);
		for (int i=0; i < sizeOfString; i++) {
			sbAllTypes.append('0');
		}
		
		// for each category create mask. Iterate over each category, set the appropriate bits to '1' and save the mask to the category
		for (TransportCategory tmpCategory : transportCategories) {
			// string with sizeOfString characters
			StringBuffer sb = new StringBuffer(sizeOfString);
			for (int i=0; i < sizeOfString; i++) {
				sb.append('0');
			}
			// set appropriate bits to '1'
			for (int i=1 ;i <= sb.toString().length(); i++) {
				TransportType type = getTypeForPosition(i);
				if(type != null) {
					// Example: types at positions 1 and 4 in category A and 2 in B give A "1001",
					// B "0100" and an all-types mask "1101"; position 3 stays '0' everywhere.
					if (type.getCategory() == tmpCategory.getId()) {
						sb.setCharAt(i-1, '1');
						sbAllTypes.setCharAt(i-1, '1');
					}
				}
			}
			// save mask to category
			tmpCategory.setMask(sb.toString());
		}
		allTypesMask = sbAllTypes.toString();
	}
	
	public String createTypesSelectionString(boolean[] typesSelection) {
		int result = 0;
		int i = typesSelection.length - 1;
		for(boolean b : typesSelection) {
			// The first entry becomes the highest bit, so [true, false] gives 2, written "10".
			if(b) {result += 1 << i;}
			i--;
		}
		String resultString = Integer.toBinaryString(result);
		
		while(resultString.length() != typesSelection.length) {
			resultString = '0' + resultString;
		}
		
		StringBuilder modifiedResult = new StringBuilder(resultString);
		for(int k = 0; k < getMaxNumberOfTypes(); k++) {
						
			// Each position without a type gets its '0' back; with types at positions 1 and 3,
			// "10" becomes "100", the inverse of createTypesSelectionArray.
			if (!isTypeForPosition(k + 1 /*+1 because array starts at 0*/)) {
				modifiedResult.insert(k, '0');
			}
		}
		return modifiedResult.toString();
	}
	public boolean[] createTypesSelectionArray(String typesBitmask) {
		String s = reduceMask(typesBitmask);
		boolean[] selection = new boolean[s.length()];
		for(int i = 0; i < s.length(); i++) {
			Character c = s.charAt(i);
			selection[i] = c.compareTo('1') == 0;
		}
		return selection;
	}
	
	private boolean isTypeForPosition(int position) {
        return getTypeForPosition(position) != null;
    }
	
	/**
	 * Linear scan that returns the first type with this 1-based position, or null.
	 */
	private TransportType getTypeForPosition(int position) {
		Iterator<TransportType> iterator = transportTypes.iterator();
		while (iterator.hasNext()) {
			TransportType type = iterator.next();
			if (type.getPosition() == position) {
				return type;
			}
		}
		return null;
	}

	private int getMaxNumberOfTypes() {
		int maxNumber = 0;
		for (TransportType type : transportTypes) {
			if (type.getPosition() > maxNumber) {
				maxNumber = type.getPosition();
			}
		}
		return maxNumber;
	}
}
