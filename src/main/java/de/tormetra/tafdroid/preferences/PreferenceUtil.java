package de.tormetra.tafdroid.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes values in named SharedPreferences files (opened in MODE_PRIVATE). Every write
 * is committed at once and returns whether the commit succeeded.
 */
public class PreferenceUtil {

	private static final String LOG_TAG = "PreferenceUtil";

	private final Context context;

	public PreferenceUtil(Context context) {
		this.context = context;
	}

	private SharedPreferences getPrefs(String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public String readString(String prefName, String key, String defaultValue) {
		return getPrefs(prefName).getString(key, defaultValue);
	}

	public boolean readBoolean(String prefName, String key, boolean defaultValue) {
		return getPrefs(prefName).getBoolean(key, defaultValue);
	}

	public long readLong(String prefName, String key, long defaultValue) {
		return getPrefs(prefName).getLong(key, defaultValue);
	}

	public float readFloat(String prefName, String key, float defaultValue) {
		return getPrefs(prefName).getFloat(key, defaultValue);
	}

	public int readInt(String prefName, String key, int defaultValue) {
		return getPrefs(prefName).getInt(key, defaultValue);
	}

	public boolean writeString(String prefName, String key, String value) {
		return getPrefs(prefName).edit().putString(key, value).commit();
	}

	public boolean writeBoolean(String prefName, String key, boolean value) {
		return getPrefs(prefName).edit().putBoolean(key, value).commit();
	}

	public boolean writeLong(String prefName, String key, long value) {
		return getPrefs(prefName).edit().putLong(key, value).commit();
	}

	public boolean writeFloat(String prefName, String key, float value) {
		return getPrefs(prefName).edit().putFloat(key, value).commit();
	}

	public boolean writeInt(String prefName, String key, int value) {
		return getPrefs(prefName).edit().putInt(key, value).commit();
	}

	/**
	 * Writes all entries in one commit. Values of type String, Boolean, Integer, Long and Float
	 * are stored with their own type, a null value removes the key; any other type is stored as
	 * its toString().
	 */
	public boolean writeMapToPreferences(String prefName, Map<String, Object> valueMap) {
		SharedPreferences.Editor editor = getPrefs(prefName).edit();
		if (valueMap != null) {
			for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				if (value == null) {
					editor.remove(key);
				} else if (value instanceof String) {
					editor.putString(key, (String) value);
				} else if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean) value);
				} else if (value instanceof Integer) {
					editor.putInt(key, (Integer) value);
				} else if (value instanceof Long) {
					editor.putLong(key, (Long) value);
				} else if (value instanceof Float) {
					editor.putFloat(key, (Float) value);
				} else {
					Log.w(LOG_TAG, "Storing " + value.getClass().getName() + " of key " + key + " as string");
					editor.putString(key, value.toString());
				}
			}
		}
		return editor.commit();
	}

	public boolean containsKey(String prefName, String key) {
		return getPrefs(prefName).contains(key);
	}

	public boolean removeKey(String prefName, String key) {
		return getPrefs(prefName).edit().remove(key).commit();
	}

	/**
	 * Removes all given keys in one commit; a null collection removes nothing.
	 */
	public boolean removeKeys(String prefName, Collection<String> keys) {
		SharedPreferences.Editor editor = getPrefs(prefName).edit();
		if (keys != null) {
			for (String key : keys) {
				editor.remove(key);
			}
		}
		return editor.commit();
	}

	public boolean clearPreferences(String prefName) {
		return getPrefs(prefName).edit().clear().commit();
	}

	/**
	 * Stores the list, in its order and with null entries, as one JSON array string. A null list
	 * removes the key.
	 */
	public boolean putStringArray(String prefName, String key, ArrayList<String> values) {
		if (values == null) {
			return removeKey(prefName, key);
		}
		JSONArray array = new JSONArray();
		for (String value : values) {
			array.put(value == null ? JSONObject.NULL : value);
		}
		return writeString(prefName, key, array.toString());
	}

	/**
	 * Reads a list stored by putStringArray. A missing key or an unreadable value gives an empty
	 * list, never null.
	 */
	public ArrayList<String> getStringArray(String prefName, String key) {
		ArrayList<String> result = new ArrayList<String>();
		String json = readString(prefName, key, null);
		if (json != null) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					result.add(array.isNull(i) ? null : array.getString(i));
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "Stored value of " + key + " is no string array: " + json);
				result.clear();
			}
		}
		return result;
	}
}
