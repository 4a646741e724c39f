package de.ixrolor.logic;

/**
 * Event (EventBus.getDefault()) asking the main navigation to show one of its areas. The main
 * navigation switches to the matching screen; other screens react to HOME only.
 */
public class HomeEvent {

	/**
	 * The areas an event can ask for.
	 */
	public enum TYPE {
		HOME,
		NEXTBIKE,
		CARSHARING,
		FMS,
		TICKET,
		MY_TICKETS,
		MORE,
		SURROUND
	}

	private final TYPE type;

	public HomeEvent(TYPE type) {
		this.type = type;
	}

	public TYPE getType() {
		return type;
	}
}
