/*
 * Mutable holder pairing an id, a receipt link, a Ticket and two URL strings, each read and
 * written through plain accessors.
 */
package de.ixrolor.payment.objects;

public class OrderedTicketContainer {

	private String id = null;
	private String receiptLink = null;
	private Ticket ticket = null;
	private String paymentSuccessUrl;
	private String bookedTicketUrl;

	/**
	 * Every field starts null and stays so until its setter is called, and no value is validated.
	 */
	public OrderedTicketContainer() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setReceiptLink(String receiptLink) {
		this.receiptLink = receiptLink;
	}

	public String getReceiptLink() {
		return receiptLink;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public Ticket getTicket() {
		return ticket;
	}

	public String getPaymentSuccessUrl() {
		return paymentSuccessUrl;
	}

	public void setPaymentSuccessUrl(String paymentSuccessUrl) {
		this.paymentSuccessUrl = paymentSuccessUrl;
	}

	public String getBookedTicketUrl() {
		return bookedTicketUrl;
	}

	public void setBookedTicketUrl(String bookedTicketUrl) {
		this.bookedTicketUrl = bookedTicketUrl;
	}
}
