/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric/Crashlytics is served by no registry
 * here). Written from the app's callers: a plain, offline stand-in.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A service that Fabric starts for the app.
 */
public abstract class Kit {

    /** Starts the kit for the application; called once by Fabric.with. */
    protected abstract void onStart(Context applicationContext);

    /** Name of the kit, for the log. */
    public abstract String getIdentifier();
}
