/*
 * Builds the individual-transport module configuration from JSON. getConfiguration reads the
 * required ivProviders array, and getProviderList turns each element into an IVProvider through
 * getProvider. Any missing key or unknown provider name makes the whole call fail.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.IVProvider;
import de.ixrolor.baselib.server.IndiviualTransportModuleConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualTransportJSONParser {

    private static final String JSON_KEY_PROVIDERS = "ivProviders";
    private static final String JSON_KEY_PROVIDER = "ivProvider";
    private static final String JSON_KEY_RESOURCE_URI = "resourceURI";

    public static IndiviualTransportModuleConfiguration getConfiguration(
            JSONObject jsonObject) throws JSONException {
        IndiviualTransportModuleConfiguration configuration = new IndiviualTransportModuleConfiguration();

        // ivProviders is required. getJSONArray throws JSONException if it is missing or not an
        // array.
        configuration
                .setProviderList(getProviderList(jsonObject.getJSONArray(JSON_KEY_PROVIDERS)));

        return configuration;

    }

    private static ArrayList<IVProvider> getProviderList(JSONArray jArray)
            throws JSONException {
        ArrayList<IVProvider> resultList = new ArrayList<IVProvider>();
        // The loop runs from 0 to length - 1 inclusive, covering every element.
        for (int i = 0; i <= jArray.length() - 1; i++) {
            resultList.add(getProvider(jArray.getJSONObject(i)));
        }
        return resultList;
    }

    private static IVProvider getProvider(JSONObject jsonObject)
            throws JSONException {
        IVProvider resultProvider = new IVProvider();
        // valueOf needs an exact constant name. An unknown provider throws
        // IllegalArgumentException, which is not caught here.
        resultProvider.setIvProvider(IndiviualTransportModuleConfiguration.IV_TYPE.valueOf(jsonObject
                .getString(JSON_KEY_PROVIDER)));
        resultProvider
                .setRecourceURI(jsonObject.getString(JSON_KEY_RESOURCE_URI));
        return resultProvider;
    }
}
