package de.ixrolor.baselib.server;

/**
 * Holds the settings for the web payment module
 *
 */
public class WebPaymentModuleConfiguration extends PaymentModuleConfiguration {
	/**
	 * Web view url
	 */
	private String webViewUrl;
	
//Getter and Setter
//#############################################################
	public String getWebViewUrl() {
		return webViewUrl;
	}

	/**
	 * Stored as given, with no check for null or format.
	 */
	public void setWebViewUrl(String webViewUrl) {
		this.webViewUrl = webViewUrl;
	}
}
