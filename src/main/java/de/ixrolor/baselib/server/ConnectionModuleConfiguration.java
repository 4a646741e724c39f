package de.ixrolor.baselib.server;

import de.ixrolor.baselib.logic.objects.TimeStyle;
import de.ixrolor.baselib.logic.objects.TransportTypeContainer;

import java.util.ArrayList;

public class ConnectionModuleConfiguration {
	private ArrayList<TimeStyle> styles;
	private TransportTypeContainer transportTypeContainer;
	private TransportTypeContainer ivTransportTypeContainer;

	/**
	 * Gets the styles.
	 * 
	 * @return the styles
	 */
	public ArrayList<TimeStyle> getStyles() {
		return styles;
	}

	/**
	 * Sets the styles.
	 * 
	 * @param styles the styles to set
	 */
	public void setStyles(ArrayList<TimeStyle> styles) {
		// After this call getStyles never returns null or an empty list: null becomes a new list
		// and an empty list gets one HAVAG style. An empty list passed in is changed itself, not
		// copied. Before the first call getStyles returns null.
		if (styles == null) {
			styles = new ArrayList<TimeStyle>();
		}
		if (styles.isEmpty()) {
			styles.add(new TimeStyle(TimeStyle.Style.HAVAG));
		}
		this.styles = styles;
	}

	/**
	 * @return the transportTypeContainer
	 */
	public TransportTypeContainer getTransportTypeContainer() {
		return transportTypeContainer;
	}

	/**
	 * @param transportTypeContainer the transportTypeContainer to set
	 */
	public void setTransportTypeContainer(TransportTypeContainer transportTypeContainer) {
		this.transportTypeContainer = transportTypeContainer;
	}

	/**
	 * @return the ivTransportTypeContainer
	 */
	public TransportTypeContainer getIvTransportTypeContainer() {
		return ivTransportTypeContainer;
	}

	/**
	 * @param ivTransportTypeContainer the ivTransportTypeContainer to set
	 */
	public void setIvTransportTypeContainer(TransportTypeContainer ivTransportTypeContainer) {
		this.ivTransportTypeContainer = ivTransportTypeContainer;
	}

}
