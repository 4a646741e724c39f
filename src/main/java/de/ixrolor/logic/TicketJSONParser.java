/*
 * Turns order and ticket JSON into OrderedTicketContainer and Ticket objects using org.json's opt
 * accessors, so a missing key yields a default instead of throwing. createOrderedTicketContainer
 * reads the order-level keys from the root object and passes its nested "ticket" object to
 * optTicket. optTicket returns null when there is no such object and otherwise calls createTicket.
 * createTicket copies each known key into the matching Ticket setter and finally stores the whole
 * source JSON as text. All methods are static and share only the key constants.
 */
package de.ixrolor.logic;

import de.ixrolor.payment.objects.OrderedTicketContainer;
import de.ixrolor.payment.objects.Ticket;
import de.tormetra.tafdroid.JSONUtil;

import org.json.JSONObject;

public class TicketJSONParser {
    private static final String PAYMENT_KEY_NAME = "name";
    /**
     * Read twice: once from the root order object for the container id and once from the nested
     * ticket object for the ticket id.
     */
    public static final String PAYMENT_KEY_ID = "id";
    private static final String PAYMENT_KEY_PRODUCT_ID = "productID";
    private static final String PAYMENT_KEY_DESCRIPTION = "description";
    private static final String PAYMENT_KEY_TICKET_TYPE = "ticketType";
    private static final String PAYMENT_KEY_PRICE = "price";
    private static final String PAYMENT_KEY_CHECKSUM = "checksum";
    private static final String PAYMENT_KEY_BARCODE = "barcode";
    private static final String PAYMENT_KEY_HOURLY_CODE = "hourlyCode";
    private static final String PAYMENT_KEY_BUY_DATE = "buydate";
    private static final String PAYMENT_KEY_DAILY_CODE = "dailyCode";
    private static final String PAYMENT_KEY_LEGAL_NOTE = "legalNote";
    private static final String PAYMENT_KEY_USER_ID = "userID";
    private static final String PAYMENT_KEY_ANONYMOUS = "anonymous";
    /**
     * The key text is "validString" and it is copied as a plain string into setValidString, while
     * validFrom and validTo go through JSONUtil.getOptDate.
     */
    private static final String PAYMENT_KEY_VALID_DATE = "validString";
    private static final String PAYMENT_KEY_VALID_FROM = "validFrom";
    private static final String PAYMENT_KEY_VALID_TO = "validTo";
    private static final String PAYMENT_KEY_REBUY_LINK = "rebuyLink";
    private static final String PAYMENT_KEY_TEMPLATE_ID = "templateID";
    private static final String PAYMENT_KEY_IS_DEMO = "demo";
    private static final String PAYMENT_KEY_VALID_DESCRIPTION = "validDescription";
    private static final String PAYMENT_KEY_VALIDITY_STATUS = "validityStatus";

    private static final String PAYMENT_KEY_DISCOUNTED = "discounted";
    private static final String PAYMENT_KEY_BUY_DATE_STRING = "buydateString";
    private static final String PAYMENT_KEY_DISCOUNTED_PRICE = "discountedPrice";
    private static final String PAYMENT_KEY_DISCOUNT_INFO_URL = "discountInfoUrl";
    private static final String PAYMENT_KEY_DISCOUNT_WEBVIEW_URL = "discountWebViewUrl";
    private static final String PAYMENT_KEY_DISCOUNT_SYMBOL = "discountSymbol";
    private static final String PAYMENT_KEY_DISCOUNT_SYMBOL2 = "discountSymbol2";
    private static final String PAYMENT_KEY_DISCOUNT_SHARE_FB = "showShareFacebook";
    private static final String PAYMENT_KEY_DISCOUNT_SHARE_FB_URI = "shareNotificationURIFacebook";
    private static final String PAYMENT_KEY_DISCOUNT_SHARE_MAIL = "showShareMail";
    private static final String PAYMENT_KEY_DISCOUNT_SHARE_MAIL_URI = "shareNotificationURIMail";
    private static final String PAYMENT_KEY_DISCOUNT_SHARE_TWITTER = "showShareTwitter";
    private static final String PAYMENT_KEY_DISCOUNT_SHARE_TWITTER_URI = "shareNotificationURITwitter";
    private static final String PAYMENT_KEY_DISCOUNT_SHARE_GPLUS = "showShareGPlus";
    private static final String PAYMENT_KEY_DISCOUNT_SHARE_GPLUS_URI = "shareNotificationURIGPlus";
    private static final String PAYMENT_KEY_ADDRESS_HTML = "addressHTML";
    private static final String PAYMENT_KEY_ADDRESS = "address";
    private static final String PAYMENT_KEY_TAN = "tan";

