/*
 * Mutable model of one ticket, holding its identity, price strings, codes, validity data, discount
 * details, share options and customer data, each behind a getter and setter. The only computed
 * member is isExpired, which decides from the validity status string and the presence of a barcode
 * or TAN. The validFrom and validTo dates play no part in that decision. Setters store what they
 * receive without checks, so Date fields hold the caller's object reference.
 */
package de.ixrolor.payment.objects;

import android.text.TextUtils;

import java.util.Date;

public class Ticket {
	private String name = null;
	private String id = null;
	private String productID = null;
	private String description = null;
	/**
	 * ticketType is a free string, not tied at compile time to the TICKET_TYPE enum.
	 */
	private String ticketType = null;
	/**
	 * Prices are kept as strings exactly as set, with no arithmetic or formatting applied here.
	 */
	private String price = null;
	private String checksum = null;
	private String barcode = null;
	private String hourlyCode = null;
	/**
	 * buyDate and buyDateString are set separately, and changing one does not update the other.
	 */
	private Date buyDate = null;
	private String buyDateString = null;
	private String dailyCode = null;
	private String legalNote = null;
	private String userID = null;
	private boolean anonymous = false;
	private Date validFrom = null;
	private Date validTo = null;
	private String validString = null;
	private String rebuyLink = null;
	private String templateId = null;
	private boolean isDemo = false;
	private String validDescription = null;
	/**
	 * isExpired compares this case-insensitively with the name CURRENT, so any other text, for
	 * example FUTURE or OLD, counts as expired there.
	 */
	private String validityStatus = null;
	private boolean discounted = false;
	private String discountedPrice = null;
	private String discountInfoUrl = null;
	private String discountWebViewUrl = null;
	/**
	 * The four share flags are boxed Booleans starting at false. Their setters accept null, after
	 * which the getter returns null, and unboxing that into a boolean throws NullPointerException.
	 */
	private Boolean shareFacebook = false;
	private Boolean shareGPlus = false;
	private Boolean shareMail = false;
	private Boolean shareTwitter = false;
	private String shareFacebookUri = null;
	private String customerFirstName = null;
	private String customerLastName = null;
	private Date customerBirthday = null;

	private String shareGPlusUri = null;
	private String shareMailUri = null;
	private String shareTwitterUri = null;
	private String discountSymbol = null;
	private String discountSymbol2 = null;
	private String addressHTML = null;
	//address contains address without link
	private String address = null;
	private String tan = null;

	/**
	 * Protected, so subclasses can read or write it directly as well as through the accessors.
	 */
	protected String jsonDescription = null;



	public static enum TICKET_TYPE {
		CHARGING_TIME
	}

	public static enum TICKET_SHARE_CHANNEL {
		FACEBOOK, GPLUS, MAIL, TWITTER
	}

	/**
	 * The constant names are the status strings isExpired tests against, so renaming CURRENT
	 * changes which tickets count as valid.
	 */
	public static enum TICKET_VALIDITY_STATUS {
		CURRENT, FUTURE, OLD, OTHER_CLIENT;
	}

	/**
	 * Creates an empty ticket whose fields are filled afterwards through setters.
	 */
	public Ticket() {
	}


	public String getShareFacebookUri() {
		return this.shareFacebookUri;
	}

	public void setShareFacebookUri(String uri) {
		this.shareFacebookUri = uri;
	}

	public String getShareGPlusUri() {
		return this.shareGPlusUri;
	}

	public void setShareGPlusUri(String uri) {
		this.shareGPlusUri = uri;
	}

	public String getShareMailUri() {
		return this.shareMailUri;
	}

	public void setShareMailUri(String uri) {
		this.shareMailUri = uri;
	}

	public String getShareTwitterUri() {
		return this.shareTwitterUri;
	}

	public void setShareTwitterUri(String uri) {
		this.shareTwitterUri = uri;
	}

	public void setName(String newName) {
		name = newName;
	}

	public String getName() {
		return name;
	}

	public void setId(String newId) {
		id = newId;
	}

	public String getId() {
		return id;
	}

