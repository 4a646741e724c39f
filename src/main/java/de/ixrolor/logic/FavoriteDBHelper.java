package de.ixrolor.logic;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.GeoShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.IShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.StationShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.TicketShortCutData;
import de.ixrolor.logic.objects.shortcut.IxroLorConnectionShortCutData;

import java.util.ArrayList;

/**
 * Runs favourite reads and writes against the shared database helper. Favourites are kept per
 * region; the region is the short name of the app's current region.
 */
public class FavoriteDBHelper {

	/**
	 * The name IxroLorDataBaseHelper writes for a favourite that has not been renamed. Such
	 * favourites get a name built from their data when they are read.
	 */
	private static final String NO_NAME = "null";

	final Context context;

	public FavoriteDBHelper(Context context) {

		this.context = context;
	}

	public boolean isFavorite(BaseApp app, BaseShortCut shortCut) {

		boolean result;

		// Every call locks the shared helper instance, so open, work and close run as one unit and
		// one thread's close cannot end another's work.
		IxroLorDataBaseHelper helper = IxroLorDataBaseHelper
				.getInstance(context, null);

		synchronized (helper) {
			helper.openWritableDatabase();
			result = helper.isFavorite(shortCut, getRegionName(app));
			helper.closeDatabase();
		}
		return result;
	}

	/**
	 * Adds the shortcut on top of the region's favourites. An existing copy is replaced.
	 */
	public void addFavorite(BaseApp app, BaseShortCut shortCut) {

		IxroLorDataBaseHelper helper = IxroLorDataBaseHelper
				.getInstance(context, null);

		synchronized (helper) {
			helper.openWritableDatabase();
			helper.addFavorite(shortCut, getRegionName(app));
			helper.closeDatabase();
		}
	}

	public void deleteFavorite(BaseApp app, BaseShortCut shortCut) {

		IxroLorDataBaseHelper helper = IxroLorDataBaseHelper
				.getInstance(context, null);

		synchronized (helper) {
			helper.openWritableDatabase();
			helper.deleteFavorite(shortCut, getRegionName(app));
			helper.closeDatabase();
		}
	}

	/**
	 * An empty name gives the favourite its generated name back. (The database helper would store
	 * SQL NULL for it, which getFavorites cannot decode.)
	 */
	public void renameFavorite(BaseApp app, BaseShortCut shortCut, String newName) {

		String name = TextUtils.isEmpty(newName) ? NO_NAME : newName;

		IxroLorDataBaseHelper helper = IxroLorDataBaseHelper
				.getInstance(context, null);

		synchronized (helper) {
			helper.openWritableDatabase();
			helper.renameFavorite(shortCut, getRegionName(app), name);
			helper.closeDatabase();
		}
	}

	/**
	 * Reads the favourites of the given region, newest first. A null region reads those of all
	 * regions.
	 */
	public ArrayList<BaseShortCut> getFavorites(String region) {

		ArrayList<BaseShortCut> dbList;

		IxroLorDataBaseHelper helper = IxroLorDataBaseHelper
				.getInstance(context, null);

		synchronized (helper) {
			helper.openWritableDatabase();
			dbList = helper.getFavorites(region);
			helper.closeDatabase();
		}

		ArrayList<BaseShortCut> favorites = new ArrayList<>();
		for (BaseShortCut favorite : dbList) {
			// Rows of a type the database helper does not know come back as null.
			if (favorite == null) {
				continue;
			}
			// Names are filled in only on the returned list; stored rows stay unchanged.
			if (favorite.getName() == null || favorite.getName().equalsIgnoreCase(NO_NAME)) {
				IShortCutData data = getData(favorite);
				if (data != null) {
					favorite.setName(data.createName());
				}
			}
			favorites.add(favorite);
		}

		return favorites;
	}

	/**
	 * Parses the JSON data of the shortcut into the data class of its type, or returns null for an
	 * unknown type.
	 */
	private IShortCutData getData(BaseShortCut shortCut) {
		Gson gson = new Gson();
		String type = shortCut.getType();
		IShortCutData data = null;

		if ("CONNECTION".equalsIgnoreCase(type)) {
			data = gson.fromJson(shortCut.getData(), IxroLorConnectionShortCutData.class);
		} else if ("GEO".equalsIgnoreCase(type)) {
			data = gson.fromJson(shortCut.getData(), GeoShortCutData.class);
		} else if ("STATION".equalsIgnoreCase(type)) {
			data = gson.fromJson(shortCut.getData(), StationShortCutData.class);
		} else if ("TICKET".equalsIgnoreCase(type)) {
			data = gson.fromJson(shortCut.getData(), TicketShortCutData.class);
		} else if ("POI".equalsIgnoreCase(type)) {
			data = gson.fromJson(shortCut.getData(), PoiShortCutData.class);
		}
		return data;
	}

	/**
	 * Favourites belong to the short name of the current region. Without a region they are not
	 * tied to one.
	 */
	private String getRegionName(BaseApp app) {
		Region region = app != null ? app.getRegion() : null;
		return region != null ? region.getShortName() : null;
	}
}
