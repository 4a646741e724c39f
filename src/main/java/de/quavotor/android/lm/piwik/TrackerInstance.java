/*
 * Static holder for the active ITracker. getInstance returns null until setTracker has been
 * called.
 */
package de.quavotor.android.lm.piwik;

public class TrackerInstance {

    private static ITracker tracker;

    public static ITracker getInstance() {
        return tracker;
    }

    public static void setTracker(ITracker tracker) {
        TrackerInstance.tracker = tracker;
    }
}
