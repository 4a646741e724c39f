package de.ixrolor.baselib.payment;

/**
 * The result of identifying the user through the mobile network (GET identify): the phone
 * number (msisdn), the network operator and the identification code the payment activation
 * sends back. Fields stay null until set.
 */
public class IdentifyUserResult {

	private String msisdn;
	private String operator;
	private String identificationCode;

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getIdentificationCode() {
		return identificationCode;
	}

	public void setIdentificationCode(String identificationCode) {
		this.identificationCode = identificationCode;
	}
}
