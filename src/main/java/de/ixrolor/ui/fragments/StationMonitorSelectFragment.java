/*
 * Lets the user choose a station for a departure view: by typing in a location search field, from
 * map or shortcut entries in its dropdown, or from history and favorite pages in a swipeable
 * pager. onActivityCreated calls prepareControls to wire the search field and the pager. It then
 * restores a saved station and, in widget configuration mode, shows a confirm button that builds a
 * WidgetConnectionPoint from the station and the current region. The history and favorite listener
 * methods set the station for station and point-of-interest picks and call onShowDeparture with a
 * source value. Results go to the activity through StationMonitorSelectListener, and the station
 * survives recreation under KEY_STATION.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;
import de.ixrolor.logic.SearchLocation;
import de.ixrolor.logic.WidgetConnectionPoint;
import de.ixrolor.logic.objects.SearchFromMap;
import de.ixrolor.logic.objects.SearchFromShortcuts;
import de.ixrolor.ui.fragments.favorites.FavoriteBaseFragment;
import de.ixrolor.ui.fragments.favorites.FavoriteForStationMonitorFragment;
import de.ixrolor.ui.fragments.history.HistoryBaseFragment;
import de.ixrolor.ui.fragments.history.HistoryForStationMonitorFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

public class StationMonitorSelectFragment extends IxroLorBaseFragment implements HistoryBaseFragment.HistoryListener, FavoriteBaseFragment.FavoriteListener {
	private static final String LOG_TAG = "StationMonitorSelectFragment";
	
	/**
	 * Current selection; null until set, while setStation(null) stores an empty ConnectionPoint
	 * instead.
	 */
	protected ConnectionPoint station = null;
	protected static final String KEY_STATION = "station";	
	/**
	 * Pager pages in order: position 0 is history and position 1 is favorites; getCount returns
	 * this array's length.
	 */
	protected static String[] PAGER_FRAGMENTS = new String[] {HistoryForStationMonitorFragment.class.getName(),
															  FavoriteForStationMonitorFragment.class.getName()};
	public static final String PARAM_TRANSPORT_TYPE	= "transportType";
	public static final String PARAM_DATE			= "date";
	public static final String PARAM_ORIGIN			= "origin";


	private LocationSearchAutoCompleteTextView stationEdit;
	private PagerAdapter pagerAdapter;

	/**
	 * Only read in onActivityCreated, so setWidgetConfigurationValue has to be called before that
	 * point to take effect.
	 */
	private boolean configureWidget = false;
	
	public void setStation(ConnectionPoint station)
	{
		// A null argument leaves an empty ConnectionPoint and does not touch the text field.
		if(station == null)
			this.station = new ConnectionPoint();
		else
		{
			this.station = station;
			// Before the view exists, only the field is stored; prepareControls or
			// onActivityCreated write the text later.
			if(isAdded() && stationEdit != null)
				stationEdit.setInitialText(station.getName());
		}
	}
	
	StationMonitorSelectListener mListener;
	
	public interface StationMonitorSelectListener extends IxroLorBaseListener{
		void onShowDeparture(StationMonitorSelectFragment fragment, ConnectionPoint station, SourceParam source);
		void onShowNearStations(StationMonitorSelectFragment fragment);
		void onShowShortcuts(StationMonitorSelectFragment fragment);
		void onRestError(StationMonitorSelectFragment stationMonitorSelectFragment, ServerRequest serverRequest);
		void widgetConfigured(WidgetConnectionPoint widgetStation);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// Same cast as in the other fragments: the base class holds the attached listener, and
			// a wrong type fails with a message naming it.
			mListener = (StationMonitorSelectListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement StationMonitorSelectListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.station_monitor_select_fragment, container, false);
				
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
		// Must run first: it assigns stationEdit, which the restored setStation and the later
		// setInitialText write into.
		prepareControls();

		if(savedInstanceState != null)
		{
			// When the bundle has no station, getParcelable gives null and setStation turns it
			// into an empty ConnectionPoint.
			setStation((ConnectionPoint)savedInstanceState.getParcelable(KEY_STATION));
		}
		
		// Soll in einem Widget nur eine Abfahrtsanzeige fuer eine bestimmte Station gemacht werden muss der
		// Button auf die Oberflaeche geknallt werden, damit man generationsunabhaengig die Eingabe bekraeftigen kann.
		if (configureWidget) {
			getView().findViewById(R.id.widget_confirm).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.widget_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm tap does nothing unless the station has a non-empty station id;
					// region id, short name and the "action_button_default" colour come from the
					// app's current region.
					if (station != null && !TextUtils.isEmpty(station.getStationId())) {
						WidgetConnectionPoint widgetStation = new WidgetConnectionPoint(station.getName(), station.getStationId());
						widgetStation.setRegionId(BaseApp.getInstance().getRegion().getId());
						widgetStation.setRegionName(BaseApp.getInstance().getRegion().getShortName());
						widgetStation.setRegionColor(BaseApp.getInstance().getRegion().getRegionColor("action_button_default"));
						mListener.widgetConfigured(widgetStation);
					}
				}
				
			});
		}
		
		// A restored or preset station with an id has its name written through the one-argument
		// setInitialText, after prepareControls used the two-argument form with false.
		if(station != null && !TextUtils.isEmpty(station.getStationId())  && isAdded())
		{
			// Alternativ _bevor_ prepareControl() aufrufen
			stationEdit.setInitialText(station.getName());
		}		
		
		setHasOptionsMenu(true);
	}
	
	public void onStop()
	{
		super.onStop();

		// stationEdit is assigned in prepareControls, so this relies on onActivityCreated having
		// run.
		stationEdit.cancelSearch();
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved only when non-null; the restore path handles the missing key as described above.
		if(station != null)
			outState.putParcelable(KEY_STATION, station);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public String getPiwikTyp() {
		return "Station";
	}	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_station_monitor_select, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		// Only the near-stations item is handled here; every other item goes to the base class.
		if (item.getItemId() == R.id.menu_near_stations) {
			onShowNearStations();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		
		return ret;
	}
	
	public void setWidgetConfigurationValue(Boolean isWidgetConfiguration) {
		this.configureWidget = isWidgetConfiguration;
	}
	
	/**
	 * Builds the search field with two default dropdown entries (map and shortcuts), limits search
	 * to the Station type, and routes its callbacks to this fragment. It then attaches the history
	 * and favorites pager with a page indicator. getView() and the inherited region must already
	 * be available.
	 */
	protected void prepareControls()
	{
		// load Buttons at start of App
		SearchFromMap mapItem = new SearchFromMap();
		mapItem.setName(getString(R.string.id_3410));
		SearchFromShortcuts shortcutsItem = new SearchFromShortcuts();
		shortcutsItem.setName(getString(R.string.search_from_favorites));
		// laden des Editfeldes (Suche nach Abfahrtsorte und Zielen)
		stationEdit = (LocationSearchAutoCompleteTextView)getView().findViewById(R.id.station_monitor_edit);
		stationEdit.setRegion(region.getShortName());
		stationEdit.addDefaulItem(mapItem);
		stationEdit.addDefaulItem(shortcutsItem);
		stationEdit.setSearchLocationTypes(new SearchLocation.SearchLocationType[]{SearchLocation.SearchLocationType.Station});
		stationEdit.setOnSearchListener(new LocationSearchAutoCompleteTextView.OnSearchListener() {

			@Override
			public void onStopSearch() {
				// Skips the progress update once the fragment is no longer added.
				if(!isAdded())
					return;
				getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
			}

			@Override
			public void onStartSearch() {
				getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
			}

			@Override
			public void onItemSelected(ConnectionPoint location) {
				// Shows the picked name first; onSearchItemSelected then continues only for
				// entries with a station id.
				stationEdit.setInitialText(location.getName());
				StationMonitorSelectFragment.this.onSearchItemSelected(location);
			}

			@Override
			public void onRestError(ServerRequest serverRequest) {
				if(!isAdded())
					return;
				getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
				// The progress indicator is turned off before the error goes to the activity.
				mListener.onRestError(StationMonitorSelectFragment.this, serverRequest);				
			}

			@Override
			public void onSelectFromMap() {
				// The map entry leads to the same near-stations callback as the menu item.
				StationMonitorSelectFragment.this.onShowNearStations();
			}

			@Override
			public void onSelectFromShortcuts() {
				StationMonitorSelectFragment.this.onShowShortcuts();
			}

			@Override
			public void onTextChanged(CharSequence text) {
			}

			@Override
			public void onCurrentLocationSelected() {
				// not required in this fragment
			}
		});
		if(station != null && !TextUtils.isEmpty(station.getName()))
		{
			//Initial Text
			stationEdit.setInitialText(station.getName(), false);			

		}
		//PagerAdapter, die unten im Fragment die Sliding Tabs stellt
		FragmentManager fragmentManager = getChildFragmentManager();
		// A child fragment manager keeps the pages nested under this fragment.
		pagerAdapter = new PagerAdapter(fragmentManager);
		ViewPager pager = (ViewPager)getView().findViewById(R.id.station_monitor_pager);
		Log.v(LOG_TAG, "pager: existing adapter=" + pager.getAdapter());
		pager.setAdapter(pagerAdapter);
		// Converts 1 dp to pixels; for example, with a display density of 2.0 it gives 2, and the
		// int cast truncates fractions.
		int pixelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics());
		pager.setPageMargin(pixelMargin);		
		CirclePageIndicator pagerIndicator = (CirclePageIndicator)getView().findViewById(R.id.station_monitor_page_indicator);
		pagerIndicator.setViewPager(pager);
	}
		
	protected void onSearchItemSelected(ConnectionPoint selected)
	{
		// Entries without a station id are only logged, and the current station stays unchanged.
		if(!TextUtils.isEmpty(selected.getStationId()))
		{
			setStation(selected);
			onShowDeparture(SourceParam.DIRECT);			
		}
		else
		{
			Log.e(LOG_TAG, "Selected item is not a station " + selected.getName());
		}
	}	
	
	protected void onShowNearStations()
	{
		mListener.onShowNearStations(this);
	}
	
	protected void onShowShortcuts()
	{
		mListener.onShowShortcuts(this);
	}

	protected void onShowDeparture(SourceParam sourceParam)
	{
		// Sends the station field itself, so callers must call setStation before this.
		mListener.onShowDeparture(this, station, sourceParam);
	}

	private class PagerAdapter extends FragmentPagerAdapter
	{
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Creates the page from its class name and gives it a one-element list under
		 * "FragmentIdentifier" holding that class name.
		 */
		@Override
		public Fragment getItem(int position) {
			
			Log.i(LOG_TAG, String.valueOf(position));
			Fragment fragment = Fragment.instantiate(StationMonitorSelectFragment.this.getActivity(), PAGER_FRAGMENTS[position]);
			Bundle args = new Bundle();
			ArrayList<String> fragmentIdentifier = new ArrayList<String>();
			fragmentIdentifier.add(fragment.getClass().getName());
			args.putStringArrayList("FragmentIdentifier", fragmentIdentifier);
			fragment.setArguments(args);
			
			return fragment; 
		}

		@Override
		public int getCount() {
			return PAGER_FRAGMENTS.length;
		}
	}
	
	
	@Override
	public boolean onActivityResult(Fragment callee, int requestCode,
			int resultCode, Intent data) {
		// No activity results are handled here.
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle bundle) {
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
	}

	@Override
	public void userInput(BaseFragment fragment) {
		
	}

	@Override
	public void onResume(BaseFragment fragment) {
		
	}	
	
	@Override
	public void onStationSelectedFromFavorites(ConnectionPoint station, View view) {
		// Favorite station picks open departures with the FAVORITE source.
		setStation(station);
		onShowDeparture(SourceParam.FAVORITE);
	}

	@Override
	public void onConnectionSelectedFromFavorites(
			ConnectionPoint origin, ConnectionPoint destination) {
	}

	@Override
	public void onTicketSelectedFromFavorites(String hkszBase64) {

	}

	@Override
	public void onStationSelectedFromHistory(ConnectionPoint station, View view) {
		// History station picks open departures with the HISTORY source.
		setStation(station);
		onShowDeparture(SourceParam.HISTORY);
	}

	@Override
	public void onConnectionSelectedFromHistory(
			ConnectionPoint origin, ConnectionPoint destination) {
	}

	@Override
	public void onAddressSelectedFromFavorites(ConnectionPoint location,
			View sharedElementView) {
	}	

	@Override
	public void onAddressSelectedFromHistory(ConnectionPoint info,
			View sharedElementView) {
		//do nothing
		
	}

	@Override
	public void onTicketSelectedFromHistory(String hkszBase64) {
	}

	@Override
	public void onPOISelectedFromFavorites(ConnectionPoint location,
			View sharedElementView) {
		// Points of interest are used as the station directly, without the station id check that
		// onSearchItemSelected does.
		setStation(location);
		onShowDeparture(SourceParam.FAVORITE);
	}

	@Override
	public void onPOISelectedFromHistory(ConnectionPoint location,
			View sharedElementView) {
		setStation(location);
		onShowDeparture(SourceParam.HISTORY);
	}
}
