package de.ixrolor.baselib.server;

/**
 * Holds the settings for the payment module: the kind of payment the module offers.
 *
 */
public class PaymentModuleConfiguration {

	/**
	 * Kinds of payment a payment module can stand for. The server sends the constant's exact
	 * name as the configuration's "type"; an unknown name leaves the type unset.
	 */
	public enum PaymentType {
		/**
		 * Paying for charging time at charging stations (offered through the web payment
		 * module).
		 */
		CHARGING_TIME
	}

	/**
	 * The payment type, null while the configuration names none
	 */
	private PaymentType type;

//Getter and Setter
//#############################################################
	public PaymentType getType() {
		return type;
	}

	public void setType(PaymentType type) {
		this.type = type;
	}
}
