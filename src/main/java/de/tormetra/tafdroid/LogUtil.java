package de.tormetra.tafdroid;

import android.content.Context;

public class LogUtil {

    /**
     * Off by default. To reach logcat, this switch and Log.setLogEnabled must both be on, because
     * output goes through Log.
     */
    private static boolean DEBUG = false;

    public static boolean isEnabled() {
        return DEBUG;
    }

    public static void setEnabled(boolean enable) {
        DEBUG = enable;
    }

    /**
     * Log output.
     *
     * @param ctx        Context
     * @param logTag     Tag for the log message
     * @param logMessage Message log message
     */
    public static void log(Context ctx, String logTag, String logMessage) {

        // Always logs at info level. Example: ctx of class MainActivity -> "MainActivity: msg".
        // ctx must be non-null while enabled.
        if (DEBUG) {
            Log.i(logTag, ctx.getClass().getSimpleName() + ": " + logMessage);
        }
    }

    /**
     * Log output.
     *
     * @param ctx        Context
     * @param logTag     Tag for the log message
     * @param logMessage Message log message
     * @param exception  Exception
     */
    public static void log(Context ctx, String logTag, String logMessage, Exception exception) {

        if (DEBUG) {
            Log.i(logTag, ctx.getClass().getSimpleName() + ": " + logMessage, exception);
        }
    }

    /**
     * Log output.
     *
     * @param ctx        Context
     * @param logMessage Message log message
     */
    public static void log(Context ctx, String logMessage) {
        log(ctx, "LOG", logMessage);
    }

    /**
     * Log output.
     *
     * @param logTag     Tag for the log message
     * @param logMessage Message log message
     */
    public static void log(String logTag, String logMessage) {

        if (DEBUG) {
            Log.i(logTag, logMessage);
        }
    }

    /**
     * Log output.
     *
     * @param logTag     Tag for the log message
     * @param logMessage Message log message
     * @param exception  Exception
     */
    public static void log(String logTag, String logMessage, Exception exception) {

        // Also info level, whatever the exception's severity.
        if (DEBUG) {
            Log.i(logTag, logMessage, exception);
        }
    }

    /**
     * Log output.
     *
     * @param logMessage Message log message
     */
    public static void log(String logMessage) {
        log("LOG", logMessage);
    }
}
