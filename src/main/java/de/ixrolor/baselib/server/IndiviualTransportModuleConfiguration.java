/*
 * Holds the list of individual-transport providers and looks one up by its IV_TYPE.
 */
package de.ixrolor.baselib.server;

import de.ixrolor.baselib.logic.objects.IVProvider;

import java.util.ArrayList;

public class IndiviualTransportModuleConfiguration {
    ArrayList<IVProvider> providerList;

    public void setProviderList(ArrayList<IVProvider> providerList) {
        this.providerList = providerList;
    }

    public ArrayList<IVProvider> getProviderList() {
        return providerList;
    }

    public IVProvider getProvider(IV_TYPE iv_type) {
        // A linear scan returns the first provider whose type matches by identity, so with
        // duplicates the earlier one wins. No match gives null, which hasProvider turns into
        // false.
        for (IVProvider provider : providerList) {
            if (provider.getIvProvider() == iv_type) {
                return provider;
            }
        }
        return null;
    }

    public boolean hasProvider(IV_TYPE iv_type) {
        return (getProvider(iv_type) != null);
    }

    public enum IV_TYPE {
        NEXTBIKE, TEILAUTO, FMS;

    }

}
