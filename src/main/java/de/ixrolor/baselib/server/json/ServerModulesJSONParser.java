/*
 * Builds a ServerModules container from a JSON array of module descriptions. Each element becomes
 * a module through ServerModules.createModule using its type string. The module then gets its
 * resourceURI and, for five types, a configuration parsed by the matching parser from its config
 * object. Elements that fail to parse, or whose type yields no module, are logged and skipped
 * rather than stopping the loop.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.transfer.modules.connection.LMConnectionJSONParser;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerModulesJSONParser {
    // JSON
    private static final String JSON_TYPE = "type";
    private static final String JSON_CONFIG = "config";
    private static final String LOG_TAG = "ServerModulesJSONParser";
    private static final String JSON_RESOURCE_URI = "resourceURI";

    /**
     * For a null array, setModules is never called on the returned container. Otherwise the list
     * is set even when it is empty.
     */
    public static ServerModules getServerModules(JSONArray serverModulesJSON) {
        ServerModules serverModules = new ServerModules();

        ArrayList<ServerModules.ServerModule> modules = new ArrayList<ServerModules.ServerModule>();

        if (serverModulesJSON != null) {

            for (int i = 0; i < serverModulesJSON.length(); i++) {

                // Catching per element means one broken module does not drop the others; for
                // example, a CONNECTION module without config throws at getJSONObject and is
                // skipped.
                try {
                    ServerModules.ServerModule module = createServerMdule(serverModulesJSON.getJSONObject(i));
                    if (module != null)
                        modules.add(module);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Failed parse module json object", e);
                }
            }

            serverModules.setModules(modules);
        }
        return serverModules;

    }

    private static ServerModules.ServerModule createServerMdule(JSONObject jsonObject) throws JSONException {
        ServerModules.ServerModule module = ServerModules.createModule(jsonObject.getString(JSON_TYPE));

        if (module == null) {
            Log.e(LOG_TAG, "Failed to create module");
            module = null;
        } else {
            // optString gives "" when resourceURI is missing.
            module.setResourceURI(jsonObject.optString(JSON_RESOURCE_URI));
            
            // implement every config type needed
            switch (module.getType()) {
            case CONNECTION:
                module.setConfiguration(LMConnectionJSONParser.getConfiguration(jsonObject.getJSONObject(JSON_CONFIG)));
                break;
            case STATIONMONITOR:
                module.setConfiguration(DepartureJSONParser.getConfiguration(jsonObject.getJSONObject(JSON_CONFIG)));
                break;
            case PAYMENT:
                module.setConfiguration(PaymentJSONParser.getConfiguration(jsonObject.getJSONObject(JSON_CONFIG)));
            break;
            case WEBPAYMENT:
                module.setConfiguration(WebPaymentJSONParser.getWebPaymentConfiguration(jsonObject.getJSONObject(JSON_CONFIG)));
            break;
            case INDIVIDUALTRANSPORT:
                module.setConfiguration(IndividualTransportJSONParser.getConfiguration(jsonObject.getJSONObject(JSON_CONFIG)));
                break;
            default:
                break;
            }
        }
        return module;

    }

}
