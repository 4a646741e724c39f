/*
 * Holds one tariff's product id, name and description, filled from a JSONObject through init.
 */
package de.ixrolor.payment.objects;

import de.tormetra.tafdroid.LogUtil;

import org.json.JSONObject;

public class Tariff {

	public static final String PAYMENT_KEY_PRODUCT_ID = "productID";
	public static final String PAYMENT_KEY_PRODUCT_NAME = "productName";
	public static final String PAYMENT_KEY_TARIFF_DESCRIPTION = "tariffDescription";

	/**
	 * -1 and null mark values not yet set by init or a setter.
	 */
	private int productId = -1;
	private String productName = null;
	private String tariffDescription = null;

	/**
	 * Reads all three keys before setting any field, so on a missing or non-convertible value
	 * nothing changes and false is returned after logging. True means all three fields were
	 * replaced.
	 */
	public boolean init(JSONObject jsonObject) {
		try {
			int productId = jsonObject.getInt(PAYMENT_KEY_PRODUCT_ID);
			String productName = jsonObject.getString(PAYMENT_KEY_PRODUCT_NAME);
			String tariffDescription = jsonObject.getString(PAYMENT_KEY_TARIFF_DESCRIPTION);

			setProductId(productId);
			setProductName(productName);
			setTariffDescription(tariffDescription);

			return true;
		} catch (Exception e) {
			LogUtil.log("JSON. Tariff.\n" + e.getMessage());
			return false;
		}
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public void setTariffDescription(String tariffDescription) {
		this.tariffDescription = tariffDescription;
	}

	public String getTariffDescription() {
		return tariffDescription;
	}
}
