package de.quavotor.android.appcore.api;

/**
 *  Helper for resources
 *
 */
public interface IResourceHelper {

	/**
	 * get Id from String name of type
	 * 
	 * @param name the name of searched resource
	 * @param type the tpye of the searched resource
	 * @return the id if found, else 0
	 */
	int getResourceID(String name, String type);

	/**
	 * get Id from String name in layout folder
	 * 
	 * @param name the name of searched resource
	 * @return the id if found, else 0
	 */
	int getStringResourceID(String name);
	
	/**
	 * get Id from String name in drawable folder
	 * 
	 * @param name the name of searched resource
	 * @return the id if found, else 0
	 */
	int getDrawableResourceID(String name);

	/**
	 * get Id from String name in drawable-xxxdpi/ic folder
	 * 
	 * @param name the name of searched resource
	 * @return the id if found, else 0
	 */
	int getIconResourceID(String name);
}
