/*
 * Holds a message text together with its MessageTypeTransfer type. There is only the implicit
 * default constructor, so both fields start as null until their setters are called.
 */
package de.ixrolor.baselib.transfer.modules.common;

public class InfoMessageTransfer {

	private static final long serialVersionUID = 1L;

	private String message;

	private MessageTypeTransfer type;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public MessageTypeTransfer getType() {
		return type;
	}

	public void setType(MessageTypeTransfer type) {
		this.type = type;
	}
}
