/*
 * Event pairing a map view with a bounding box in E6 coordinates, passed to
 * MapListener2.onBoundingBoxChanged; DelayedMapListener2 recognises it by its type when replaying
 * delayed events.
 */
package de.ixrolor.baselib.util.osmdroid;

import org.osmdroid.events.MapEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;

public class BoundingBoxEvent implements MapEvent {
	protected MapView source;
	BoundingBoxE6 boundingBox;

	public BoundingBoxEvent(MapView source, BoundingBoxE6 boundingBox) {
		super();
		this.source = source;
		this.boundingBox = boundingBox;
	}

	public MapView getSource() {
		return source;
	}

	public BoundingBoxE6 getBoundingBox() {
		return boundingBox;
	}

	@Override
	public String toString() {
		return "BoundingBoxEventEvent [source=" + source + ", boundingBox="
				+ boundingBox + "]";
	}

}