    private static final String PAYMENT_KEY_CUSTOMER_FIRST_NAME = "customerFirstName";
    private static final String PAYMENT_KEY_CUSTOMER_LAST_NAME = "customerLastName";
    private static final String PAYMENT_KEY_CUSTOMER_BIRTH_DAY = "customerBirthday";

    /**
     * These four keys are read only from the root order object by createOrderedTicketContainer.
     * All private keys above apply only to the nested ticket object.
     */
    public static final String PAYMENT_KEY_TICKET = "ticket";
    public static final String PAYMENT_KEY_RECEIPT_LINK = "receiptLink";
    public static final String PAYMENT_SUCCESS_URL = "paymentSuccessURL";
    public static final String BOOKED_TICKET_URL = "bookedTicketURL";

    /**
     * rootObj must not be null, since its opt methods are called on it directly. An absent or
     * non-object "ticket" value leaves the container's ticket null. Absent string keys become
     * empty strings, so a response without receiptLink gives setReceiptLink("").
     */
    public static OrderedTicketContainer createOrderedTicketContainer(JSONObject rootObj) {
        OrderedTicketContainer container = new OrderedTicketContainer();
        // optJSONObject yields null rather than throwing when the key is missing or not an object,
        // and optTicket passes that null through.
        container.setTicket(optTicket(rootObj.optJSONObject(PAYMENT_KEY_TICKET)));
        container.setId(rootObj.optString(PAYMENT_KEY_ID));
        container.setReceiptLink(rootObj.optString(PAYMENT_KEY_RECEIPT_LINK));
        container.setPaymentSuccessUrl(rootObj.optString(PAYMENT_SUCCESS_URL));
        container.setBookedTicketUrl(rootObj.optString(BOOKED_TICKET_URL));

        return container;
    }

    /**
     * Null-safe entry point: callers can pass an optJSONObject result straight in and get null
     * back for a missing ticket, or the full createTicket result otherwise.
     */
    public static Ticket optTicket(JSONObject jTicket) {
        if (jTicket == null) {
            return null;
        }

        return createTicket(jTicket);
    }

