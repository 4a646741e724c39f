package de.ixrolor.logic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchContact;
import de.ixrolor.baselib.server.ServerModules.ModuleType;
import de.ixrolor.baselib.server.ServerModules.ServerModule;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.baselib.server.json.SearchLocationJSONParser;
import de.tormetra.tafdroid.AsyncUtil;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search an address based on the input from the user
 * 
 */
public class SearchLocation {

	/**
	 * The callback interface called by the running task
	 * 
	 */
	public interface OnResultListener {

		/**
		 * Called when the search starts
		 */
		void onStart();

		/**
		 * Called when the search was cancelled
		 */
		void onCancelled();

		/**
		 * Called when an error occurred during the search
		 */
		void onRestError(ServerRequest serverRequest);

		/**
		 * Called when the search was finished
		 */
		void onResult(ArrayList<ISearchResult> results);
	}

	/**
	 * the param that define the search location type
	 * 
	 */
	public enum SearchLocationType {
		/**
		 * The param for an address
		 */
		Address("ADR"),
		/**
		 * The param for a station
		 */
		Station("ST"),
		/**
		 * The param for a contact
		 */
		Contact(""),
		/**
		 * The param for POI location
		 */
		POI("POI"),
		/**
		 * The param for all location types
		 */
		ALL("ALLTYPE");

		private String restParam; // the rest param

		/**
		 * Create the param
		 * 
		 * @param restParam
		 *            the rest param
		 */
		SearchLocationType(String restParam) {
			this.restParam = restParam;
		}

		/**
		 * Contact has an empty param, so it adds no type filter; the others become "&type=X". For
		 * example, {Address, Station} gives "&type=ADR&type=ST".
		 */
		private String getRestParam() {

			// check if the param is empty
			if (restParam.length() == 0) {
				return "";
			} else {
				return "&type=" + restParam;
			}
		}
	}

