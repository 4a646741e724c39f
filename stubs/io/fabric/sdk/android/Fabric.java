/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric/Crashlytics is served by no registry
 * here). Written from the app's callers: a plain, offline stand-in that starts the given kits
 * locally; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts kits once per process. Later calls with a kit of a class already started leave that kit
 * as it is.
 */
public final class Fabric {

    private static final String LOG_TAG = "Fabric";
    private static Fabric instance;

    private final List<Kit> kits = new ArrayList<Kit>();

    private Fabric() {
    }

    /**
     * Starts the kits for the application of the context.
     *
     * @return the Fabric instance holding all started kits
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (kits != null) {
            for (Kit kit : kits) {
                if (kit != null && instance.getKit(kit.getClass()) == null) {
                    kit.onStart(appContext);
                    instance.kits.add(kit);
                    Log.i(LOG_TAG, "Started kit " + kit.getIdentifier());
                }
            }
        }
        return instance;
    }

    /** The started kit of the class, or null. */
    private <T extends Kit> T getKit(Class<T> kitClass) {
        for (Kit kit : kits) {
            if (kitClass.isInstance(kit)) {
                return kitClass.cast(kit);
            }
        }
        return null;
    }
}
