/*
 * Contract for recording one analytics event, described by object, type, action and value.
 */
package de.quavotor.android.lm.piwik;

public interface ITracker {

    void track(String object, String type, String action, Object value);

}
