package de.ixrolor.baselib.payment;

import java.util.ArrayList;

/**
 * Holds one ticket template. productId, isJunction and barcodeSize are derived in setParameters,
 * so they are overwritten whenever parameters are set.
 */
public class TicketTemplate {

	private String name = null;

	private String description = null;

	private String validTime = null;

	/**
	 * Price is kept as text exactly as received; nothing here parses it.
	 */
	private String price;
	private String customerContractPartner = null;

	private String orderURI = null;

	private String resourceURI = null;

	private String optionalDescription = null;

	private ArrayList<String> paymentMethods = null;
	private ArrayList<PaymentMethodParameter> parameters = null;

	private boolean isJunction = false;
	private String productId = null;
	private Integer barcodeSize = null;
	private String orderAlert = null;
	private String templateId = null;

	private String jsonDescription = null;

	private static final String PARAM_PRODUCT_ID = "productid";
	private static final String PARAM_IS_JUNCTION = "isjunction";
	private static final String PARAM_BARCODE_SIZE = "barcodeSize";

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param validTime
	 *            the validTime to set
	 */
	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	/**
	 * @return the validTime
	 */
	public String getValidTime() {
		return validTime;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * @param optionalDescription
	 *            the optionalDescription to set
	 */
	public void setOptionalDescription(String optionalDescription) {
		this.optionalDescription = optionalDescription;
	}

	/**
	 * @return the optionalDescription
	 */
	public String getOptionalDescription() {
		return optionalDescription;
	}

	/**
	 * @param customerContractPartner
	 *            the customerContractPartner to set
	 */
	public void setCustomerContractPartner(String customerContractPartner) {
		this.customerContractPartner = customerContractPartner;
	}

	/**
	 * @return the customerContractPartner
	 */
	public String getCustomerContractPartner() {
		return customerContractPartner;
	}

	/**
	 * @param orderURI
	 *            the orderURI to set
	 */
	public void setOrderURI(String orderURI) {
		this.orderURI = orderURI;
	}

	/**
	 * @return the orderURI
	 */
	public String getOrderURI() {
		return orderURI;
	}

	/**
	 * @param parameters
	 *            the parameters to set
	 */
	public void setParameters(ArrayList<PaymentMethodParameter> parameters) {
		this.parameters = parameters;
		// Reset the derived fields first so values from a previous parameter list do not survive
		// when the new list lacks them.
		setJunction(false);
		setProductId(null);
		setBarcodeSize(null);
		// The list must not be null and every parameter needs a non-null name. Names match
		// exactly, with case. Example: productid=A, productid=B, barcodeSize=40, barcodeSize=60
		// gives productId A and barcodeSize 60.
		for (PaymentMethodParameter parameter : parameters) {
			// Only the exact value true sets the flag, and once set, later isjunction entries
			// cannot clear it. An isjunction entry with a null value throws.
			if (!isJunction && parameter.getName().equals(PARAM_IS_JUNCTION) && parameter.getValue().equals("true")) {
				setJunction(true);
			}
			if (productId == null && parameter.getName().equals(PARAM_PRODUCT_ID)) {
				setProductId(parameter.getValue());
			}
			if (parameter.getName().equals(PARAM_BARCODE_SIZE)) {
				// The last barcodeSize entry wins. A value that is not an integer throws
				// NumberFormatException, leaving fields derived from earlier entries in place.
				setBarcodeSize(Integer.valueOf(parameter.getValue()));
			}

		}
	}

	/**
	 * @return the parameters
	 */
	public ArrayList<PaymentMethodParameter> getParameters() {
		return parameters;
	}

	/**
	 * @return the paymentMethods
	 */
	public ArrayList<String> getPaymentMethods() {
		return paymentMethods;
	}

	/**
	 * @param paymentMethods
	 *            the paymentMethods to set
	 */
	public void setPaymentMethods(ArrayList<String> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	public void setJsonDescription(String jsonDescription) {
		this.jsonDescription = jsonDescription;
	}

	public String getJsonDescription() {
		return jsonDescription;
	}

	/**
	 * @param isJunction
	 *            the isJunction to set
	 */
	public void setJunction(boolean isJunction) {
		this.isJunction = isJunction;
	}

	/**
	 * @return the isJunction
	 */
	public boolean isJunction() {
		return isJunction;
	}

	/**
	 * @param productId
	 *            the productId to set
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}

	public Integer getBarcodeSize() {
		return barcodeSize;
	}

	public void setBarcodeSize(Integer barcodeSize) {
		this.barcodeSize = barcodeSize;
	}

	public void setResourceURI(String resourceURI) {
		this.resourceURI = resourceURI;
	}

	public String getResourceURI() {
		return resourceURI;
	}

	/**
	 * @param orderAlert
	 *            the orderAlert to set
	 */
	public void setOrderAlert(String orderAlert) {
		this.orderAlert = orderAlert;
	}

	/**
	 * @return the orderAlert
	 */
	public String getOrderAlert() {
		return orderAlert;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getTemplateId() {
		return templateId;
	}

}
