package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.leipzigmobil.server.taxi.TaxiFailureTransfer;

/**
 * Result of one cancel request: the message id it answers and the failure the server reported. The
 * failure stays null when none was sent.
 */
public class TaxiCancelResultTransfer {
	
	private int messageId;
	private TaxiFailureTransfer failure;


	public int getMessageId() {
		return messageId;
	}

	public TaxiFailureTransfer getFailure() {
		return failure;
	}

    public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

    public void setFailureTransfer(TaxiFailureTransfer failure) {
		this.failure = failure;
	}
}
