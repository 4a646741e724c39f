/*
 * Records in one internal JSON file when each ticket id was bought, by the client clock in
 * milliseconds, and answers lookups only for the last two minutes. updateTicketTimes takes the
 * pruned list from getTicketTimes, appends an entry and rewrites the file. getTicketTime rereads
 * the file and applies the same cut, so nothing is cached between calls.
 */
package de.ixrolor.payment.logic;

import android.content.Context;

import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.LogUtil;
import de.tormetra.tafdroid.file.InternalFile;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketTimes {

	private static final String FILE_NAME = "clientTicketTimes.dat";
	private static final String JSON_KEY_TIME = "buyTimeOnClient";
	private static final String JSON_KEY_TICKET_ID = "ticketId";
	private Context context;

	public TicketTimes(Context context) {
		this.context = context;
	}

	/**
	 * A null ticketId appends nothing but still rewrites the file, pruned to entries younger than
	 * two minutes. If getTicketTimes returns null after a failure, a fresh array is used, so the
	 * rewritten file loses every older entry.
	 */
	public void updateTicketTimes(String ticketId) {
		try {
			JSONArray jsonTicketTimes = getTicketTimes();

			if (jsonTicketTimes == null) {
				jsonTicketTimes = new JSONArray();
			}

			if (ticketId != null) {
				JSONObject jsonTicketTimeEntry = new JSONObject();
				long buyTimeOnClient = System.currentTimeMillis();
				jsonTicketTimeEntry.put(JSON_KEY_TIME, buyTimeOnClient);
				jsonTicketTimeEntry.put(JSON_KEY_TICKET_ID, ticketId);
				jsonTicketTimes.put(jsonTicketTimeEntry);
			}

			new InternalFile(context).writeFile(FILE_NAME, jsonTicketTimes.toString());
		} catch (JSONException e) {
			Log.e("Tickets", "Failed to write ticket times", e);
		} catch (IOException e) {
			Log.e("Tickets", "Failed to write ticket times", e);
		}
	}

	/**
	 * Returns an empty array when the parsed content is null. Returns null when reading fails or
	 * an element is not an object with a numeric time.
	 */
	protected JSONArray getTicketTimes() {
		try {
			String ticketTimes = new InternalFile(context).readFile(FILE_NAME);
			JSONArray jsonTicketTimes = JSONUtil.stringToJSONArray(ticketTimes);

			// clean
			JSONArray jsonTicketTimes_new = new JSONArray();
			if (jsonTicketTimes != null) {
				int cnt = jsonTicketTimes.length();
				for (int i = 0; i < cnt; i++) {
					JSONObject jsonTicketTimeEntry = jsonTicketTimes.getJSONObject(i);
					long time = jsonTicketTimeEntry.getLong(JSON_KEY_TIME);
					// Example: an entry stamped 1,000,000 is kept at 1,119,999 (difference
					// 119,999) and dropped at 1,120,000, since the test is strict. Entries stamped
					// after the current time give a negative difference and are kept.
					if (System.currentTimeMillis() - time < 2 * 60 * 1000) { // 2 minutes
						jsonTicketTimes_new.put(jsonTicketTimeEntry);
					}
				}
			}

			return jsonTicketTimes_new;
		} catch (JSONException e) {
			LogUtil.log(context, "JSONException");
		} catch (IOException e) {
			LogUtil.log(context, "File I/O exception");
		}
		return null;
	}

	public long getTicketTime(String id) {
		try {
			String ticketTimes = new InternalFile(context).readFile(FILE_NAME);
			JSONArray jsonTicketTimes = JSONUtil.stringToJSONArray(ticketTimes);

			// clean and take the time of the last entry matching the id
			JSONArray jsonTicketTimes_new = new JSONArray();
			long result = -1;
			if (jsonTicketTimes != null) {
				int cnt = jsonTicketTimes.length();
				for (int i = 0; i < cnt; i++) {
					JSONObject jsonTicketTimeEntry = jsonTicketTimes.getJSONObject(i);
					long time = jsonTicketTimeEntry.getLong(JSON_KEY_TIME);
					if (System.currentTimeMillis() - time < 2 * 60 * 1000) { // 2 minutes
						jsonTicketTimes_new.put(jsonTicketTimeEntry);
						String ticketId = jsonTicketTimeEntry.getString(JSON_KEY_TICKET_ID);
						// Later matches overwrite result, so with duplicate ids the last fresh
						// entry in file order wins. The result is -1 when there is no fresh match,
						// when id is null, or when reading fails.
						if (id != null && ticketId != null && ticketId.equals(id)) {
							result = time;
						}
					}
				}
			}
			return result;
		} catch (JSONException e) {
			Log.e("Tickets", "Failed to read ticket time", e);
		} catch (IOException e) {
			Log.e("Tickets", "Failed to read ticket time", e);
		}

		return -1;
	}
}
