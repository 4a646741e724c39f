/*
 * Holds the station monitor's time styles and transport-type icon styles. setStyles guarantees at
 * least one style once it has been called.
 */
package de.ixrolor.baselib.server;

import de.ixrolor.baselib.logic.objects.TimeStyle;
import de.ixrolor.baselib.logic.objects.TransportTypeContainer;

import java.util.ArrayList;

public class StationMonitorModuleConfiguration {
	
	/**
	 * Color style for the times in station monitor
	 */
	private ArrayList<TimeStyle> styles;

	/**
	 * Color style for transport type icons in station monitor
	 */
	private TransportTypeContainer transportTypeContainer;

	//Getter and Setter
	//################################################################################################################
	
	public ArrayList<TimeStyle> getStyles() {
		// This returns null until setStyles has been called.
		return styles;
	}

	public void setStyles(ArrayList<TimeStyle> styles) {
		// A null list becomes an empty one. An empty list then gets a single HAVAG style. The list
		// passed in is changed in place and kept, not copied.
		if(styles == null) {
			styles = new ArrayList<TimeStyle>();
		}
		
		if(styles.isEmpty()) {
			styles.add(new TimeStyle(TimeStyle.Style.HAVAG));
		}

		this.styles = styles;
	}

	public TransportTypeContainer getTransportTypeContainer() {
		return transportTypeContainer;
	}

	public void setTransportTypeContainer(
			TransportTypeContainer transportTypeContainer) {
		this.transportTypeContainer = transportTypeContainer;
	}

	
}
