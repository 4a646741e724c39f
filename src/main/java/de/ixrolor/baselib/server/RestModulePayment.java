/*
 * Builds REST calls for catalog, customer and user payment, ticket and order endpoints. Most URLs
 * are the module's resource URI plus a path constant, filled in by String.format where the
 * constant holds placeholders, so a '%' in the base URI would be read as a format specifier; a few
 * calls take a full uri from the caller instead. Calls that need a body, a login or an explicit
 * verb create a ServerRequest first and pass it to a verb-taking sendRequest; plain reads use the
 * one-argument sendRequest. Activation has a post call that carries the request and a separate put
 * call that carries the code in its query.
 */
package de.ixrolor.baselib.server;

import android.text.TextUtils;

import de.tormetra.tafdroid.server.ServerRequest;

public class RestModulePayment extends RestModule implements IRestModulePayment
{
    private static final String SUPPORTED_PROVIDERS = "supportedproviders";
    private static final String PRODUCT_GROUPS = "catalog/subregions/%d/groups";
    private static final String PRODUCTS = "catalog/subregions/%d/groups/%d/entries";
    private static final String TARIFF = "catalog/products/%s/tariff";

    /**
     * Starts with '?', so it can only be the first query parameter; identify builds the same
     * parameter by hand.
     */
    private static final String URL_PARAM_CID = "?cid=%s";
    /**
     * Only the parameter name; getProducts(String, ...) adds '=' and the value.
     */
    private static final String URL_PARAM_ZONES = "junctionZones";

    private static final String CUSTOMERS = "customers";
    private static final String CUSTOMER_PAYMENT_METHODS = "customers/%s/paymentmethods";
    private static final String CUSTOMER_PAYMENT_ACTIVATION = "customers/%s/activation";
    /**
     * Placeholders fill in order, customerId then code: 'C1' and '9876' give
     * 'customers/C1/activation?ac=9876'.
     */
    private static final String VERIFY_CUSTOMER_PAYMENT_ACTIVATION = "customers/%s/activation?ac=%s";
    private static final String CUSTOMER_TICKETS = "customers/%s/tickets?cc=%s";
    private static final String USER_PAYMENT_METHODS = "users/%s/paymentmethods";
    private static final String USER_PAYMENT_ACTIVATION = "users/%s/activation";
    private static final String VERIFY_USER_PAYMENT_ACTIVATION = "users/%s/activation?ac=%s";
    private static final String USER_TICKETS = "users/%s/tickets?cc=%s";
    private static final String ORDERS = "orders";
    private static final String IDENTIFY = "identify";

    public RestModulePayment(ServerModules.ServerModule module)
    {
        super(module);
    }

    //region Products
    /**
     * Get the available product groups.
     */
    public ServerRequest getProductGroups(int subRegion, String customerId, String customerPhone, String customerPassword)
    {
        // Phone number and password act as the login; the request has no body.
        ServerRequest serverRequest = createRequest(null, customerPhone, customerPassword);

        String url = String.format(module.getResourceURI() + PRODUCT_GROUPS, subRegion);
        // A null or empty customerId adds nothing; 'C1' appends '?cid=C1', giving
        // '.../groups?cid=C1'.
        url += getOptCidParam(customerId);

        return sendRequest(url, "get", serverRequest);
    }

    /**
     * Get the available products of a group.
     */
    public ServerRequest getProducts(int subRegionId, int groupId, String customerId, String customerPhone, String customerPassword)
    {
        ServerRequest serverRequest = createRequest(null, customerPhone, customerPassword);

        String url = String.format(module.getResourceURI() + PRODUCTS, subRegionId, groupId);
        url += getOptCidParam(customerId);

        return sendRequest(url, "get", serverRequest);
    }

