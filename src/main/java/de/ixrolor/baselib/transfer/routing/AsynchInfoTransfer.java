/*
 * Mutable holder pairing an accepted message with a relative path; both stay null when the
 * no-argument constructor is used, and the setters can fill or replace them later.
 */
package de.ixrolor.baselib.transfer.routing;

public class AsynchInfoTransfer {
	private String acceptedMessage;
	private String relativePath;

	public AsynchInfoTransfer(){}
	public AsynchInfoTransfer(String acceptedMessage, String relativePath) {
		this.acceptedMessage = acceptedMessage;
		this.relativePath = relativePath;
	}

	public String getAcceptedMessage() {
		return acceptedMessage;
	}

	public void setAcceptedMessage(String acceptedMessage) {
		this.acceptedMessage = acceptedMessage;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}


}
