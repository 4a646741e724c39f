/*
 * Turns a ticket-templates response object into a TicketTemplatesContainer, going from the
 * container through its template array down to each template's parameter and payment-method
 * arrays. Each level has its own static method, and the public entry points call the private ones
 * from the top down; no state is shared between calls. Keys read with getString or getJSONArray
 * are required and throw JSONException when absent, while keys read with optString or optJSONArray
 * are optional. An exception at any level ends the whole parse, so one malformed template makes
 * the container call fail.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.payment.PaymentMethodParameter;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.baselib.payment.TicketTemplatesContainer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketTemplateJSONParser {
	/**
	 * These public keys are the top-level keys of the container response; the private keys below
	 * belong to single templates and their parameters.
	 */
	public static final String JUNCTION_TICKET_URI = "junctionTicketURI";
	public static final String ZONES = "zones";
	public static final String TICKET_TEMPLATES = "templates";
	public static final String TICKET_MESSAGE = "message";

	private final static String RESOURCE_URI = "resourceURI";
	private final static String NAME = "name";
	private final static String VALID_TIME = "validTime";
	private final static String PRICE = "price";
	private final static String PAYMENT_METHODS = "paymentMethods";
	private final static String CUSTOMER_CONTRACT_PARTNER = "customerContractPartner";
	private final static String TEMPLATE_ID = "templateID";
	private final static String PARAMETERS = "parameters";
	private final static String ORDER_URI = "orderURI";
	private final static String DESCRIPTION = "description";
	private final static String OPTIONALDESCRIPTION = "optionalDescription";
	private final static String ORDER_ALERT = "orderAlert";

	/**
	 * Parameter objects use this key together with NAME.
	 */
	private final static String VALUE = "value";

	/**
	 * Parses a JSON object into a TicketTemplatesContainer.
	 */
	public static TicketTemplatesContainer getTicketTemplatesContainer(final JSONObject jsonTicketTemplatesResponse)
			throws JSONException {
		// A null response yields a null container rather than an empty one. Otherwise the
		// templates array is required, while the junction URI and the message fall back to empty
		// strings.
		if (jsonTicketTemplatesResponse == null)
			return null;
		final TicketTemplatesContainer ticketTemplateContainer = new TicketTemplatesContainer();
		ticketTemplateContainer.setJunctionTicketURI(jsonTicketTemplatesResponse.optString(JUNCTION_TICKET_URI));
		// Zones are optional: a missing key reaches getZones as null and leaves the container's
		// zones null, not an empty list.
		ticketTemplateContainer.setZones(getZones(jsonTicketTemplatesResponse.optJSONArray(ZONES)));
		ticketTemplateContainer.setTicketTemplates(getTicketTemplates(jsonTicketTemplatesResponse
				.getJSONArray(TICKET_TEMPLATES)));
		ticketTemplateContainer.setMessage(jsonTicketTemplatesResponse.optString(TICKET_MESSAGE));
		return ticketTemplateContainer;
	}

	/**
	 * Parses a JSON array into an Array with TicketTemplates.
	 */
	public static ArrayList<TicketTemplate> getTicketTemplates(final JSONArray jsonTicketTemplatesArray)
			throws JSONException {
		final ArrayList<TicketTemplate> ticketTemplates = new ArrayList<TicketTemplate>();
		if (jsonTicketTemplatesArray != null) {
			for (int i = 0; i < jsonTicketTemplatesArray.length(); i++) {
				// getJSONObject throws if an element is not an object, so one bad entry fails the
				// whole list instead of being skipped.
				ticketTemplates.add(getTicketTemplate(jsonTicketTemplatesArray.getJSONObject(i)));
			}
		}
		return ticketTemplates;
	}

	/**
	 * Parses a JSON object into a TicketTemplate.
	 */
	public static TicketTemplate getTicketTemplate(final JSONObject jsonTicketTemplate) throws JSONException {
		if (jsonTicketTemplate == null)
			return null;
		final TicketTemplate ticketTemplate = new TicketTemplate();
		// Name, valid time, price, contract partner, resource URI, description and template ID are
		// required; order URI, optional description and order alert become empty strings when
		// missing.
		ticketTemplate.setName(jsonTicketTemplate.getString(NAME));
		ticketTemplate.setValidTime(jsonTicketTemplate.getString(VALID_TIME));
		ticketTemplate.setPrice(jsonTicketTemplate.getString(PRICE));
		ticketTemplate.setCustomerContractPartner(jsonTicketTemplate.getString(CUSTOMER_CONTRACT_PARTNER));
		ticketTemplate.setOrderURI(jsonTicketTemplate.optString(ORDER_URI));
		ticketTemplate.setResourceURI(jsonTicketTemplate.getString(RESOURCE_URI));
		ticketTemplate.setDescription(jsonTicketTemplate.getString(DESCRIPTION));
		ticketTemplate.setOptionalDescription(jsonTicketTemplate.optString(OPTIONALDESCRIPTION));
		ticketTemplate.setOrderAlert(jsonTicketTemplate.optString(ORDER_ALERT));
		ticketTemplate.setTemplateId(jsonTicketTemplate.getString(TEMPLATE_ID));
		// Both arrays are required, so a template without parameters must still carry an empty
		// parameters array.
		ticketTemplate.setParameters(getParameters(jsonTicketTemplate.getJSONArray(PARAMETERS)));
		ticketTemplate.setPaymentMethods(getPaymentMethods(jsonTicketTemplate.getJSONArray(PAYMENT_METHODS)));
		// Keeps the complete raw object as text, including any keys this parser does not map.
		ticketTemplate.setJsonDescription(jsonTicketTemplate.toString());
		return ticketTemplate;
	}

	/**
	 * Parses a JSON array into an Array with the zones in which the ticket is valid.
	 */
	private static ArrayList<String> getZones(final JSONArray jsonZones) throws JSONException {
		ArrayList<String> zones = null;
		// Returns null for an absent array but an empty list for a present, empty one, so callers
		// can tell the two cases apart.
		if (jsonZones == null)
			return zones;
		zones = new ArrayList<String>();
		if (jsonZones != null) {
			for (int i = 0; i < jsonZones.length(); i++) {
				zones.add(jsonZones.getString(i));
			}
		}
		return zones;
	}

	/**
	 * Parses a JSON array into an Array with the specific parameter a payment method gets.
	 */
	private static ArrayList<PaymentMethodParameter> getParameters(final JSONArray jsonParameters) throws JSONException {
		final ArrayList<PaymentMethodParameter> parameters = new ArrayList<PaymentMethodParameter>();
		if (jsonParameters != null) {
			for (int i = 0; i < jsonParameters.length(); i++) {
				parameters.add(getParameter(jsonParameters.getJSONObject(i)));
			}
		}
		return parameters;
	}

	/**
	 * Parses a JSON object into a PaymentMethodParameter.
	 */
	private static PaymentMethodParameter getParameter(final JSONObject jsonParameter) throws JSONException {
		if (jsonParameter == null)
			return null;
		final PaymentMethodParameter parameter = new PaymentMethodParameter();
		// Both name and value are required; a parameter missing either one throws and ends the
		// parse of the enclosing template.
		parameter.setName(jsonParameter.getString(NAME));
		parameter.setValue(jsonParameter.getString(VALUE));
		return parameter;
	}

	/**
	 * Parses a JSON array into an Array with the supported payment methods of the ticket.
	 */
	private static ArrayList<String> getPaymentMethods(final JSONArray jsonPaymentMethods) throws JSONException {
		ArrayList<String> paymentMethods = null;
		paymentMethods = new ArrayList<String>();
		if (jsonPaymentMethods != null) {
			for (int i = 0; i < jsonPaymentMethods.length(); i++) {
				// Elements are read as strings in array order, so the list keeps the response's
				// order of payment methods.
				paymentMethods.add(jsonPaymentMethods.getString(i));
			}
		}

		return paymentMethods;
	}
}
