/*
 * Creates the Gson for the info feature's JSON through buildImprintGson.
 */
package de.quavotor.android.service.info.api;

import com.google.gson.Gson;

public interface IInfoGsonBuilder {

    Gson buildImprintGson();
}
