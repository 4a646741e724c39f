/*
 * Wraps the shared database helper for the shortcut history: clearing it, adding an entry and
 * reading it back. Each call fetches the helper through getInstance and locks on it. Inside that
 * lock it opens, uses and closes the database as one step. On reading, entries whose stored name
 * is the text "null" get a display name built from their JSON data. Gson parses that data into the
 * class that matches the entry's type.
 */
package de.ixrolor.logic;

import android.content.Context;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.GeoShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.IShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.StationShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.TicketShortCutData;
import de.ixrolor.logic.objects.shortcut.IxroLorConnectionShortCutData;
import de.ixrolor.logic.objects.shortcut.ShortCut;

import java.util.ArrayList;

public class HistoryDBHelper {

	final Context context;

	public HistoryDBHelper(Context context) {

		this.context = context;
	}

	public void deleteHistory() {

		IxroLorDataBaseHelper helper = IxroLorDataBaseHelper
				.getInstance(context, null);

		// Holding the lock across open, delete and close keeps other callers that lock the same
		// helper from interleaving their own open and close.
		synchronized (helper) {
			helper.openWritableDatabase();
			helper.deleteHistory();
			helper.closeDatabase();
		}
	}

	public void addEntryToHistory(ShortCut shortcut) {


		IxroLorDataBaseHelper helper = IxroLorDataBaseHelper
				.getInstance(context, null);

		synchronized (helper) {
			helper.openWritableDatabase();
			helper.addEntryToHistory(shortcut);
			helper.closeDatabase();
		}
	}

	public ArrayList<BaseShortCut> getHistoryFromDB() {

		ArrayList<BaseShortCut> historyList;


		IxroLorDataBaseHelper helper = IxroLorDataBaseHelper
				.getInstance(context, null);

		synchronized (helper) {
			helper.openWritableDatabase();
			historyList = helper.getHistory();
			helper.closeDatabase();
		}

		// Names are set only on the returned objects; nothing here writes them back to the
		// database.
		for (int i = 0; i < historyList.size(); i++) {

			// entries stored without a name get one built from their data
			if (historyList.get(i).getName().equalsIgnoreCase("null")) {

				Gson gson = new Gson();
				IShortCutData data = null;

				// Type matching ignores case and covers five types: CONNECTION, GEO, STATION,
				// TICKET and POI.
				if (historyList.get(i).getType()
						.equalsIgnoreCase("CONNECTION"))
					data = gson.fromJson(historyList.get(i).getData(),
							IxroLorConnectionShortCutData.class);
				else if (historyList.get(i).getType().equalsIgnoreCase("GEO"))
					data = gson.fromJson(historyList.get(i).getData(),
							GeoShortCutData.class);
				else if (historyList.get(i).getType()
						.equalsIgnoreCase("STATION"))
					data = gson.fromJson(historyList.get(i).getData(),
							StationShortCutData.class);
				else if (historyList.get(i).getType()
						.equalsIgnoreCase("TICKET"))
					data = gson.fromJson(historyList.get(i).getData(),
							TicketShortCutData.class);
				else if (historyList.get(i).getType()
						.equalsIgnoreCase("POI"))
					data = gson.fromJson(historyList.get(i).getData(),
							PoiShortCutData.class);

				historyList.get(i).setName(data.createName());
			}
		}

		return historyList;
	}

}
