/*
 * Loads bike-sharing stations in the background and lets the user pick one, or their current
 * position, from a single-choice list, then hands the choice to a target fragment as a SearchPoi.
 * Loading starts in onActivityCreated, and again whenever setCurrentLocation is called while the
 * fragment is added; each start cancels the task still running, and onPause cancels it too.
 * Without a location the stations task is used; with one, a near-stations task with a radius from
 * shared preferences is used. Results are filtered to non-floating stations before they are shown.
 */
package de.ixrolor.leipzigmobil.ui.nextbike.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.NextBikeAdditionalInfo;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.server.nextbike.NextBikeNearStationsTask;
import de.ixrolor.leipzigmobil.server.nextbike.NextBikeStationsTask;

import java.util.ArrayList;
import java.util.List;

import server.ServerTask;

public class NextBikeStationSearchDialog extends DialogFragment {

	/**
	 * Key of the Intent extra that carries the selected SearchPoi.
	 */
	public static final String PARAM_STATION = "nextbikeStation";

	private Fragment targetFragment;
	private int targetRequestCode;

	/**
	 * Null until setCurrentLocation is called; it decides which task is started and whether a
	 * current-position row is added.
	 */
	private Location currentLocation;

	/**
	 * Holds at most one task; each new start cancels and replaces it rather than queueing another.
	 */
	private ServerTask mServerTask;
	private View dialogView;

	private SearchPoi selectedStation;
	private List<ISearchResult> searchResults;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.nextbike_selection_dialog, null);

		// The indicator stays visible until a task finishes or is cancelled.
		dialogView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.LMPickerStyle);

		builder.setView(dialogView);
		builder.setTitle(R.string.id_131);

		builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (targetFragment != null) {
					Intent data = new Intent();
					data.putExtra(PARAM_STATION, selectedStation);
					// RESULT_OK only when a row was tapped; otherwise the intent goes out with
					// RESULT_CANCELED and a null station.
					targetFragment.onActivityResult(targetRequestCode,
							(selectedStation != null) ? Activity.RESULT_OK
									: Activity.RESULT_CANCELED, data);
					dialog.dismiss();
				}
			}
		});

		builder.setNegativeButton(android.R.string.cancel,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (targetFragment != null) {
							targetFragment.onActivityResult(targetRequestCode,
									Activity.RESULT_CANCELED, null);
						}
					}
				});

		return builder.create();
	}

	@Override
	public void setTargetFragment(@Nullable Fragment fragment, int requestCode) {
		targetFragment = fragment;
		targetRequestCode = requestCode;
	}

	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
		// Before the fragment is attached the location is only stored, and onActivityCreated later
		// starts the task with it.
		if (isAdded()) {
			startServerTask(currentLocation);
		}
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		startServerTask(currentLocation);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mServerTask != null) {
			// The reference is cleared so the next start does not cancel the same task again.
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}

	private void startServerTask(Location currentLocation) {
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}

		if (currentLocation == null) {
			// Without a location the stations task is used, and its results get no
			// current-position row.
			mServerTask = new NextBikeStationsTask(getActivity(), "") {

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					dialogView.findViewById(R.id.progress).setVisibility(
							View.GONE);
					// resultList is the task's result field, read here once the background work
					// has finished.
					showResults(resultList);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialogView.findViewById(R.id.progress).setVisibility(
							View.VISIBLE);
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					dialogView.findViewById(R.id.progress).setVisibility(
							View.GONE);
				}

			};

			mServerTask.execute();
		} else {
			// Radius read from the app's preferences, or 2000 when none was stored.
			int bikeRadius = getActivity().getSharedPreferences("leipzig_mobil",
					Context.MODE_PRIVATE).getInt("bikesharing_radius", 2000);

			// This constructor takes longitude before latitude.
			mServerTask = new NextBikeNearStationsTask(getActivity(),
					currentLocation.getLongitude(), currentLocation
							.getLatitude(), bikeRadius) {

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					dialogView.findViewById(R.id.progress).setVisibility(
							View.GONE);
					showResults(resultList);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialogView.findViewById(R.id.progress).setVisibility(
							View.VISIBLE);
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					dialogView.findViewById(R.id.progress).setVisibility(
							View.GONE);
				}

			};
			mServerTask.execute();
		}
	}

	private void showResults(List<ISearchResult> resultList) {
		searchResults = resultList;
		// Filtering runs before the null check, so a null result becomes an empty list and an
		// empty one passes through unchanged.
		removeFloatBikes();

		if (searchResults == null) {
			searchResults = new ArrayList<>();
		}

		if (currentLocation != null) {
			SearchPoi currentPosition = new SearchPoi();
			currentPosition.setLatitude(currentLocation.getLatitude());
			currentPosition.setLongitude(currentLocation.getLongitude());
			currentPosition.setName("Aktuelle Position");

			// Example: 5 results, 2 of them floating bikes and 1 without NextBike info, leave 2
			// stations; with a location the list then has 3 rows and row 0 is the current
			// position.
			searchResults.add(0, currentPosition);
		}

		ListView listView = (ListView) dialogView.findViewById(R.id.listView);

		SearchResultAdapter searchResultAdapter = new SearchResultAdapter(
				getActivity(), searchResults);

		listView.setAdapter(searchResultAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The cast holds because after filtering every row is a SearchPoi, including the
				// prepended position row.
				selectedStation = (SearchPoi) searchResults.get(position);
			}
		});
	}

	private void removeFloatBikes() {
		// With null or empty input there is nothing to filter, and the field is left as it is.
		if (searchResults != null && !searchResults.isEmpty()) {
			List<ISearchResult> filteredSearchResults = new ArrayList<>();

			for (ISearchResult searchResult : searchResults) {

				// Only SearchPoi entries whose additional info is a non-floating
				// NextBikeAdditionalInfo are kept; every other result kind is dropped.
				if (searchResult instanceof SearchPoi) {
					SearchPoi poi = (SearchPoi) searchResult;
					if (poi.getAdditionalInfoTransfer() instanceof NextBikeAdditionalInfo) {
						NextBikeAdditionalInfo info = (NextBikeAdditionalInfo) poi
								.getAdditionalInfoTransfer();
						if (!info.isFloating()) {
							filteredSearchResults.add(searchResult);
						}
					}
				}
			}
			this.searchResults = filteredSearchResults;
		}
	}

	private class SearchResultAdapter extends ArrayAdapter<ISearchResult> {

		Activity activity;

		SearchResultAdapter(Activity activity, List<ISearchResult> searchResults) {
			// Rows are not built from this layout, because getView inflates the platform
			// single-choice item.
			super(activity, R.layout.list_item_single_choice, searchResults);
			this.activity = activity;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView,
				@NonNull ViewGroup parent) {

			View view = convertView;

			// create view if new
			if (view == null) {
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				view = layoutInflater.inflate(
						android.R.layout.simple_list_item_single_choice,
						parent, false);
			}

			// fill in values
			ISearchResult searchResult = getItem(position);
			TextView textView = (TextView) view
					.findViewById(android.R.id.text1);
			// The row text is the result's name, so the prepended row reads "Aktuelle Position".
			textView.setText(searchResult.getName());

			return view;
		}
	}
}
