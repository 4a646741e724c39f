package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Payment and ticket requests. Customer calls take a customer ID, user calls take a user ID.
 */
public interface IRestModulePayment {

    ServerRequest getCustomerPaymentMethods(String customerId, String customerPassword);
    ServerRequest getCustomerTickets(String customerID, String tegutCountry);
    ServerRequest getSupportedProviders();
    ServerRequest sendReceiptLink(String uri, String invoiceRequest, String customerPhone, String tegutCountry,
                                  int connectionTimeout, int socketTimeout);
    ServerRequest getUserPaymentMethods(String userId, String password);
    ServerRequest getUserTickets(String userId, String phone, String tegutCountry, String anonymousCustomerId,
                                 String controlCode);
    ServerRequest getTariff(String productId);
    ServerRequest getProductGroups(int subRegion, String customerId, String tegutCountry, String customerPassword);
    ServerRequest getProducts(int subRegionId, int groupId, String customerId, String tegutCountry,
                              String customerPassword);
    /**
     * This overload takes a products uri and optional junction zones, beside the typed getProducts above.
     */
    ServerRequest getProducts(String uri, String junctionZones, String customerPhone, String customerPassword);
    ServerRequest getTicketTemplate(String uri, String tegutCountry, String customerPassword);
    ServerRequest order(String orderRequest, String tegutCountry, String customerPassword, int connectionTimeout, int socketTimeout);
    ServerRequest identify(String customerId);

    /**
     * Activation and verification come in matching customer and user variants. Activation takes a
     * request body, verification an activation code.
     */
    ServerRequest createNewCustomer();
    ServerRequest customerPaymentActivation(String customerId, String activationRequest);
    ServerRequest userPaymentActivation(String userId, String activationRequest);
    ServerRequest verifyCustomerPaymentActivation(String customerId, String activationCode);
    ServerRequest verifyUserPaymentActivation(String userId, String activationCode);

}
