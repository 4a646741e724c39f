/*
 * Shows the network plans of the current subregion and opens the one the user taps. onStart fills
 * the header and starts GetMapsTask, whose result fills the list, or shows an error or empty text,
 * and decides whether the refresh action is offered. A tapped map with a PDF URI is opened from
 * the file cache, or downloaded and cached first. A map without one is resolved to a tile URL by
 * GetMapUrlTask. Each kind of request is held in its own field, so a new request cancels the
 * previous one of the same kind, and the results go to the host through mListener.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.MapFileCache;
import de.ixrolor.baselib.logic.objects.Map;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.IIxroLorBaseWithSubRegionListener;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import server.GetDataTask;
import server.GetMapUrlTask;
import server.GetMapsTask;
import server.ServerTask;

public class NetPlanListFragment extends IxroLorBaseFragment {


	/**
	 * Host callbacks: one overload receives a local PDF file, the other the tile URL string
	 * fetched by GetMapUrlTask.
	 */
	public interface NetPlanListListener extends IIxroLorBaseWithSubRegionListener {
		
		void onNetplanSelected(File pdfFile);

		void onNetplanSelected(String stringExtra);
	}
	
	protected NetPlanListListener mListener;

	private ArrayList<Map> mapList = null;

	private MapFileCache mapFileCache;

	/**
	 * Read by onPrepareOptionsMenu. It is cleared when a load starts and set when the load fails
	 * or returns nothing, so refresh is only offered after such an outcome.
	 */
	private boolean mShowRefresh = false;
	private ServerTask mServerTask = null;
	private GetMapsTask mGetMapsTask = null;
	private GetMapUrlTask mGetMapUrlTask = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Narrows the listener already kept by the base class. A host of the wrong type fails
			// here, at attach time, rather than at the first callback.
			mListener = (NetPlanListListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement ServiceListener");
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.netplan_list_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache needs the activity context, so it is built here. That is before onStart, whose
		// updateMapList uses it from the background step.
		mapFileCache = new MapFileCache(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		TextView textView = (TextView) getView().findViewById(R.id.listview_header);
		// TextUtils.isEmpty treats null like "", so an unnamed subregion hides the header instead
		// of showing an empty bar.
		if (!TextUtils.isEmpty(subRegion.getName())) {
			textView.setText(subRegion.getName());
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		updateMapList();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Only the list and tile-URL requests are cancelled on stop. A running PDF download is
		// left until onDestroy.
		if (mGetMapsTask != null) {
			mGetMapsTask.cancel(true);
		}
		if (mGetMapUrlTask != null) {
			mGetMapUrlTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A PDF download still running would report to a fragment that is gone.
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.id_2681);
	}

	@Override
	public String getPiwikTyp() {
		return "Service";
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_netplan, menu);
		
		MenuItem item = menu.findItem(R.id.menu_subregion);
		// Clicks on a custom action view do not reach onOptionsItemSelected, so the view gets its
		// own click listener that performs the same subregion action.
		item.setActionView(R.layout.subregion_button);
		View actionView = MenuItemCompat.getActionView(item);
		if (actionView != null) {
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onSelectSubRegion(NetPlanListFragment.this);
				}
			});
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_refresh);
		if (item != null) {
			item.setVisible(mShowRefresh);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.menu_subregion) {
			mListener.onSelectSubRegion(this);
		} else if (item.getItemId() == R.id.menu_refresh) {
			// Hides the item at once. updateMapList also clears mShowRefresh, so the next menu
			// rebuild keeps it hidden until this load fails or comes back empty.
			item.setVisible(false);
			updateMapList();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}	

	
	///////////////////////////////////////////////////////////////////////////
	// Sends getMaps-Request and populates the listview with the server-data
	///////////////////////////////////////////////////////////////////////////
	
	private void updateMapList() {
		// The list and the empty text both stay hidden while the request runs.
		// onGetMapListTaskFinished shows exactly one of them.
		hideNoEntries();
		hideView(R.id.listview);

		// Only the newest request may deliver a result, so an older one still running cannot
		// overwrite mapList later.
		if (mGetMapsTask != null) {
			mGetMapsTask.cancel(true);
			mGetMapsTask = null;
		}
		mShowRefresh = false;
		
		mGetMapsTask = new GetMapsTask(getActivity(), subRegion) {
			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				// Runs off the UI thread. Pruning is skipped on a null or empty result, so the
				// cache is only compared against a real list of maps.
				if (resultList != null && !resultList.isEmpty()) {
					mapFileCache.removeUnusedFiles(resultList);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onGetMapListTaskFinished(serverRequest, resultList);
			}
		};
		
		mGetMapsTask.execute();		
	}
	
	
	/**
	 * There are three outcomes. A failed request shows the server error text. A null or empty list
	 * shows the no-entries text. In both cases refresh is offered. Otherwise the adapter is built
	 * on mapList. A null request with maps present counts as success.
	 */
	protected void onGetMapListTaskFinished(ServerRequest request, ArrayList<Map> maps) {
		mapList = maps;
		
		ListView lv = (ListView) getView().findViewById(R.id.listview);
		if (request != null && !request.isSuccesfullRequest()) {
			showNoEntries(rest().getErrorMessage(getActivity(), request));
			lv.setVisibility(View.GONE);
			mShowRefresh = true;
			
		} else if (mapList == null || mapList.size() == 0) {
			showNoEntries(de.ixrolor.uilib.R.string.id_3204);
			lv.setVisibility(View.GONE);
			mShowRefresh = true;
			
		} else {
			hideNoEntries();
			lv.setVisibility(View.VISIBLE);
			lv.setAdapter(new MapAdapter(getActivity()));
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent,	View view, int position, long id) {
					// The adapter is built on this same list, so the clicked position indexes it
					// directly.
					openNetPlan(mapList.get(position));
				}
			});
		}
		// Rebuilds the menu so onPrepareOptionsMenu applies the mShowRefresh value set above.
		getActionBarActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Example: a map whose PDF URI is empty or null goes to openTileMap. Any non-empty URI takes
	 * the PDF path.
	 */
	private void openNetPlan(Map map) {
		if (!TextUtils.isEmpty(map.getPdfURI())) {
			openPdfMap(map);
		} else {
			openTileMap(map);
		}
	}

	private void openPdfMap(Map map) {
		// The cache is keyed by the map's short name. null means the file is not cached yet, so it
		// is downloaded.
		File file = mapFileCache.getFile(map.getShortName());
		if (file == null) {
			getPdfFromServer(map);
		} else {
			mListener.onNetplanSelected(file);
		}
	}

	private void getPdfFromServer(final Map map) {
		// Tapping another PDF map while a download runs cancels it, so only the latest choice
		// opens.
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
		
		mServerTask = new GetDataTask(getActivity(), map.getPdfURI()) {
			
			// Set on the background thread and read in onPostExecute. It stays null when no data
			// came back or saving failed.
			private File cacheFile = null;

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				if (getData() != null) {
					try {
						// An IOException leaves cacheFile null. onGetPdfFinished then shows the
						// id_3606 message instead of opening anything.
						cacheFile = mapFileCache.saveFile(map.getShortName(), getData());
					} catch (IOException e) {
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onGetPdfFinished(this, cacheFile);
			}
		};
		
		mServerTask.execute();
	}
	
	protected void onGetPdfFinished(GetDataTask task, File cacheFile) {
		// Checks run in order: server failure first, then a missing file, and only then is the
		// file opened. Example: a successful request whose save failed ends in the id_3606 dialog.
		if (!task.getServerRequest().isSuccesfullRequest()) {
			String message = task.getErrorMessage();
			new CustomDialogBuilder(getActivity(), message).showDialog();
		} else if (cacheFile != null && cacheFile.exists()) {
			mListener.onNetplanSelected(cacheFile);
		} else {
			String message = getString(de.ixrolor.uilib.R.string.id_3606);
			new CustomDialogBuilder(getActivity(), message).showDialog();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Sends getMapUrl-Request and passes the received tile-url to the listener
	///////////////////////////////////////////////////////////////////////////
	
	private void openTileMap(Map map) {
		// Same rule as the other tasks: a second tap on a tile map cancels the first URL request.
		if (mGetMapUrlTask != null) {
			mGetMapUrlTask.cancel(true);
			mGetMapUrlTask = null;
		}
		
		mGetMapUrlTask = new GetMapUrlTask(getActivity(), map) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The String argument picks the tile-URL overload below, not the list handler.
				onGetMapListTaskFinished(serverRequest, mapUrl);
			}
		};
		
		mGetMapUrlTask.execute();
	}

	/**
	 * Unlike the list overload, request is used without a null check, and mapUrl is passed on as
	 * received.
	 */
	protected void onGetMapListTaskFinished(ServerRequest request,
			String mapUrl) {
		if (!request.isSuccesfullRequest()) {
			String message = rest().getErrorMessage(getActivity(), request);
			new CustomDialogBuilder(getActivity(), message).showDialog();
		} else {
			mListener.onNetplanSelected(mapUrl);
		}		
	}
	
	class MapAdapter extends ArrayAdapter<Map> {
		
		MapAdapter(Activity context) {
			// The adapter is backed by mapList itself, so it must be built only after mapList has
			// been set.
			super(context, R.layout.subregion_row, mapList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// reuse views
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item, null);
				// configure view holder
				holder = new ViewHolder();
				// The holder keeps the TextView lookup, so recycled rows skip findViewById.
				holder.lineNumber = (TextView) convertView.findViewById(R.id.list_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map mapEntry = getItem(position);
			holder.lineNumber.setText(mapEntry.getName());

			return convertView;
		}
		
		private class ViewHolder {
			TextView lineNumber;
		}

	}


}
