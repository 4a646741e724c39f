package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.leipzigmobil.server.taxi.TaxiFailureTransfer;

/**
 * Result of a taxi booking. On success BookingResultTransferParser fills the inherited order ids
 * and price plus the messageId; otherwise only the failure is set.
 */
public class BookingResultTransfer extends AvailableTaxiTransfer {

	private int messageId;
	private TaxiFailureTransfer failure;

	public BookingResultTransfer() {
		super();
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public TaxiFailureTransfer getFailure() {
		return failure;
	}

	public void setFailure(TaxiFailureTransfer failure) {
		this.failure = failure;
	}
}
