package de.quavotor.android.appcore.api.db;

/**
 * interface to signalize that class can be accessed through database
 * 
 *
 * @param <I>
 */
public interface IDatabaseModel<I> {

	/**
	 * retrieve id
	 * @return id of object
	 */
	I getID();
	
	/**
	 * set id for object
	 * @param id id to set
	 */
	void setID(I id);
}
