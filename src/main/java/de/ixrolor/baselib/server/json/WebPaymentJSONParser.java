/*
 * Builds a web payment configuration. The inherited setConfiguration fills the shared settings,
 * then the webview URL is added, defaulting to an empty string when missing.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.server.WebPaymentModuleConfiguration;

import org.json.JSONObject;

public class WebPaymentJSONParser extends PaymentJSONParser {

	private static final String PAYMENT_WEBVIEW_URL = "webviewUrl";

	public static WebPaymentModuleConfiguration getWebPaymentConfiguration(JSONObject json) {
		WebPaymentModuleConfiguration configuration = new WebPaymentModuleConfiguration();
		setConfiguration(configuration, json);
		configuration.setWebViewUrl(json.optString(PAYMENT_WEBVIEW_URL));
		return configuration;
	}
}
