package de.ixrolor.baselib.navigation.types.logic;

/**
 * Exception class thrown by the interface between easyNav and the IxroLor Base
 * Library.
 */
public class EasyNavException extends Exception {

	/**
	 * version uid.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new EasyNavException instance.
	 * 
	 * @param message the message of the exception.
	 */
	public EasyNavException(String message){
		// Only a message is carried; no cause is chained, so the original exception must be logged
		// separately.
		super(message);
	}
}
