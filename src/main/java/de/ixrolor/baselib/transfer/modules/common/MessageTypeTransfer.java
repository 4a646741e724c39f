/*
 * Lists the three message types, PROBLEM, WARNING and INFO, that InfoMessageTransfer carries.
 */
package de.ixrolor.baselib.transfer.modules.common;

public enum MessageTypeTransfer {
	
	PROBLEM,
	
	WARNING,
	
	INFO;

}
