package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

/**
 * Simple fragment which shows a list of stations near a SearchLocation
 *
 */
public class NearStationsListFragment extends IxroLorBaseFragment implements
		INearStationsFragment {

	/** The listener which is used to pass the events to the activity */
	INearStationsListener mListener;

	/** The station list to be displayed */
	protected ArrayList<ISearchResult> stationList;

	/** The ListView which shows the stations */
	private ListView stationListView;

	/**
	 * {@inheritDoc}
	 * 
	 * @see Fragment#onAttach(Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails with a readable message if the activity's listener does not implement
			// INearStationsListener.
			mListener = (INearStationsListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener
					+ " must implement INearStationsListener");
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.near_stations_list_fragment,
				container, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		stationListView = (ListView) getView().findViewById(R.id.list_layout);
		stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes stationList directly. This holds because the adapter is
				// always built from that same list in updateStationList.
				ISearchResult station = stationList.get(position);
				onStationSelected(station);
			}

		});

		// The station list may have been set before the view was created. So show it.
		if (stationList != null) {
			// Update the station list
			updateStationList();
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPiwikTyp() {
		return "Map";
	}

	/**
	 * Sets the station list
	 * 
	 * @param stationList
	 *            the station list to be shown
	 * @param poiFilter
	 */
	@Override
	public void setResultList(ArrayList<ISearchResult> stationList,
			ArrayList<String> poiFilter) {
		// May be called before the view exists. In that case onActivityCreated shows the list
		// later. poiFilter is not used here.
		this.stationList = stationList;

		// Update the station list, if the fragment is attached
		if (isAdded()) {
			// Hide the empty list view in this occasion. Must not appear again
			// if we have an empty stations list
			getView().findViewById(android.R.id.empty)
					.setVisibility(View.GONE);

			updateStationList();
		}
	}

	

	/**
	 * Single results are not shown by this list.
	 */
	@Override
	public void setResult(ISearchResult result) {

	}
	
	/**
	 * Updates the station list
	 */
	private void updateStationList() {
		// null and an empty list are treated alike: the list is hidden and the empty view is
		// shown.
		boolean isStationListEmpty = stationList == null
				|| stationList.isEmpty();
		stationListView.setVisibility(isStationListEmpty ? View.GONE
				: View.VISIBLE);
		getView().findViewById(android.R.id.empty).setVisibility(
				isStationListEmpty ? View.VISIBLE : View.GONE);

		// Set a StationAdapter that displays the ArrayList stationList as new
		// adapter. It is <code>null</code>, if there are no stations
		stationListView.setAdapter(isStationListEmpty ? null
				: new StationAdapter(getActivity()));
	}

	protected void onStationSelected(ISearchResult station) {
		mListener.onPlaceSelected(this, station);
	}

	@Override
	public void updateViewAfterStationMonitor() {
		// Do nothing
	}

	@Override
	public void onUpdatePoiFilter(ArrayList<String> poiFilter, PoiCategory c,
			boolean enabled) {
		// Do nothing
	}

	@Override
	public void onUpdateAfterLongPress(ArrayList<String> poiFilter,
			PoiCategory category) {
		// Do nothing
	}

	@Override
	public void onGPSTimeOut() {
		// Do nothing
	}

	class StationAdapter extends ArrayAdapter<ISearchResult> {

		public StationAdapter(Activity context) {
			// Wraps the stationList field as it is at construction time. updateStationList sets a
			// new adapter each time, so a replaced list is picked up.
			super(context, R.layout.list_item_icon_title_subtitle, stationList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			ViewHolder viewHolder;

			// New rows cache their child views in a ViewHolder tag. Recycled rows reuse it instead
			// of looking the views up again.
			if (rowView == null) {
				// Create a row view
				final LayoutInflater inflater = getActivity()
						.getLayoutInflater();
				rowView = inflater.inflate(
						R.layout.list_item_icon_title_subtitle, null);

				// Create the view holder
				viewHolder = new ViewHolder();
				viewHolder.iconView = (ImageView) rowView
						.findViewById(R.id.list_item_icon);
				viewHolder.titleView = (TextView) rowView
						.findViewById(R.id.list_item_title);
				viewHolder.subTitleView = (TextView) rowView
						.findViewById(R.id.list_item_subtitle);
				rowView.setTag(viewHolder);

			} else {
				// Get the view holder from the row view
				viewHolder = (ViewHolder) rowView.getTag();
			}

			ISearchResult station = getItem(position);
			String subTitle = getDistanceText(station);

			// Hide the image view, so that it won't appear in the items
			viewHolder.iconView.setVisibility(View.GONE);
			viewHolder.titleView.setText(station.getName());
			// An empty subtitle is hidden so the row shows no blank line.
			viewHolder.subTitleView
					.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
			viewHolder.subTitleView.setText(subTitle);
			return rowView;
		}

		/**
		 * Gets the distance text
		 * 
		 * @param station
		 * @return the distance text
		 */
		private String getDistanceText(ISearchResult station) {
			// Every result in this list must be a SearchStation, or this cast throws.
			SearchStation searchStation = (SearchStation) station;
			String distanceText = "";
			if (searchStation.getDuration() != null
					&& searchStation.getDistance() != null) {
				// Only added when both distance and duration are present. The result reads label,
				// distance with unit, then label, duration with unit, separated by ", ".
				distanceText = getString(R.string.id_3399)
						+ " "
						+ searchStation.getDistance()
						+ getString(R.string.text_journey_distance_unit)
						+ ", "
						+ getString(R.string.id_2709)
						+ " "
						+ searchStation.getDuration()
						+ getString(R.string.text_journey_duration_unit);
			}

			String direction = searchStation.getDirection();
			if (direction != null) {
				// A non-null direction is appended, after ", " if text precedes it.
				distanceText += (distanceText.isEmpty() ? "" : ", ") + direction;
			}

			return distanceText;
		}

		private class ViewHolder {

			ImageView iconView;

			TextView titleView;

			TextView subTitleView;
		}

	}
}
