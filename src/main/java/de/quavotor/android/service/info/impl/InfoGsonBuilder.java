/*
 * Creates a Gson that can read JSON into the IInfo interface. A registered deserializer asks
 * InfoModule for an IInfo and takes only its runtime class. A plain Gson then fills a new object
 * of that class from the JSON. The class that InfoModule supplies for IInfo therefore decides the
 * type returned.
 */
package de.quavotor.android.service.info.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import de.quavotor.android.service.info.InfoModule;
import de.quavotor.android.service.info.api.IInfo;
import de.quavotor.android.service.info.api.IInfoGsonBuilder;

import java.lang.reflect.Type;

/**
 * Reference implementation of {@link IInfoGsonBuilder}
 */
public class InfoGsonBuilder implements IInfoGsonBuilder {

    @Override
    public Gson buildImprintGson() {
        GsonBuilder builder = new GsonBuilder();
        addImprintAdapter(builder);
        return builder.create();
    }

    private void addImprintAdapter(GsonBuilder builder) {
        builder.registerTypeAdapter( IInfo.class , new JsonDeserializer<IInfo>(){

            @Override
            public IInfo deserialize (JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                // A new Gson with no adapters is made for every element read; the module's object
                // serves only to name the concrete class.
                return new Gson().fromJson(json, InfoModule.getInstance().get(IInfo.class).getClass());
            }
        });
    }
}
