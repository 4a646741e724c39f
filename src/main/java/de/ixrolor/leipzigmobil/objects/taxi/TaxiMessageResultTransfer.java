package de.ixrolor.leipzigmobil.objects.taxi;

/**
 * Result of a message sent to the taxi: the messageId the server answers with.
 */
public class TaxiMessageResultTransfer {

	private int messageId;

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
}
