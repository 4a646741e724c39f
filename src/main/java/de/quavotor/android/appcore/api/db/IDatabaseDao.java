package de.quavotor.android.appcore.api.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface IDatabaseDao<T extends IDatabaseModel<I>, I> {

	/**
	 * get all objects
	 * 
	 * @return list of found objects
	 */
	List<T> getAll();

	/**
	 * retrieve specific object with id
	 * 
	 * @param forName to search for
	 * @return found object
	 */
	T getForID(T forName);

	/**
	 * remove object
	 * 
	 * @param object object to remove
	 * @return number of removed objects
	 * 
	 * @throws SQLException can be thrown while accessing the database
	 */
	int delete(T object) throws SQLException;
	
	/**
     * remove objects
     * 
     * @param objects objects to remove
     * @return number of removed objects
     * 
     * @throws SQLException can be thrown while accessing the database
     */
	int deleteAll(List<T> objects) throws SQLException;
	
	/**
     * insert object into database
     * 
     * @param object
     *            object to insert
     * @return inserted object
     * 
     * @throws SQLException
     *             can be thrown while accessing the database
     */
	T insert(T object) throws SQLException;
	
	/**
	 * update object in database
	 * 
	 * @param object
	 *            object to update
	 * @return number of updated objects
	 * 
	 * @throws SQLException
	 *             can be thrown while accessing the database
	 */
	int update(T object) throws SQLException;
	
	/**
	 * retrieve current dao
	 * 
	 * @return dao
	 */
	Dao<T, I> getDao();
	
	/**
	 * set current dao
	 * 
	 * @param dao dao to set
	 */
	void setDao(Dao<T, I> dao);
}