    /**
     * ticketJson must not be null. Each key is read on its own, so a partial object still yields a
     * Ticket. Missing strings become "" and missing flags become false; for example, no "demo" key
     * gives setDemo(false). The three date keys are left to JSONUtil.getOptDate.
     */
    public static Ticket createTicket(JSONObject ticketJson) {
        Ticket ticket = new Ticket();

        ticket.setName(ticketJson.optString(PAYMENT_KEY_NAME));
        ticket.setId(ticketJson.optString(PAYMENT_KEY_ID));
        ticket.setProductID(ticketJson.optString(PAYMENT_KEY_PRODUCT_ID));
        ticket.setDescription(ticketJson.optString(PAYMENT_KEY_DESCRIPTION));
        ticket.setTicketType(ticketJson.optString(PAYMENT_KEY_TICKET_TYPE));
        ticket.setPrice(ticketJson.optString(PAYMENT_KEY_PRICE));
        ticket.setChecksum(ticketJson.optString(PAYMENT_KEY_CHECKSUM));
        ticket.setBarcode(ticketJson.optString(PAYMENT_KEY_BARCODE));
        ticket.setHourlyCode(ticketJson.optString(PAYMENT_KEY_HOURLY_CODE));
        // The buy date is read twice: through JSONUtil.getOptDate under "buydate" and, on the next
        // line, as plain text under "buydateString". The two values are stored independently.
        ticket.setBuyDate(JSONUtil.getOptDate(ticketJson, PAYMENT_KEY_BUY_DATE));
        ticket.setBuyDateString(ticketJson.optString(PAYMENT_KEY_BUY_DATE_STRING));
        ticket.setDailyCode(ticketJson.optString(PAYMENT_KEY_DAILY_CODE));
        ticket.setLegalNote(ticketJson.optString(PAYMENT_KEY_LEGAL_NOTE));
        ticket.setUserID(ticketJson.optString(PAYMENT_KEY_USER_ID));
        // The explicit false matches the default that the one-argument optBoolean gives for demo,
        // discounted and the share flags.
        ticket.setAnonymous(ticketJson.optBoolean(PAYMENT_KEY_ANONYMOUS, false));
        ticket.setValidFrom(JSONUtil.getOptDate(ticketJson, PAYMENT_KEY_VALID_FROM));
        ticket.setValidTo(JSONUtil.getOptDate(ticketJson, PAYMENT_KEY_VALID_TO));
        ticket.setValidString(ticketJson.optString(PAYMENT_KEY_VALID_DATE));
        ticket.setRebuyLink(ticketJson.optString(PAYMENT_KEY_REBUY_LINK));
        ticket.setTemplateId(ticketJson.optString(PAYMENT_KEY_TEMPLATE_ID));
        ticket.setDemo(ticketJson.optBoolean(PAYMENT_KEY_IS_DEMO));
        ticket.setValidDescription(ticketJson.optString(PAYMENT_KEY_VALID_DESCRIPTION));
        ticket.setValidityStatus(ticketJson.optString(PAYMENT_KEY_VALIDITY_STATUS));

        // Discount fields are copied without checking this flag, so the discounted price, URLs and
        // share settings are set even when discounted is false.
        ticket.setDiscounted(ticketJson.optBoolean(PAYMENT_KEY_DISCOUNTED));
        ticket.setDiscountedPrice(ticketJson.optString(PAYMENT_KEY_DISCOUNTED_PRICE));
        ticket.setDiscountInfoUrl(ticketJson.optString(PAYMENT_KEY_DISCOUNT_INFO_URL));
        ticket.setDiscountWebViewUrl(ticketJson.optString(PAYMENT_KEY_DISCOUNT_WEBVIEW_URL));
        ticket.setShareFacebook(ticketJson.optBoolean(PAYMENT_KEY_DISCOUNT_SHARE_FB));
        ticket.setShareGPlus(ticketJson.optBoolean(PAYMENT_KEY_DISCOUNT_SHARE_GPLUS));
        ticket.setShareMail(ticketJson.optBoolean(PAYMENT_KEY_DISCOUNT_SHARE_MAIL));
        ticket.setShareTwitter(ticketJson.optBoolean(PAYMENT_KEY_DISCOUNT_SHARE_TWITTER));
        ticket.setShareFacebookUri(ticketJson.optString(PAYMENT_KEY_DISCOUNT_SHARE_FB_URI));
        ticket.setShareGPlusUri(ticketJson.optString(PAYMENT_KEY_DISCOUNT_SHARE_GPLUS_URI));
        ticket.setShareMailUri(ticketJson.optString(PAYMENT_KEY_DISCOUNT_SHARE_MAIL_URI));
        ticket.setShareTwitterUri(ticketJson.optString(PAYMENT_KEY_DISCOUNT_SHARE_TWITTER_URI));
        ticket.setDiscountSymbol(ticketJson.optString(PAYMENT_KEY_DISCOUNT_SYMBOL));
        ticket.setDiscountSymbol2(ticketJson.optString(PAYMENT_KEY_DISCOUNT_SYMBOL2));
        ticket.setAddressHTML(ticketJson.optString(PAYMENT_KEY_ADDRESS_HTML));
        ticket.setAddress(ticketJson.optString(PAYMENT_KEY_ADDRESS));
        ticket.setTan(ticketJson.optString(PAYMENT_KEY_TAN));

        ticket.setCustomerFirstName(ticketJson.optString(PAYMENT_KEY_CUSTOMER_FIRST_NAME));
        ticket.setCustomerLastName(ticketJson.optString(PAYMENT_KEY_CUSTOMER_LAST_NAME));
        ticket.setCustomerBirthday(JSONUtil.getOptDate(ticketJson, PAYMENT_KEY_CUSTOMER_BIRTH_DAY));

        // Keeps the whole input object as text, including keys not mapped above, so the Ticket
        // still carries every field the input held.
        ticket.setJsonDescription(ticketJson.toString());

        return ticket;

    }
}
