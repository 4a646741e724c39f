package de.ixrolor.baselib.payment;

import java.util.ArrayList;

/**
 * Holds ticket templates with their zones, a junction ticket URI and a message. Every field stays
 * null until its setter is called, so callers must check for null.
 */
public class TicketTemplatesContainer {

	private String junctionTicketURI = null;

	private ArrayList<String> zones = null;

	private ArrayList<TicketTemplate> ticketTemplates = null;

	private String message = null;

	/**
	 * @return the junctionTicketURI
	 */
	public String getJunctionTicketURI() {
		return junctionTicketURI;
	}

	/**
	 * @param junctionTicketURI
	 *            the junctionTicketURI to set
	 */
	public void setJunctionTicketURI(String junctionTicketURI) {
		this.junctionTicketURI = junctionTicketURI;
	}

	/**
	 * @return the zones
	 */
	public ArrayList<String> getZones() {
		return zones;
	}

	/**
	 * @param zones
	 *            the zones to set
	 */
	public void setZones(ArrayList<String> zones) {
		this.zones = zones;
	}

	/**
	 * @return the ticketTemplates
	 */
	public ArrayList<TicketTemplate> getTicketTemplates() {
		return ticketTemplates;
	}

	/**
	 * @param ticketTemplates
	 *            the ticketTemplates to set
	 */
	public void setTicketTemplates(ArrayList<TicketTemplate> ticketTemplates) {
		this.ticketTemplates = ticketTemplates;
	}

	/**
	 * Stores the given text as the message returned by getMessage.
	 */
	public void setMessage(String testMessage) {
		this.message = testMessage;
	}

	public String getMessage() {
		return message;
	}
}
