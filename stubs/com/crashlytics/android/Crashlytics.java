/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric/Crashlytics is served by no registry
 * here). Written from the app's callers: a plain crash reporter that only writes to the Android
 * log; it has no network access and sends nothing.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting kit. Once started through Fabric.with, an uncaught exception is written to the
 * Android log (tag "Crashlytics") with the application's package, and then handed on to the
 * handler that was installed before, so the app still ends as usual.
 */
public class Crashlytics extends Kit {

    private static final String LOG_TAG = "Crashlytics";

    @Override
    protected void onStart(Context applicationContext) {
        final String packageName = applicationContext.getPackageName();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    Log.e(LOG_TAG, "Crash of " + packageName + " in thread " + thread.getName(), throwable);
                } finally {
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            }
        });
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }
}
