/*
 * Lists nearby bike stations that have at least one bike. onStart asks for fine-location
 * permission and runs startSearch once it is granted. A found location starts one
 * NextBikeNearStationsTask with the saved radius, and its results go to showResults. showResults
 * removes empty stations and fills the list. Tapping a row opens the bike selection dialog, and an
 * OK result passes the chosen bike id to the host activity. onStop cancels both the permission
 * request and any running task.
 */
package de.ixrolor.leipzigmobil.ui.nextbike;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.objects.NextBikeAdditionalInfo;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.server.nextbike.NextBikeNearStationsTask;
import de.ixrolor.leipzigmobil.ui.base.LMLocationFragment;
import de.ixrolor.leipzigmobil.ui.nextbike.dialog.NextBikeSelectBikeDialog;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.tormetra.tafdroid.GeoUtils;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment zur Anzeige von Nextbike Stationen in der Nähe
 *
 */
public class NextBikeSurroundingFragment extends LMLocationFragment {

	/**
	 * Set in onAttach from mListener, so the host activity must implement this interface or
	 * attaching fails.
	 */
	private NextBikeSurroundingListener nextBikeSurroundingListener;

	/**
	 * Request code for the selection dialog; NextBikeInfoWindow uses the same value 30 for its
	 * NEXTBIKE origin.
	 */
	public static final int REQUEST_SELECT_BIKE = 30;
	/**
	 * Recreated in each onStart and cancelled in onStop; it is null until onStart first runs.
	 */
	private PermissionHelper permissionHelper;

	public interface NextBikeSurroundingListener extends IxroLorBaseFragment.IxroLorBaseListener {

