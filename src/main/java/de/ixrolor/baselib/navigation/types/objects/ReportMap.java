package de.ixrolor.baselib.navigation.types.objects;

import de.ixrolor.baselib.navigation.types.logic.EasyNavException;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data container for reports.
 *
 */
public class ReportMap extends HashMap<String, Report>  {

	private static final String LOG_TAG = "ReportMap";

	private static final long serialVersionUID = -8588800125469194923L;

	public static final String	CONNECTION_REPORTS = "reports";
	
	/**
	 * Checks whether any report is still missing its name.
	 *
	 * @return true if at least one report has no name.
	 */
	public synchronized boolean needUpdate() {
		// The method is synchronized so iteration shares the lock used by updates and removals.
		for (Report report: this.values()) {
			String name = report.getName();
			if (name == null || name.length() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a new ReportMap instance from JSONObject.
	 *
	 * @param jobject the JSONobject
	 * @return the parsed ReportMap object.
	 */
	public static ReportMap parseReports(JSONObject jobject) {
		ReportMap result = new ReportMap();
		// A missing or non-array reports field yields an empty map.
		JSONArray jsonReports = jobject.optJSONArray(CONNECTION_REPORTS);
		if(jsonReports != null) {
			for(int i = 0; i < jsonReports.length(); i++) {
				try {
					Report report = new Report();
					// A report that fails to parse is logged and skipped, so the remaining reports
					// are still read.
					report.parse(jsonReports.getJSONObject(i));
					result.updateReport(report);
				} catch (JSONException e) {
					Log.e(LOG_TAG, "Failed to parse report", e);
				}
			}
		}
		return result;
	}

	/**
	 * Get a report if its version is high enough or null (and delete it) if not.
	 * 
	 * @param reportId the id of the report to get.
	 * @param version the version the report needs at least to be returned.
	 * @return the Report if it exists and has high enough version, null otherwise.
	 */
	public Report getReport(String reportId, int version) {
		synchronized (this) {
			Report report = this.get(reportId);
			// Outdated reports are removed on read, so a later call with any version also gets
			// null.
			if (report != null && report.getVersion() < version) {
				Log.i(LOG_TAG, "getReport: remove old report");
				this.remove(reportId);
				report = null;
			}
			return report;
		}
	}

	/**
	 * Insert or replace a report in the data store.
	 * 
	 * @param report the report to save.
	 * @return true if something was actually changed.
	 */
	public boolean updateReport(Report report) {
		boolean isChanged = false;
		synchronized (this) {
			// An existing entry is updated in place through set, keeping the same instance; set
			// tells whether anything differed.
			Report oldReport = this.get(report.getId());
			if (oldReport != null) {
				try {
					isChanged =  oldReport.set(report);
				} catch (EasyNavException e) {
					// On an id mismatch the old report stays unchanged and false is returned.
					Log.e(LOG_TAG, "report id does not match", e);
				}
			} else {
				this.put(report.getId(), report);
				isChanged = true;
			}
			return isChanged;
		}
	}

	/**
	 * Replace the current reports with new ones.
	 * 
	 * @param newReports the new reports.
	 * @return true if something changed.
	 */
	public boolean setReports(ReportMap newReports) {
		boolean isChanged = false;
		synchronized (this) {
			// Add, update and remove reports.
			ArrayList<String> toRemove = new ArrayList<>();
			// Ids are collected first, since removing while iterating keySet would throw
			// ConcurrentModificationException.
			for (String reportId : this.keySet()) {
				if (!newReports.containsKey(reportId)){
					toRemove.add(reportId);
				}
			}
			for (String reportId : toRemove) {
				this.remove(reportId);
				isChanged = true;
			}
			for (Report report : newReports.values()) {
				// updateReport takes the same lock again, which Java monitors allow. The |= keeps
				// a true from the removals even if no update changes anything.
				isChanged |= this.updateReport(report);
			}
			return isChanged;
		}
	}
}
