package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Payment and ticket requests. Customer calls take a customer ID, user calls take a login name and
 * password or a payment provider ID.
 */
public interface IRestModulePayment {

    ServerRequest getCustomerPaymentMethods(String paymentProviderId, String customerID);
    ServerRequest getCustomerTickets(String customerID, String tegutCountry);
    ServerRequest getSupportedProviders();
    ServerRequest sendReceiptLink(String email, String ticketid, String ticketcode, String tegutCountry,
                                  int width, int height);
    ServerRequest getUserPaymentMethods(String loginName, String password);
    ServerRequest getUserTickets(String loginName, String password, String tegutCountry, String paymentProviderID,
                                 String tracecodeStart);
    ServerRequest getTariff(String tariffId);
    ServerRequest getProductGroups(int productId, String productStartDateCode, String tegutCountry, String paymentProviderID);
    ServerRequest getProducts(int productgroupid, int productid, String productStartDateCode, String tegutCountry,
                              String paymentProviderID);
    /**
     * This overload takes four untyped strings, beside the typed getProducts above.
     */
    ServerRequest getProducts(String s, String s1, String s2, String s3);
    ServerRequest getTicketTemplate(String ticketcode, String tegutCountry, String paymentProviderID);
    ServerRequest order(String tariffId, String tegutCountry, String paymentProviderID, int productId, int tariffVersion);
    ServerRequest identify(String ticketcodestart);

    /**
     * Activation and verification come in matching customer and user variants, each taking a code.
     */
    ServerRequest createNewCustomer();
    ServerRequest customerPaymentActivation(String customerId, String code);
    ServerRequest userPaymentActivation(String paymentProviderId, String code);
    ServerRequest verifyCustomerPaymentActivation(String customerId, String code);
    ServerRequest verifyUserPaymentActivation(String paymentProviderId, String code);

}
