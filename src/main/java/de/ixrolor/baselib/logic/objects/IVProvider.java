package de.ixrolor.baselib.logic.objects;

import de.ixrolor.baselib.server.IndiviualTransportModuleConfiguration;

/**
 * Pairs an IndiviualTransportModuleConfiguration.IV_TYPE with a resource URI string. Both stay
 * null until set.
 */
public class IVProvider {
	private IndiviualTransportModuleConfiguration.IV_TYPE ivProvider;
	private String recourceURI;
	/**
	 * @return the ivProvider
	 */
	public IndiviualTransportModuleConfiguration.IV_TYPE getIvProvider() {
		return ivProvider;
	}
	/**
	 * @param ivProvider the ivProvider to set
	 */
	public void setIvProvider(IndiviualTransportModuleConfiguration.IV_TYPE ivProvider) {
		this.ivProvider = ivProvider;
	}
	/**
	 * @return the recourceURI
	 */
	public String getRecourceURI() {
		return recourceURI;
	}
	/**
	 * @param recourceURI the recourceURI to set
	 */
	public void setRecourceURI(String recourceURI) {
		this.recourceURI = recourceURI;
	}
}
