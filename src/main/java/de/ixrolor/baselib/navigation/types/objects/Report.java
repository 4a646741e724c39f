package de.ixrolor.baselib.navigation.types.objects;

import de.ixrolor.baselib.navigation.types.logic.EasyNavException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report attached to a tracked connection (an entry of "reports"). Reports are identified by
 * their id; a higher version replaces an older one, and a report may first arrive without its
 * name (see ReportMap.needUpdate).
 */
public class Report {

	/**
	 * The key for retrieving the report id from a JSONObject.
	 */
	protected static final String JSON_ID		= "id";

	/**
	 * The key for retrieving the report version from a JSONObject.
	 */
	protected static final String JSON_VERSION	= "version";

	/**
	 * The key for retrieving the report name from a JSONObject.
	 */
	protected static final String JSON_NAME		= "name";

	/**
	 * The id identifying the report.
	 */
	private String id;

	/**
	 * The version of the report's content.
	 */
	private int version;

	/**
	 * The name (text) of the report, null or empty while not yet known.
	 */
	private String name;

	/**
	 * Creates an empty report, to be filled by {@link #parse(JSONObject)}.
	 */
	public Report() {
	}

	/**
	 * Fills this report from the given JSONObject.
	 *
	 * @param jobject the JSONObject to parse.
	 * @throws JSONException if the id is missing. A missing version reads as 0,
	 * a missing name as null.
	 */
	public void parse(JSONObject jobject) throws JSONException {
		this.id = jobject.getString(JSON_ID);
		this.version = jobject.optInt(JSON_VERSION, 0);
		this.name = jobject.isNull(JSON_NAME) ? null : jobject.getString(JSON_NAME);
	}

	/**
	 * Takes version and name over from another report with the same id.
	 *
	 * @param report the newer state of this report.
	 * @return true if version or name changed.
	 * @throws EasyNavException if the ids differ; this report then stays unchanged.
	 */
	public boolean set(Report report) throws EasyNavException {
		if (this.id == null ? report.getId() != null : !this.id.equals(report.getId())) {
			throw new EasyNavException("Report id " + report.getId() + " does not match " + this.id);
		}
		boolean isChanged = false;
		if (this.version != report.getVersion()) {
			this.version = report.getVersion();
			isChanged = true;
		}
		String newName = report.getName();
		if (this.name == null ? newName != null : !this.name.equals(newName)) {
			this.name = newName;
			isChanged = true;
		}
		return isChanged;
	}

	/**
	 * The id getter.
	 *
	 * @return the id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * The version getter.
	 *
	 * @return the version.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * The name getter.
	 *
	 * @return the name, null or empty while not yet known.
	 */
	public String getName() {
		return name;
	}
}
