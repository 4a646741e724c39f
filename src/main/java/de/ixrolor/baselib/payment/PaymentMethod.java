package de.ixrolor.baselib.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of a generic payment method
 */
public class PaymentMethod implements Parcelable {
	/** the payment method name */
	private String paymentMethod;
	/** boolean which indicates if the payment method is expired */
	private boolean expired = false;
	/** the optional payment method parameters */
	private HashMap<String, String> parameterMap = new HashMap<String, String>();

	/** the provider billing payment method name */
	public static final String METHOD_PROVIDER_BILLING = "PROVIDER_BILLING";
	/** the provider ID parameter for the provider billing method */
	public static final String PARAM_PROVIDER_ID = "providerID";
	/** the MSISDN parameter for the provider billing method */
	public static final String PARAM_MSISDN = "msisdn";
	/** the question id parameter for the provider billing method */
	public static final String PARAM_QUESTION_ID = "index";
	/** the valid_to parameter for the provider billing method */
	public static final String PARAM_VALID_TO = "validTo";

	/**
	 * Instantiates a new payment method.
	 * 
	 * @param paymentMethod the payment method
	 */
	public PaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * Instantiates a new payment method.
	 * 
	 * @param paymentMethod the payment method
	 */
	public PaymentMethod(PaymentMethod paymentMethod) {
		// Copies the name and every parameter entry into this object's own map, so later changes
		// to either map do not affect the other.
		this.paymentMethod = paymentMethod.getMethodName();
		setParam(paymentMethod);
	}

	/**
	 * Gets the method name.
	 * 
	 * @return the method name
	 */
	public String getMethodName() {
		return paymentMethod;
	}

	/**
	 * Checks if the payment method is expired.
	 * 
	 * @return true, if is expired
	 */
	public boolean isExpired() {
		return expired;
	}

	/**
	 * Sets the payment method expired or not expired.
	 * 
	 * @param expired true to set the payment method expired
	 */
	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	/**
	 * Returns the parameter hash map.
	 * 
	 * @return the parameter map
	 */
	public HashMap<String, String> getParameterMap() {
		// Returns the live map, not a copy. Callers that change it change this payment method's
		// parameters and what gets written to a parcel.
		return parameterMap;
	}

	/**
	 * Returns the parameter matching the given key from the parameter hash map.
	 * 
	 * @param key the key
	 * 
	 * @return the parameter value matching the given key
	 */
	public String getParam(String key) {
		return parameterMap.get(key);
	}

	/**
	 * Sets the (key, value) parameter mapping.
	 * 
	 * @param key the key
	 * @param value the value
	 * 
	 * @return the previous value associated with key, or null if there was no mapping for key
	 */
	public String setParam(String key, String value) {
		// A null value is stored as a mapping, so getParam cannot tell a null value from a missing
		// key.
		return parameterMap.put(key, value);
	}

	/**
	 * Sets the parameters of the parameter hash map.
	 * 
	 * @param paymentMethod the payment method
	 */
	public void setParam(PaymentMethod paymentMethod) {
		// Replaces rather than merges: entries not present in the given method are removed first.
		parameterMap.clear();
		for (Map.Entry<String, String> oldEntry : paymentMethod.getParameterMap().entrySet()) {
			setParam(oldEntry.getKey(), oldEntry.getValue());
		}
	}

	// ==============================================================================
	// Parcelable
	// ==============================================================================

	public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
		@Override
		public PaymentMethod createFromParcel(Parcel in) {
			return new PaymentMethod(in);
		}

		@Override
		public PaymentMethod[] newArray(int size) {
			return new PaymentMethod[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: name, entry count, then alternating key and
	 * value. Changing either side alone misreads every following field.
	 */
	private PaymentMethod(Parcel in) {
		paymentMethod = in.readString();
		int size = in.readInt();
		for (int i = 0; i < size; ++i) {
			String key = in.readString();
			String value = in.readString();
			parameterMap.put(key, value);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(paymentMethod);
		out.writeInt(parameterMap.size());
		// Pairs follow the map's iteration order, which is not fixed. The reader does not depend
		// on it because each value directly follows its key.
		for (String parameterKey : parameterMap.keySet()) {
			out.writeString(parameterKey);
			out.writeString(parameterMap.get(parameterKey));
		}
	}
}
