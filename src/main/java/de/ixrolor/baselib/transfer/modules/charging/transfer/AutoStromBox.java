/*
 * Plain data holder that pairs a box id string with a list of Consumption entries and a list of
 * StateOfCharge entries. It is filled either through the three-argument constructor or through
 * setters after the no-argument one.
 */
package de.ixrolor.baselib.transfer.modules.charging.transfer;

import java.util.List;

public class AutoStromBox {
	private String asbId;
	

	private List<Consumption> consumptions;
	
	private List<StateOfCharge> stateOfCharges;

	public AutoStromBox() {
		super();
	}

	public AutoStromBox(String asbId, List<Consumption> consumptions,
			List<StateOfCharge> stateOfCharges) {
		super();
		this.asbId = asbId;
		this.consumptions = consumptions;
		this.stateOfCharges = stateOfCharges;
	}

	public String getAsbId() {
		return asbId;
	}

	public void setAsbId(String asbId) {
		this.asbId = asbId;
	}

	/**
	 * The lists are stored and handed back as the same references, so a caller's later edits to a
	 * list passed in or fetched here show up in this object.
	 */
	public List<Consumption> getConsumptions() {
		return consumptions;
	}

	public void setConsumptions(List<Consumption> consumptions) {
		this.consumptions = consumptions;
	}

	public List<StateOfCharge> getStateOfCharges() {
		return stateOfCharges;
	}

	public void setStateOfCharges(List<StateOfCharge> stateOfCharges) {
		this.stateOfCharges = stateOfCharges;
	}
	
	
	
}
