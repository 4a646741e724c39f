/*
 * Reads method names from the current thread's stack trace at index 3 to log or return them.
 * notImplemented() waits for a debugger to attach, then logs and throws.
 */
package de.tormetra.tafdroid;

import android.os.Debug;

public class DebugTools {

    public static String getMethodName() {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        return ste[3].getMethodName();
    }

    public static void notImplemented() {

        // Blocks until a debugger attaches, so this call stalls the thread when no debugger is
        // connected.
        Debug.waitForDebugger();
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        Log.e("NotImplemented", "Not implemented called from: " + ste[3].getMethodName());
        throw new RuntimeException("Not implemented");
    }

    public static void todo() {

        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        Log.i("TODO", "TODO: " + ste[3].getMethodName());
    }
}