	protected static final String LOG_TAG = "AddressSearch";
	private static final String DEFAULT_TYPE_PARAMS = "&type=ALLTYPE";
	/**
	 * Wait before an online search starts, so quick successive calls run only one search.
	 */
	private static final long ONLINE_SEARCH_DELAY = 500;
	private static final long OFFLINE_SEARCH_DELAY = 100;
	private Context context;
	private static final String[] projection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME };
	String[] postalProjection = new String[] { StructuredPostal.DATA };
	private AsyncTask<Void, Void, Void> getRegionTask, mSearchTask;
	private Handler mUpdateSearchHandler = new Handler();
	private String searchString, refineId;
	private boolean addContacts = true;
	private String typeParams = DEFAULT_TYPE_PARAMS;
	private OnResultListener resultListener = null;
	private ArrayList<String> poiFilter;

	/**
	 * Create the search for the address
	 * 
	 * @param context
	 *            the current context
	 * @param listener
	 *            the listener that will be informed about the current state of the search
	 */
	public SearchLocation(Context context, OnResultListener listener) {
		this.context = context;
		this.resultListener = listener;
	}
	
	/**
	 * Get the poi filter
	 * 
	 * @return poi filter ArrayList<String>
	 */
	public ArrayList<String> getPoiFilter() {
		return poiFilter;
	}

	/**
	 * Set the POI filter groups
	 * 
	 * @param poiFilter the filter groups as an arrayList<String>
	 */
	public void setPoiFilter(ArrayList<String> poiFilter) {
		this.poiFilter = poiFilter;
	}
	
	/**
	 * Set the type for the search
	 * 
	 * @param searchLocationTypes
	 *            one ore more search location types.
	 */
	public void setSearchLocationTypes(SearchLocationType[] searchLocationTypes) {

		// Null or an empty array falls back to all types. An array holding only Contact leaves
		// typeParams as an empty string.
		if (searchLocationTypes == null || searchLocationTypes.length == 0) {
			typeParams = DEFAULT_TYPE_PARAMS;
		} else {
			// Collect the params to one string
			typeParams = "";
			for (SearchLocationType type : searchLocationTypes) {
				typeParams += type.getRestParam();
			}
		}
	}

	/**
	 * Perform an online search
	 * 
	 * @param search_string
	 *            the string to search for
	 * @param addContacts
	 *            whether to add contacts to results
	 */
	public void searchOnline(String search_string, boolean addContacts) {
		searchOnline(search_string, null, addContacts);
	}

	/**
	 * Perform an online search for a refined search. This is useful if a search with ambiguous results is refined to get exact results.
	 * 
	 * @param search_string
	 *            the search string
	 * @param refine_id
	 *            the id of the refinement
	 * @param addContacts
	 *            whether to add contacts to results
	 */
	public void searchOnline(String search_string, String refine_id, boolean addContacts) {

		// cancel all active running tasks
		cancel();

		// kept as typed: RestModuleSearch and the contact search encode it themselves
		searchString = search_string;
		// These are kept in fields because the delayed callback and the region reload task read
		// them later.
		refineId = refine_id;
		this.addContacts = addContacts;
		
		// Check if the search module is available for the current region.
		ServerModule searchModule = BaseApp.getInstance().getRegion().getModules().getModule(ModuleType.SEARCH);
		// Without a search module, the current region is reloaded. Only one reload runs at a time.
		// A call made while one is running only updates the fields that the running reload later
		// retries with.
		if (searchModule == null) {
			Log.i(LOG_TAG, "No search module.");
			
			// try loading a new region
			if (getRegionTask == null) {
				getRegionTask = new AsyncTask<Void, Void, Void>() {
					
					private Region newRegion = null;
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						
						if (resultListener != null){
							resultListener.onStart();
						}
					}

					@Override
					protected Void doInBackground(Void... params) {
						// This runs off the main thread. newRegion stays null if the request fails
						// or the JSON does not parse.
						ServerRequest req = BaseApp.getInstance().rest().base().getRegionConfig(BaseApp.getInstance().getRegion().getId(), null, null);
						if (req.isSuccesfullRequest()){
							try {
								newRegion = RegionJSONParser.getRegion(new JSONObject(req.getResponse()));
							} catch (JSONException e){
								Log.e(LOG_TAG, "Failed to update the region");
							}
						} 
						
						return null;
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						
						// Cleared so that a later searchOnline can start a new reload.
						getRegionTask = null;
						if (resultListener != null){
							resultListener.onCancelled();
						}
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						getRegionTask = null;
						// The new region is only adopted if it has a search module. In that case
						// the retry takes the delayed-search branch and does not reload again.
						// Otherwise the listener is told the search ended.
						if (newRegion != null && newRegion.getModules().getModule(ModuleType.SEARCH) != null){
							BaseApp.getInstance().setRegion(newRegion);
							searchOnline(searchString, refineId, SearchLocation.this.addContacts);
						} else {
							if (resultListener != null){
								resultListener.onCancelled();
							}
						}
					}
				};
				getRegionTask.execute();
			}
			
		} else {
		
			// Check if contacts search is allowed
			if (addContacts){
				// Contacts are only searched when READ_CONTACTS is granted; otherwise they are
				// left out without notice.
				this.addContacts = (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
			}
			// cancel() at the start removes any pending callback, so only the last call within the
			// delay starts a search.
			mUpdateSearchHandler.postDelayed(mOnlineSearchCallback, ONLINE_SEARCH_DELAY);
		}
	}

	/**
	 * Perform an offline search on addresses
	 * 
	 * @param search_string
	 *            the string to search for
	 * @param addContacts
	 *            whether to add contacts to results
	 */
	public void searchOffline(String search_string, boolean addContacts) {

		// cancel all active running tasks
		cancel();

		searchString = search_string;
		this.addContacts = addContacts;
		mUpdateSearchHandler.postDelayed(mOfflineSearchCallback, OFFLINE_SEARCH_DELAY);
	}

	/**
	 * Cancel the tasks if they were started
	 */
	public void cancel() {
		// The listener always hears onCancelled: from the task's own onCancelled when a task is
		// running, or directly here.
		mUpdateSearchHandler.removeCallbacks(mOnlineSearchCallback);
		mUpdateSearchHandler.removeCallbacks(mOfflineSearchCallback);
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
		}
		else {  // if no search task was running, still the search-indicator wants to be hidden
			this.resultListener.onCancelled();
		}
	}

	private Runnable mOnlineSearchCallback = new Runnable() {

		@Override
		public void run() {
			doOnlineSearch();
		}
	};

	private Runnable mOfflineSearchCallback = new Runnable() {

		@Override
		public void run() {
			doOfflineSearch();
		}
	};

	/**
	 * Perform an online search for addresses
	 */
	protected void doOnlineSearch() {

		// cancel all active running tasks
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
		}

		// Filled on the background thread and handed to the listener in onPostExecute.
		final ArrayList<ISearchResult> resultList = new ArrayList<ISearchResult>();
		mSearchTask = new AsyncTask<Void, Void, Void>() {

			ServerRequest request = null;

			@Override
			protected void onPreExecute() {
				resultListener.onStart();
			}

			protected Void doInBackground(Void... params) {

				// Do the search on the server.
				if (refineId != null) {
					// A refinement id takes precedence over the POI filter and the type params; a
					// refined search is sent with no type params.
					request = BaseApp.getInstance().rest().search().search(searchString,"", refineId);
				} 
				else if (poiFilter != null){
					request = BaseApp.getInstance().rest().search().searchPlaces(searchString, poiFilter);
				}
				else {
					request = BaseApp.getInstance().rest().search().search(searchString, typeParams, refineId);
				}
				// A parse failure is only logged. The status is still OK, so the listener gets
				// onResult with the results collected so far.
				if (request.getRequestStatus() == HttpStatus.SC_OK) {

					try {
						JSONArray addresses = JSONUtil.stringToJSONArray(request.getResponse());
						resultList.addAll(SearchLocationJSONParser.getResults(addresses));
					} catch (JSONException e) {
						Log.e(LOG_TAG, "Failed to parse online search response", e);
					} catch (Exception e) {
						Log.e(LOG_TAG, "Failed to parse online search response", e);
					}
				}

				// Add further results from other providers
				if (addContacts) {
					searchContacts(searchString, resultList);
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				mSearchTask = null;

				// Check if the request succeeded
				// else inform the listener about the error
				if (request.getRequestStatus() == HttpStatus.SC_OK) {
					resultListener.onResult(resultList);
				} else {
					resultListener.onRestError(request);
				}
			}

			// Clearing the task lets a later cancel() notify the listener directly.
			protected void onCancelled() {
				if (mSearchTask == this) {
					mSearchTask = null;
				}
				resultListener.onCancelled();
			}
		};
		AsyncUtil.execute(mSearchTask);
	}

	/**
	 * Perform an offline search for addresses using contacts
	 */
	protected void doOfflineSearch() {
		// cancel all active running tasks
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
		}

		final ArrayList<ISearchResult> resultList = new ArrayList<ISearchResult>();
		// The offline search reads only contacts and does not consult the addContacts flag.
		mSearchTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				searchContacts(searchString, resultList);
				return null;
			}

			protected void onPostExecute(Void result) {
				mSearchTask = null;
				resultListener.onResult(resultList);
			}

			protected void onCancelled() {
				if (mSearchTask == this) {
					mSearchTask = null;
				}
				resultListener.onCancelled();
			}
		};
		AsyncUtil.execute(mSearchTask);
	}

	/**
	 * Search the contacts with the given query and add the results to the list
	 * 
	 * @param query
	 *            the search string
	 * @param resultList
	 *            the list to add the results to
	 */
	private void searchContacts(String query, ArrayList<ISearchResult> resultList) {

		Uri contactsUri;
		try {
			// The query is added as a path segment of the contacts filter URI. If encoding fails,
			// it is appended raw.
			contactsUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, URLEncoder.encode(query, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			contactsUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, query);
		}

		try {
			Cursor cursor = context.getContentResolver().query(contactsUri, projection, null, null, null);

			// For each matching contact, a second query fetches its postal addresses. Contacts
			// without one are skipped.
			while (cursor.moveToNext()) {

				// Get name and id
				String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
				String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));

				// Query for the first postal address and add it to the results
				Cursor postalCursor = context.getContentResolver().query(StructuredPostal.CONTENT_URI, postalProjection, StructuredPostal.CONTACT_ID + " = " + id,
						null, null);
				// Only the first postal address of a contact is used.
				if (postalCursor.moveToFirst()) {
					String address = postalCursor.getString(postalCursor.getColumnIndex(StructuredPostal.DATA));
					SearchContact contact = new SearchContact();
					contact.setContactName(name);
					contact.setAddress(address);
					resultList.add(contact);
				}
				postalCursor.close();
			}
			cursor.close();
		} catch (SecurityException se) {
			se.printStackTrace();
		}
	}
}
