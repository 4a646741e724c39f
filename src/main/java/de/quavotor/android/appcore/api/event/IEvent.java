package de.quavotor.android.appcore.api.event;

/**
 * Interface for events posted on event bus
 *
 *
 * @param <T> Type of object included in event
 */
public interface IEvent<T> {

	/***
	 * get attached object
	 * 
	 * @return the object
	 */
	T getEventObject();

	/***
	 * set attached object
	 * 
	 * @param eventObject the object
	 */
	void setEventObject(T eventObject);

	/**
	 * get string for event action
	 * 
	 * @return the action to perform
	 */
	String getEventAction();

	/***
	 * set eventsaction to perform
	 * 
	 * @param eventAction the action to perform
	 */
	void setEventAction(String eventAction);
}
