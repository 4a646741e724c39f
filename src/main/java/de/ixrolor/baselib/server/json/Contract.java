package de.ixrolor.baselib.server.json;

import java.util.Calendar;
import java.util.Date;

/**
 * A contract of the user profile with one of the mobility partners (car sharing "teilauto",
 * bike sharing "nextbike", "taxi", or the "ixrolor" subscription whose zones custom1 holds as
 * "1:2:3"). The partner-specific meaning of custom1 to custom3 depends on the contract type.
 */
public class Contract {

	/**
	 * The state the server gives a contract that is in force.
	 */
	public static final String STATE_ACTIVE = "ACTIVE";

	/**
	 * First day of the contract, local midnight; null when unknown.
	 */
	private Date startDate;
	/**
	 * Last day of the contract, local midnight; null when open-ended or unknown.
	 */
	private Date endDate;
	private String duration;
	private String contractType;
	private String contractNumber;
	private String contractInfo;
	private String state;
	private String refCardNumber;
	private String contractPartnerId;
	private String contractPartner;
	private String custom1;
	private String custom2;
	private String custom3;

	/**
	 * A contract is active when its state is ACTIVE (ignoring case) or empty, and today lies
	 * between its start and end date, both days included. A missing date leaves that side open.
	 */
	public boolean isActive() {
		return isActive(new Date());
	}

	/**
	 * Same as {@link #isActive()} for the given moment.
	 */
	public boolean isActive(Date now) {
		if (state != null && !state.trim().isEmpty() && !STATE_ACTIVE.equalsIgnoreCase(state.trim())) {
			return false;
		}
		if (startDate != null && now.before(startDate)) {
			return false;
		}
		if (endDate != null) {
			// The end date is a day: the contract runs until the start of the next day.
			Calendar end = Calendar.getInstance();
			end.setTime(endDate);
			end.add(Calendar.DAY_OF_MONTH, 1);
			if (!now.before(end.getTime())) {
				return false;
			}
		}
		return true;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getContractType() {
		return contractType;
	}

	public void setContractType(String contractType) {
		this.contractType = contractType;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public String getContractInfo() {
		return contractInfo;
	}

	public void setContractInfo(String contractInfo) {
		this.contractInfo = contractInfo;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setRefCardNumber(String refCardNumber) {
		this.refCardNumber = refCardNumber;
	}

	public void setContractPartnerId(String contractPartnerId) {
		this.contractPartnerId = contractPartnerId;
	}

	public void setContractPartner(String contractPartner) {
		this.contractPartner = contractPartner;
	}

	public String getCustom1() {
		return custom1;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}

	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}
}
