/*
 * Acts as a static logging front end that sends each message to two optional sinks. Each level
 * method first forwards to the registered ILogPrinter, if any, and then, while android output is
 * enabled, to android.util.Log. A global tag, when set, replaces each caller's tag and moves it
 * into the message text. The state is held in static fields changed by the setters. By default
 * there is no printer and android output is off, so messages go nowhere until one is configured.
 */
package de.tormetra.tafdroid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Log {
    private final static String timeFormat = "HH:mm:ss";
    private final static String dateFormat = "yyyy-MM-dd " + timeFormat + ".SSS";
    /**
     * While null, each call logs under its own tag.
     */
    private static String LOG_TAG = null;
    private static boolean androidLogEnabled = false;
    private static ILogPrinter logPrinter;

    /**
     * Creating a new SimpleDateFormat per call avoids sharing an instance between threads, which
     * that class does not support. The default zone gives local time.
     */
    public static String time(long time) {
        SimpleDateFormat df = new SimpleDateFormat(timeFormat,Locale.US);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(new Date(time));
    }

    public static String date(long date) {
        SimpleDateFormat df = new SimpleDateFormat(dateFormat,Locale.US);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(new Date(date));
    }

    public static boolean isLogEnabled() {
        return androidLogEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        androidLogEnabled = enabled;
    }

    public static void setLogTag(String tag) {
        LOG_TAG = tag;
    }

    /**
     * Replaces any earlier printer; passing null stops printer output.
     */
    public static void setLogPrinter(ILogPrinter logPrinter) {
        Log.logPrinter = logPrinter;
    }

    public static void v(String tag, String msg) {
        // The printer is called regardless of androidLogEnabled and always receives the caller's
        // original tag with the level letter.
        if (logPrinter != null) {
            logPrinter.log("V",tag,msg);
        }
        if (androidLogEnabled) {
            if (LOG_TAG == null) {
                android.util.Log.v(tag, msg);
            } else {
                // Example: with LOG_TAG "App", tag "Net" and message "x", android receives tag
                // "App" and text "Net: x".
                android.util.Log.v(LOG_TAG, tag + ": " + msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (logPrinter != null) {
            logPrinter.log("D",tag,msg);
        }
        if (androidLogEnabled) {
            if (LOG_TAG == null) {
                android.util.Log.d(tag, msg);
            } else {
                android.util.Log.d(LOG_TAG, tag + ": " + msg);
            }
        }
    }


    /**
     * Throwable variants use the printer's Throwable overload, not its string one.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (logPrinter != null) {
            logPrinter.log("D",tag,msg,tr);
        }
        if (androidLogEnabled) {
            if (LOG_TAG == null) {
                android.util.Log.d(tag, msg, tr);
            } else {
                android.util.Log.d(LOG_TAG, tag + ": " + msg, tr);
            }
        }
    }


    public static void i(String tag, String msg) {
        if (logPrinter != null) {
            logPrinter.log("I",tag,msg);
        }
        if (androidLogEnabled) {
            if (LOG_TAG == null) {
                android.util.Log.i(tag, msg);
            } else {
                android.util.Log.i(LOG_TAG, tag + ": " + msg);
            }
        }
    }


    public static void i(String tag, String msg, Throwable tr) {
        if (logPrinter != null) {
            logPrinter.log("I",tag,msg,tr);
        }
        if (androidLogEnabled) {
            if (LOG_TAG == null) {
                android.util.Log.i(tag, msg, tr);
            } else {
                android.util.Log.i(LOG_TAG, tag + ": " + msg, tr);
            }
        }
    }


    public static void w(String tag, String msg) {
        if (logPrinter != null) {
            logPrinter.log("W",tag,msg);
        }
        if (androidLogEnabled) {
            if (LOG_TAG == null) {
                android.util.Log.w(tag, msg);
            } else {
                android.util.Log.w(LOG_TAG, tag + ": " + msg);
            }
        }
    }


    public static void w(String tag, String msg, Throwable tr) {
        if (logPrinter != null) {
            logPrinter.log("W",tag,msg,tr);
        }
        if (androidLogEnabled) {
            if (LOG_TAG == null) {
                android.util.Log.w(tag, msg, tr);
            } else {
                android.util.Log.w(LOG_TAG, tag + ": " + msg, tr);
            }
        }
    }


    public static void e(String tag, String msg) {
        if (logPrinter != null) {
            logPrinter.log("E",tag,msg);
        }
        if (androidLogEnabled) {
            if (LOG_TAG == null) {
                android.util.Log.e(tag, msg);
            } else {
                android.util.Log.e(LOG_TAG, tag + ": " + msg);
            }
        }
    }


    /**
     * Error level with a throwable, routed the same way as the other levels.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (logPrinter != null) {
            logPrinter.log("E",tag,msg,tr);
        }
        if (androidLogEnabled) {
            if (LOG_TAG == null) {
                android.util.Log.e(tag, msg, tr);
            } else {
                android.util.Log.e(LOG_TAG, tag + ": " + msg, tr);
            }
        }
    }
}
