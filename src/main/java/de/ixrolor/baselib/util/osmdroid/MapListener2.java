/*
 * Adds a bounding-box change callback to osmdroid's scroll and zoom listener.
 */
package de.ixrolor.baselib.util.osmdroid;

import org.osmdroid.events.MapListener;

public interface MapListener2 extends MapListener {
	boolean onBoundingBoxChanged(BoundingBoxEvent event);
}
