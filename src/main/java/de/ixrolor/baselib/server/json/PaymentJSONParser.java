package de.ixrolor.baselib.server.json;

import android.text.TextUtils;

import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.server.PaymentModuleConfiguration;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for creating payment objects from JSON and vice versa.
 *
 */
public class PaymentJSONParser {

	private static final String PAYMENT_METHOD = "paymentMethod";
	private static final String EXPIRED = "expired";
	private static final String PAYMENT_TYPE = "type";
	private static final String ACTIVATION_CODE = "activationCode";
	private static final String IDENTIFY_CODE = "identifyCode";
	private static final String PARAMETERS = "parameters";
	private static final String NAME = "name";
	private static final String VALUE = "value";

	
	/**********************************************************
	 * 
	 * API
	 * 
	 **********************************************************/
	public static PaymentModuleConfiguration getConfiguration(JSONObject jsonObject) {
		PaymentModuleConfiguration config = new PaymentModuleConfiguration();
		setConfiguration(config, jsonObject);
		return config;
	}
	
	public static void setConfiguration(PaymentModuleConfiguration config, JSONObject jsonObject) {
		// jsonObject must not be null. Without a "type" key the config is left unchanged.
		if (jsonObject.has(PAYMENT_TYPE)) {
			String type = jsonObject.optString(PAYMENT_TYPE);
			try {
				// valueOf needs the exact, case-sensitive enum constant name. An unknown type is
				// logged and the config keeps its previous type.
				config.setType(PaymentModuleConfiguration.PaymentType.valueOf(type));
			} catch (IllegalArgumentException e) {
				Log.e("config","Unknown payment type "+type);
			}
		}
	}
	
	
	/**
	 * Converts a JSON Array with payment methods into an ArrayList of Java objects.
	 * 
	 * @param json The JSON Array with the payment methods.
	 * 
	 * @return An ArrayList of payment method objects.
	 * 
	 * @throws JSONException if the array does not only contain JSON Objects or if there is a problem with getting the payment method JSON objects or converting them into payment method Java object.
	 */
	public static ArrayList<PaymentMethod> getPaymentMethods(JSONArray json) throws JSONException {
		ArrayList<PaymentMethod> list = new ArrayList<PaymentMethod>();
		if (json != null) {
			for (int i=0; i<json.length(); i++) {
				// One element that is not an object, or that fails to parse, aborts the whole list
				// with a JSONException. No partial list is returned.
				list.add(getPaymentMethod(json.getJSONObject(i)));
			}
		}
		return list;
	}

	/**
	 * Converts a JSON Object containing the information of a payment method result into a payment method Java object.
	 * 
	 * @param jsonObject The JSON Object containing a payment method result.
	 * 
	 * @return The payment method Java object
	 * 
	 * @throws JSONException if the parameters are not in the correct format.
	 */
	public static PaymentMethod getPaymentMethod(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
				return null;

		// The method name and the parameters array are required and throw when missing. The
		// expired flag defaults to false.
		String method = jsonObject.getString(PAYMENT_METHOD);
		PaymentMethod paymentMethod = new PaymentMethod(method);
		paymentMethod.setExpired(jsonObject.optBoolean(EXPIRED, false));

		// parameters
		JSONArray jsonParamArray = jsonObject.getJSONArray(PARAMETERS);
		for (int i=0; i<jsonParamArray.length(); i++) {
			JSONObject jsonObject1 = jsonParamArray.getJSONObject(i);
			String name = jsonObject1.getString(NAME);
			String value = jsonObject1.getString(VALUE);
			paymentMethod.setParam(name, value);
		}
		return paymentMethod;
	}

	
	/**
	 * Converts a payment method object into a JSONObject that can be sent to the backend.
	 * 
	 * @param paymentMethod The payment method that should be converted into a JSONObject.
	 * 
	 * @return JSON Object that can be sent to backend.
	 */
	public static JSONObject createPaymentMethodJSONObject(PaymentMethod paymentMethod, String activationCode, String identifyCode) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(PAYMENT_METHOD, paymentMethod.getMethodName());
			// Null or empty codes are left out of the object entirely.
			if (!TextUtils.isEmpty(activationCode))
				jsonObject.put(ACTIVATION_CODE, activationCode);
			if (!TextUtils.isEmpty(identifyCode))
				jsonObject.put(IDENTIFY_CODE, identifyCode);
			
			HashMap<String, String> parameters = paymentMethod.getParameterMap();
			
			if (!parameters.isEmpty()) {
				JSONArray jsonArray = new JSONArray();
				// The parameter order in the array follows HashMap iteration, which is
				// unspecified.
				for(Map.Entry<String, String> e : parameters.entrySet()) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put(NAME, e.getKey());
					jsonObj.put(VALUE, e.getValue());
					jsonArray.put(jsonObj);
				}
				// Parameters are only written when the map has entries, while getPaymentMethod
				// requires the "parameters" key. A method with no parameters therefore cannot be
				// read back with getPaymentMethod.
				jsonObject.put(PARAMETERS, jsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
}
