/*
 * Holds a list of Provider entries and looks one up by operator or by id; both lookups ignore case
 * and return the first match or null.
 */
package de.ixrolor.baselib.payment;

import android.text.TextUtils;

import java.util.ArrayList;

public class SupportedProviders {

	private ArrayList<Provider> providerList;

	public SupportedProviders() {
		providerList = new ArrayList<Provider>();
	}

	public SupportedProviders(ArrayList<Provider> providerList) {
		this.providerList = providerList;
	}

	/**
	 * @return the providerList
	 */
	public ArrayList<Provider> getProviderList() {
		return providerList;
	}

	/**
	 * @param providerList
	 *            the providerList to set
	 */
	public void setProviderList(ArrayList<Provider> providerList) {
		this.providerList = providerList;
	}

	/**
	 * A null operator returns null without scanning, and a provider whose operator is null never
	 * matches.
	 */
	public Provider findProviderByOperator(String operator) {
		if (operator != null) {
			for (Provider provider : providerList) {
				if (operator.equalsIgnoreCase(provider.getOperator())) {
					return provider;
				}
			}
		}
		return null;
	}

	/**
	 * A null or empty id returns null without scanning the list.
	 */
	public Provider findProviderById(String id) {
		if (!TextUtils.isEmpty(id)) {
			for (Provider provider : providerList) {
				if (id.equalsIgnoreCase(provider.getId())) {
					return provider;
				}
			}
		}
		return null;
	}

	/**
	 * Null both when no provider matches the id and when the matching provider's name is null.
	 */
	public String getProviderNameById(String id) {
		Provider provider = findProviderById(id);
		return provider == null ? null : provider.getName();
	}
}
