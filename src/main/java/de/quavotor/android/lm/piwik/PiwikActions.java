/*
 * Names for event actions: app start, task start and stop, clicks, screen opening and crashes. The
 * class is final, so it cannot be extended.
 */
package de.quavotor.android.lm.piwik;

public final class PiwikActions {

    public static final String ONAPPSTART = "onAppStart";

    public static final String STARTTASK = "startTask";

    public static final String STOPTASK = "stopTask";

    public static final String ONCLICK = "onClick";

    public static final String OPENSCREEN = "openScreen";

    public static final String CRASH = "crash";
}
