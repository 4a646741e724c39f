package de.ixrolor.baselib.payment;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * [    {
        "name": "method",
        "value": "PROVIDER_BILLING"
    },
    {
        "name": "providerID",
        "value": "Vodafone"
    }
 * ]
 */
public class PaymentMethodParameter {
	/** The Constant KEY_NAME. */
	public static final String KEY_NAME = "name";
	/** The Constant KEY_VALUE. */
	public static final String KEY_VALUE = "value";
	/** Payment method for carrier billing. */
	public static final String METHOD_PROVIDER_BILLING = "PROVIDER_BILLING";
	/** Payment method for credit card. */
	public static final String METHOD_CREDIT_CARD = "CREDIT_CARD";
	/** The parameter for field for PROVIDER_BILLING: method. */
	public static final String PARAMETER_METHOD = "method";
	/** The parameter for PROVIDER_BILLING: msisdn. */
	public static final String PARAMETER_MSISDN = "msisdn";
	/** The parameter for field for PROVIDER_BILLING: provider ID. */
	public static final String PARAMETER_PROVIDER_ID = "providerID";
	/** The parameters for the CREDIT_CARD method. */
	public static final String PARAMETER_CARDNUMBER = "cardNumber";
	/** The parameters for the CREDIT_CARD method. */
	public static final String PARAMETER_CARD_HOLDER = "cardHolder";
	/** The parameters for the CREDIT_CARD method. */
	public static final String PARAMETER_CARD_TYPE = "cardType";
	/** The parameters for the CREDIT_CARD method. */
	public static final String PARAMETER_CVC = "cv2";
	/** The parameters for the CREDIT_CARD method. */
	public static final String PARAMETER_VALID_MONTH = "cardExpiryMonth";
	/** The parameters for the CREDIT_CARD method. */
	public static final String PARAMETER_VALID_YEAR = "cardExpiryYear";
	/** The parameter for CREDIT CARD: first name. */
	public static final String PARAMETER_FIRST_NAME = "firstname";
	/** The parameter for CREDIT CARD: last name. */
	public static final String PARAMETER_LAST_NAME = "lastname";
	/** The parameter for CREDIT CARD: e-mail. */
	public static final String PARAMETER_EMAIL = "email";

	/** name of the parameter key. */
	private String name = null;
	/** value of the parameter value. */
	private String value = null;

	/**
	 * Instantiates a new payment method parameter.
	 */
	public PaymentMethodParameter() {

	}

	/**
	 * Instantiates a new payment method parameter.
	 * 
	 * @param parameterName the name of the parameter
	 * @param parameterValue the value of the parameter
	 */
	public PaymentMethodParameter(String parameterName, String parameterValue) {
		setName(parameterName);
		setValue(parameterValue);
	}

	/**
	 * Inits the PaymentMethodParameter object with the {@link JSONObject}.
	 * 
	 * @param jsonObject the {@link JSONObject} which contains the method data
	 * @return {@code true}, if parsing was successful
	 */
	public boolean init(JSONObject jsonObject) {
		// A JSONException, e.g. from a missing name or value key, makes this return false. The
		// name is set before the value is read, so a missing value still leaves the new name in
		// place.
		boolean parseSucceeded = false;
		try {
			setName(jsonObject.getString(KEY_NAME));
			setValue(jsonObject.getString(KEY_VALUE));
			parseSucceeded = true;
		} catch (JSONException e) {
			parseSucceeded = false;
		}
		return parseSucceeded;
	}

	/**
	 * Builds a name/value object as in the sample above. org.json's put drops a key whose value is
	 * null, so an unset name or value is left out rather than written.
	 */
	public JSONObject getPaymentMethodParameterAsJsonObject() {
		JSONObject jsonMethod = new JSONObject();
		try {
			jsonMethod.put(KEY_NAME, name);
			jsonMethod.put(KEY_VALUE, value);
		} catch (JSONException e) {
		}
		return jsonMethod;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value.
	 * 
	 * @param value the new value
	 */
	public void setValue(String value) {
		// Null and the text null in any letter case are ignored and the previous value is kept. A
		// new parameter given such a value returns null from getValue until a real value is set.
		if (value != null && !value.equalsIgnoreCase("null")) {
			this.value = value;
		}
	}

	/**
	 * Gets the value.
	 * 
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
}
