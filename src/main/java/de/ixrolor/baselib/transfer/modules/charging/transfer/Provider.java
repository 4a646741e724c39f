/*
 * Keeps a name and a website string as private fields.
 */
package de.ixrolor.baselib.transfer.modules.charging.transfer;

public class Provider {
	
	private String name;
	
	private String website;
	
	
}
