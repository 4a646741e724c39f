package de.ixrolor.baselib.payment;

/**
 * Plain holder for one product group. All text fields start null and elementID starts at 0 until
 * set.
 */
public class ProductGroup {

	private int elementID = 0;

	private String name = null;

	private String description = null;

	private String optionalDescription = null;

	private String resourceURI = null;

	private String entriesURI = null;

	/**
	 * Ticket templates are kept as a single string here; nothing in this class parses it.
	 */
	private String ticketTemplates = null;

	/**
	 * @param elementID
	 *            the elementID to set
	 */
	public void setElementID(int elementID) {
		this.elementID = elementID;
	}

	/**
	 * @return the elementID
	 */
	public int getElementID() {
		return elementID;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param optionalDescription
	 *            the optionalDescription to set
	 */
	public void setOptionalDescription(String optionalDescription) {
		this.optionalDescription = optionalDescription;
	}

	/**
	 * @return the optionalDescription
	 */
	public String getOptionalDescription() {
		return optionalDescription;
	}

	/**
	 * @param resourceURI
	 *            the resourceURI to set
	 */
	public void setResourceURI(String resourceURI) {
		this.resourceURI = resourceURI;
	}

	/**
	 * @return the resourceURI
	 */
	public String getResourceURI() {
		return resourceURI;
	}

	/**
	 * @param entriesURI
	 *            the entriesURI to set
	 */
	public void setEntriesURI(String entriesURI) {
		this.entriesURI = entriesURI;
	}

	/**
	 * @return the entriesURI
	 */
	public String getEntriesURI() {
		return entriesURI;
	}

	/**
	 * @param ticketTemplates
	 *            the ticketTemplates to set
	 */
	public void setTicketTemplates(String ticketTemplates) {
		this.ticketTemplates = ticketTemplates;
	}

	/**
	 * @return the ticketTemplates
	 */
	public String getTicketTemplates() {
		return ticketTemplates;
	}
}
