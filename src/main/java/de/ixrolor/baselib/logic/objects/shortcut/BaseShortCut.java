package de.ixrolor.baselib.logic.objects.shortcut;

import com.google.gson.Gson;

/**
 * A favourite or history entry: a name, a type (such as "STATION", "POI", "GEO", "CONNECTION" or
 * "TICKET"), a unique key and the shortcut's data as JSON, plus the time it was created. The data
 * is kept as the JSON the database stores; subclasses tell which IShortCutData class a type's
 * JSON is read back into.
 */
public abstract class BaseShortCut {

	private String name;
	private String type;
	private String key;
	/**
	 * The IShortCutData as JSON (Gson).
	 */
	private String data;
	/**
	 * Creation time in milliseconds since the epoch; 0 when unknown.
	 */
	private long date;

	/**
	 * Subclasses fill the shortcut through {@link #init}.
	 */
	protected BaseShortCut() {
	}

	/**
	 * Sets all values from the given data: the key is data.createKey(), the stored data is the
	 * data as JSON.
	 *
	 * @param name         the name to show, may be null
	 * @param type         the shortcut type, which {@link #getClassForType(String)} maps to the
	 *                     data's class
	 * @param shortCutData the data, must not be null
	 * @param creationDate creation time in milliseconds
	 */
	protected void init(String name, String type, IShortCutData shortCutData, long creationDate) {
		this.name = name;
		this.type = type;
		this.key = shortCutData.createKey();
		this.data = new Gson().toJson(shortCutData);
		this.date = creationDate;
	}

	/**
	 * @param type a shortcut type
	 * @return the IShortCutData class whose JSON this type stores, or null for an unknown type
	 */
	protected abstract Class<?> getClassForType(String type);

	/**
	 * Reads the stored data back into its IShortCutData class and returns the object it stands
	 * for (IShortCutData.createObject(): a ConnectionPoint, a list of them for a connection, or
	 * the ticket's URI).
	 *
	 * @return the object, or null when the type is unknown or there is no data
	 */
	public Object getEquivalentObject() {
		Class<?> dataClass = type == null ? null : getClassForType(type);
		if (dataClass == null || data == null) {
			return null;
		}
		IShortCutData shortCutData = (IShortCutData) new Gson().fromJson(data, dataClass);
		return shortCutData == null ? null : shortCutData.createObject();
	}

	/**
	 * May be null; the database stores it with String.valueOf.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the shortcut's data as JSON
	 */
	public String getData() {
		return data;
	}

	/**
	 * @param data the shortcut's data as JSON, of the class getClassForType(getType()) names
	 */
	public void setData(String data) {
		this.data = data;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