    /**
     * Get the available products from the given uri, optionally restricted to junction zones.
     */
    public ServerRequest getProducts(String uri, String junctionZones, String customerPhone, String customerPassword)
    {
        ServerRequest serverRequest = createRequest(null, customerPhone, customerPassword);

        // Zones are added only when non-empty, and they are not encoded. The uri must already hold
        // a query, since the parameter is joined with '&': 'x?a=1' plus zones '3,4' gives
        // 'x?a=1&junctionZones=3,4', while a trailing '&' is reused rather than doubled.
        if(!TextUtils.isEmpty(junctionZones))
        {
            String parameter = URL_PARAM_ZONES + "=" + junctionZones;
            if(uri.endsWith("&"))
            {
                uri += parameter;
            }
            else
            {
                uri += "&" + parameter;
            }
        }

        return sendRequest(uri, "get", serverRequest);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so both give no parameter.
     */
    private String getOptCidParam(String customerId)
    {
        return TextUtils.isEmpty(customerId) ? "" : String.format(URL_PARAM_CID, customerId);
    }

    public ServerRequest getTariff(String productId)
    {
        return sendRequest(String.format(module.getResourceURI() + TARIFF, productId));
    }
    //endregion

    //region Customer
    /**
     * Create new customer id.
     * Call type: post
     * Authentication mode: anonymous
     *
     * @return ServerRequest
     */
    public ServerRequest createNewCustomer()
    {
        String url = module.getResourceURI() + CUSTOMERS;

        // Posts an empty JSON object with null for both login fields, so no credentials are sent.
        ServerRequest serverRequest = createRequest("{}", null, null);

        return sendRequest(url, "post", serverRequest);
    }

    /**
     * Gets basic user information.
     * Call type: get
     * Authentication mode: anonymous
     *
     * @return ServerRequest
     */
    public ServerRequest identify(String customerId)
    {
        // Format with no arguments matters only if the base URI contains '%'.
        String url = String.format(module.getResourceURI() + IDENTIFY);

        // add the optional customer id parameter
        if(!TextUtils.isEmpty(customerId))
        {
            // customerId is appended without URL encoding.
            url += "?cid=";
            url += customerId;
        }

        return sendRequest(url);
    }
    //endregion

    //region Customer Payment
    public ServerRequest getCustomerPaymentMethods(String customerId, String customerPassword)
    {
        // The customer ID serves as both the login name and the path segment.
        ServerRequest serverRequest = createRequest(null, customerId, customerPassword);

        return sendRequest(String.format(module.getResourceURI() + CUSTOMER_PAYMENT_METHODS, customerId),
                "get", serverRequest);
    }

    public ServerRequest customerPaymentActivation(String customerId, String activationRequest)
    {
        // The activation request string is posted verbatim, with no login.
        ServerRequest serverRequest = createRequest(activationRequest, null, null);

        return sendRequest(String.format(module.getResourceURI() + CUSTOMER_PAYMENT_ACTIVATION, customerId),
                "post", serverRequest);
    }

    public ServerRequest verifyCustomerPaymentActivation(String customerId, String activationCode)
    {
        String url = String.format(module.getResourceURI() + VERIFY_CUSTOMER_PAYMENT_ACTIVATION, customerId, activationCode);

        // A put with an empty request; the code travels only in the query.
        return sendRequest(url, "put", createRequest());
    }

    public ServerRequest getCustomerTickets(String customerId, String controlCode)
    {
        String url = String.format(module.getResourceURI() + CUSTOMER_TICKETS, customerId, controlCode);

        return sendRequest(url);
    }
    //endregion

    //region User Payment
    public ServerRequest getUserPaymentMethods(String userId, String customerPassword)
    {
        ServerRequest serverRequest = createRequest(null, userId, customerPassword);

        return sendRequest(String.format(module.getResourceURI() + USER_PAYMENT_METHODS, userId),
                "get", serverRequest);
    }
    public ServerRequest userPaymentActivation(String userId, String activationRequest)
    {
        ServerRequest serverRequest = createRequest(activationRequest, null, null);

        return sendRequest(String.format(module.getResourceURI() + USER_PAYMENT_ACTIVATION, userId),
                "post", serverRequest);
    }

    public ServerRequest verifyUserPaymentActivation(String userId, String activationCode)
    {
        String url = String.format(module.getResourceURI() + VERIFY_USER_PAYMENT_ACTIVATION, userId, activationCode);

        return sendRequest(url, "put", createRequest());
    }

    /**
     * controlCode fills 'cc'. The login is phone and password, not userId.
     */
    public ServerRequest getUserTickets(String userId, String phone, String customerPassword, String anonymousCustomerId, String controlCode)
    {
        String url = String.format(module.getResourceURI() + USER_TICKETS, userId, controlCode);

        // add the optional anonymous customer id to the query
        if(!TextUtils.isEmpty(anonymousCustomerId))
        {
            // USER_TICKETS already opens the query with '?cc=', so this joins with '&':
            // 'users/U1/tickets?cc=X&anoCID=A7'.
            url += "&anoCID=" + anonymousCustomerId;
        }

        return sendRequest(url, "get", createRequest(null, phone, customerPassword));
    }
    //endregion

    public ServerRequest getTicketTemplate(String uri, String customerPhone, String customerPassword)
    {
        ServerRequest request = createRequest(null, customerPhone, customerPassword);
        return sendRequest(uri, "get", request);
    }

    /**
     * Both timeouts are passed unchanged to the five-argument sendRequest and apply to this call
     * only.
     */
    public ServerRequest order(String orderRequest, String customerPhone, String customerPassword, int connectionTimeout, int socketTimeout)
    {
        String url = module.getResourceURI() + ORDERS;

        ServerRequest serverRequest = createRequest(orderRequest, customerPhone, customerPassword);
        return sendRequest(url, "post", serverRequest, connectionTimeout, socketTimeout);
    }

    /**
     * Like order, but the invoice request goes to a caller-supplied uri with put.
     */
    public ServerRequest sendReceiptLink(String uri, String invoiceRequest, String customerPhone, String customerPassword, int connectionTimeout, int socketTimeout)
    {
        ServerRequest serverRequest = createRequest(invoiceRequest, customerPhone, customerPassword);
        return sendRequest(uri, "put", serverRequest, connectionTimeout, socketTimeout);
    }

	@Override
	public ServerRequest getSupportedProviders()
	{
		// A plain read with no login and no explicit verb.
		return sendRequest(module.getResourceURI() + SUPPORTED_PROVIDERS);
	}
}