	public void setDescription(String newDescription) {
		description = newDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setPrice(String newPrice) {
		price = newPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setChecksum(String newChecksum) {
		checksum = newChecksum;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setBarcode(String newBarcode) {
		barcode = newBarcode;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setHourlyCode(String newHourlyCode) {
		hourlyCode = newHourlyCode;
	}

	public String getHourlyCode() {
		return hourlyCode;
	}

	public void setBuyDate(Date newBuyDate) {
		buyDate = newBuyDate;
	}

	public Date getBuyDate() {
		return buyDate;
	}

	public void setBuyDateString(String newBuyDateString) {
		buyDateString = newBuyDateString;
	}

	public String getBuyDateString() {
		return buyDateString;
	}

	public void setDailyCode(String newDailyCode) {
		dailyCode = newDailyCode;
	}

	public String getDailyCode() {
		return dailyCode;
	}

	public void setLegalNote(String newLegalNote) {
		legalNote = newLegalNote;
	}

	public String getLegalNote() {
		return legalNote;
	}

	public void setUserID(String newUserID) {
		userID = newUserID;
	}

	public String getUserID() {
		return userID;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date newValidFrom) {
		validFrom = newValidFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date newValidTo) {
		validTo = newValidTo;
	}

	public void setValidString(String newValidString) {
		validString = newValidString;
	}

	public String getValidString() {
		return validString;
	}

	public void setRebuyLink(String newRebuyLink) {
		rebuyLink = newRebuyLink;
	}

	public String getRebuyLink() {
		return rebuyLink;
	}

	public void setDemo(boolean newIsDemo) {
		isDemo = newIsDemo;
	}

	/**
	 * isDemo has no effect on isExpired or on any other member here.
	 */
	public boolean isDemo() {
		return isDemo;
	}

	public void setValidDescription(String validDescription) {
		this.validDescription = validDescription;
	}

	public String getValidDescription() {
		return validDescription;
	}

	public void setProductID(String productID) { this.productID = productID; }

	public String getProductID() { return productID; }

	public void setJsonDescription(String jsonDescription) {
		this.jsonDescription = jsonDescription;
	}

	/**
	 * jsonDescription is returned as set, and nothing here parses or produces it.
	 */
	public String getJsonDescription() {
		return jsonDescription;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getTemplateId() {
		return templateId;
	}

	/**
	 * With no validity status (null or empty), a ticket is expired only when both barcode and TAN
	 * are empty. With a status, it is also expired when the status is anything but CURRENT,
	 * ignoring case. Examples: status null, barcode "" and tan null gives true; status "current"
	 * with a barcode gives false; status "FUTURE" with a barcode gives true.
	 */
	public boolean isExpired() {
		boolean ret = false;
		if (TextUtils.isEmpty(validityStatus)) {
			ret = TextUtils.isEmpty(getBarcode()) && TextUtils.isEmpty(getTan());
		} else {
			ret = (!validityStatus.equalsIgnoreCase(TICKET_VALIDITY_STATUS.CURRENT
					.toString()))
					|| (TextUtils.isEmpty(getBarcode()) && TextUtils.isEmpty(getTan()));
		}
		return ret;
	}

	/**
	 * discounted is a separate flag, and setting discountedPrice does not set it.
	 */
	public boolean isDiscounted() {
		return discounted;
	}

	public void setDiscounted(boolean discounted) {
		this.discounted = discounted;
	}

	public String getDiscountedPrice() {
		return discountedPrice;
	}

	public void setDiscountedPrice(String discountedPrice) {
		this.discountedPrice = discountedPrice;
	}

	public String getDiscountInfoUrl() {
		return discountInfoUrl;
	}

	public void setDiscountInfoUrl(String discountInfoUrl) {
		this.discountInfoUrl = discountInfoUrl;
	}

	public String getDiscountWebViewUrl() {
		return discountWebViewUrl;
	}

	public void setDiscountWebViewUrl(String discountWebViewUrl) {
		this.discountWebViewUrl = discountWebViewUrl;
	}

	public Boolean getShareFacebook() {
		return shareFacebook;
	}

	public void setShareFacebook(Boolean shareFacebook) {
		this.shareFacebook = shareFacebook;
	}

	public Boolean getShareGPlus() {
		return shareGPlus;
	}

	public void setShareGPlus(Boolean shareGPlus) {
		this.shareGPlus = shareGPlus;
	}

	public Boolean getShareMail() {
		return shareMail;
	}

	public void setShareMail(Boolean shareMail) {
		this.shareMail = shareMail;
	}

	public Boolean getShareTwitter() {
		return shareTwitter;
	}

	public void setShareTwitter(Boolean shareTwitter) {
		this.shareTwitter = shareTwitter;
	}

	public String getDiscountSymbol() {
		return discountSymbol;
	}

	public void setDiscountSymbol(String discountSymbol) {
		this.discountSymbol = discountSymbol;
	}

	/**
	 * discountSymbol2 is a second, independent symbol, and neither symbol is derived from the
	 * discount flag or the prices.
	 */
	public String getDiscountSymbol2() {
		return discountSymbol2;
	}

	public void setDiscountSymbol2(String discountSymbol2) {
		this.discountSymbol2 = discountSymbol2;
	}

	public String getValidityStatus() {
		return validityStatus;
	}

	public void setValidityStatus(String validityStatus) {
		this.validityStatus = validityStatus;
	}

	public String getAddressHTML() {
		return addressHTML;
	}

	public void setAddressHTML(String addressHTML) {
		this.addressHTML = addressHTML;
	}

	public String getTicketType() {
		return ticketType;
	}

	public void setTicketType(String ticketType) {
		this.ticketType = ticketType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The TAN joins the barcode in isExpired's test, so a ticket with either one non-empty is not
	 * expired by that test.
	 */
	public String getTan() {
		return tan;
	}

	public void setTan(String tan) {
		this.tan = tan;
	}

	public String getCustomerFirstName() {
		return customerFirstName;
	}

	public void setCustomerFirstName(String customerFirstName) {
		this.customerFirstName = customerFirstName;
	}

	public String getCustomerLastName() {
		return customerLastName;
	}

	public void setCustomerLastName(String customerLastName) {
		this.customerLastName = customerLastName;
	}

	/**
	 * Returns the stored Date reference itself, so changing it changes this ticket's birthday
	 * value too.
	 */
	public Date getCustomerBirthday() {
		return customerBirthday;
	}

	public void setCustomerBirthday(Date customerBirthday) {
		this.customerBirthday = customerBirthday;
	}
}
