/*
 * Carries one integer code telling listeners whether the home button should disappear (1) or has
 * appeared (2).
 */
package de.ixrolor.logic;

public class HomeButtonEvent {

	    public final static int HOME_BUTTON_SHOULD_DISAPPEAR = 1;
	    public final static int HOME_BUTTON_APPEARED = 2;
	    
	    int code;
	    
	    public HomeButtonEvent(int code)
	    {
	    	this.code = code;
	    }

	    public int getCode() {
	        return code;
	    }
}