		public void onBikeSelected(String bikeId);

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean attachToRoot = false;
		View v = inflater.inflate(R.layout.nextbike_surrounding_fragment, container, attachToRoot);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without the interface fails at attach time with a message naming it, rather
			// than at the first bike selection.
			nextBikeSurroundingListener = (NextBikeSurroundingListener) mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(mListener + " must implement NextBikeSurroundingListener");
		}
	}



	@Override
	public String getPiwikTyp() {
		return "Bikesharing";
	}

	@Override
	public void onStart() {
		super.onStart();

		// The search starts only on a grant; a denial leaves the screen unchanged.
		permissionHelper = new PermissionHelper(this, new PermissionHelper.OnPermissionsListener() {
			@Override
			public void onRequestPermissionsResult(int requestCode, boolean granted) {
				if (granted) {
					startSearch();
				}
			}
		});

		// Request code 0 here is the one onStop cancels.
		permissionHelper.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
			getString(R.string.id_3746), getView(), 0);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the pending permission request and any running station lookup that onStart
		// began, so a stopped fragment keeps no lookup running (a fragment replaced before it
		// resumed is stopped without a pause).
		permissionHelper.cancel(0);

		if (mServerTask != null) {
			// Cancel server request
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The helper exists only once onStart has run, so results arriving earlier are ignored
		// instead of causing a NullPointerException.
		if (permissionHelper != null) {
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	/**
	 * At most one lookup is kept; a newer location or onStop cancels it.
	 */
	private NextBikeNearStationsTask mServerTask;




	@Override
	protected void onLocationFound(Location currentLocation) {
		// A null location is handled exactly like a timeout.
		if (currentLocation == null) {
			onLocationTimeout();
		} else {
			// Cancels the previous lookup so that only results for the latest location reach the
			// list.
			if (mServerTask != null) {
				// Cancel server request
				mServerTask.cancel(true);
				mServerTask = null;
			}

			SharedPreferences prefs = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE);
			// Reads the radius that NextBikeSettingsFragment saves, limited there to 100–3000,
			// with the same default of 2000.
			int radius = prefs.getInt("bikesharing_radius", 2000);

			// The task takes longitude before latitude.
			mServerTask = new NextBikeNearStationsTask(getActivity(), currentLocation.getLongitude(), currentLocation.getLatitude(), radius) {

				@Override
				protected void onPostExecute(Void param) {
					super.onPostExecute(param);
					// resultList and serverRequest are the task's own fields, filled by the
					// request.
					showResults(resultList, serverRequest);
				}
			};

			mServerTask.execute();
		}

	}



	// Nachdem die Daten für die Suche verarbeitet worden sind, wird die Liste
	// angezeigt
	private void showResults(ArrayList<ISearchResult> resultList, ServerRequest serverRequest) {
		// A failed request shows the server's error text and leaves any earlier list as it was.
		if (!serverRequest.isSuccesfullRequest()) {
			String errorDescription = rest().getErrorMessage(getActivity(), serverRequest);
			showNoEntries(errorDescription);
		} else {

			// remove all stations with no bikes
			Iterator<ISearchResult> iterator = resultList.iterator();
			// Removing through the iterator edits the list in place while walking it; for example,
			// 5 stations with 2 empty leave 3.
			while (iterator.hasNext()) {
				SearchPoi searchPoi = (SearchPoi) iterator.next();
				NextBikeAdditionalInfo info = (NextBikeAdditionalInfo) searchPoi.getAdditionalInfoTransfer();
				if (info.getBikeIds().size() == 0) {
					iterator.remove();
				}
			}

			// This also covers the case where every returned station had no bikes.
			if (resultList == null || resultList.isEmpty()) {
				showNoEntries(R.string.id_041);
			} else {
				ListView lv = (ListView) getView().findViewById(R.id.listView);
				hideNoEntries();
				lv.setVisibility(View.VISIBLE);

				SearchResultAdapter adapter = new SearchResultAdapter(getActivity(), resultList);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// pos indexes the same list that backs the adapter, so the tapped row and
						// the station opened always match.
						openSelectBikeDialog((SearchPoi) resultList.get(pos));
					}
				});
			}
		}
	}
	private void openSelectBikeDialog(SearchPoi searchResult) {
		NextBikeSelectBikeDialog selectBikeDialog = new NextBikeSelectBikeDialog();
		selectBikeDialog.setInfo((NextBikeAdditionalInfo) searchResult.getAdditionalInfoTransfer());
		selectBikeDialog.show(getChildFragmentManager(), selectBikeDialog.getClass().getSimpleName());
		// The target is set after show, and the dialog's result comes back through
		// onActivityResultNotHandledByListener with REQUEST_SELECT_BIKE.
		selectBikeDialog.setTargetFragment(this, REQUEST_SELECT_BIKE);
	}


	@Override
	public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
		super.onActivityResultNotHandledByListener(requestCode, resultCode, data);

		// Only OK results are handled. Request code 20 reruns the search.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 20:
					startSearch();
					break;
				case REQUEST_SELECT_BIKE:
					// The dialog returns the chosen bike id in the "selection" extra.
					String selectedBikeId = data.getStringExtra("selection");
					nextBikeSurroundingListener.onBikeSelected(selectedBikeId);
					break;
			}
		}


	}



	@Override
	protected void onLocationTimeout() {
		// Shows the timeout message and hides the list, so no stale stations stay visible.
		showNoEntries(R.string.id_2664);
		getView().findViewById(R.id.listView).setVisibility(View.GONE);
	}








	/**
	 * Builds one row per station showing its name, additional-info text and formatted distance.
	 */
	private class SearchResultAdapter extends ArrayAdapter<ISearchResult> {
		private Activity activity;

		public SearchResultAdapter(Activity activity, ArrayList<ISearchResult> resultList) {
			super(activity, R.layout.list_item_nextbike_surrounding, resultList);
			this.activity = activity;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Inflates a row only when there is no recycled view to reuse.
			if (row == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.list_item_nextbike_surrounding, parent, false);
			}

			SearchPoi searchResult = (SearchPoi) getItem(position);

			TextView stationTxt = (TextView) row.findViewById(R.id.nextbike_station);
			TextView numberTxt = (TextView) row.findViewById(R.id.nextbike_number_bikes);
			TextView distanceTxt = (TextView) row.findViewById(R.id.nextbike_distance);

			stationTxt.setText(searchResult.getName());
			numberTxt.setText(searchResult.getAdditionalInfo());
			// The distance is stored as a string and parsed as a double. An empty value hides the
			// field with INVISIBLE, which keeps its space so rows stay aligned.
			if (!TextUtils.isEmpty(searchResult.getDistance())) {
				String distance = GeoUtils.getFormattedDistance(Double.valueOf(searchResult.getDistance()));
				distanceTxt.setText(distance);
				distanceTxt.setVisibility(View.VISIBLE);
			} else {
				distanceTxt.setVisibility(View.INVISIBLE);
			}

			return row;

		}
	}



}
