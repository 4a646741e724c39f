/*
 * Identifies a rate day by a number string and attaches its list of CostLevel entries. The list is
 * stored and returned by reference.
 */
package de.ixrolor.baselib.transfer.modules.charging.transfer;

import java.util.List;

public class RateDay {
	private String number;
	
	private List<CostLevel> costLevels;

	public RateDay() {
		super();
	}

	public RateDay(String number,List<CostLevel> costLevels) {
		super();
		this.number = number;
		this.costLevels = costLevels;
	}
	
	

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public List<CostLevel> getCostLevels() {
		return costLevels;
	}

	public void setCostLevels(List<CostLevel> costLevels) {
		this.costLevels = costLevels;
	}

	/**
	 * Prints the number next to the list's own toString, for example RateDay [number=1,
	 * costLevels=null] when no list is set.
	 */
	@Override
	public String toString() {
		return "RateDay [number=" + number + ", costLevels=" + costLevels
				+ "]";
	}
	
	
	
}
