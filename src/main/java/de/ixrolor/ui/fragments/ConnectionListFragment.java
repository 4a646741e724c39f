/*
 * Shows the connections found between an origin and a destination at a chosen time, loads them in
 * the background and lets the user page to earlier or later results, cycle the time style and open
 * a connection. The host sets the search parameters through the setters before the view is built.
 * onActivityCreated wires the buttons and shows those parameters, and onResume starts a load
 * unless it is returning from the details screen. updateConnectionList runs a GetConnectionsTask
 * whose onPostExecute passes the outcome to showConnections, which checks the status, stores the
 * list and builds a new adapter. The fields connectionList, styles and mServerTask are shared
 * across these steps, and clicks and errors go to the host through ConnectionListListener.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.TimeStyle;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.transfer.modules.connection.LMConnectionJSONParser;
import de.ixrolor.logic.ConnectionListAdapter;
import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.FavoriteMenuHelper;
import de.ixrolor.uilib.R;
import de.ixrolor.widget.IxroLorWidgetProvider;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

import server.GetConnectionsTask;

/**
 * The host activity must implement ConnectionListListener, and origin and destination must be set
 * before onActivityCreated, because showConnectionParameter calls isCurrentLocation on them. A
 * non-null mode is also needed whenever a time is shown, since the date text calls mode.equals.
 */
public class ConnectionListFragment extends IxroLorBaseFragment {

	/**
	 * A RESULT_OK reply carrying this request code sets backFromDetails, so the next onResume
	 * skips one reload.
	 */
	public static final int REQUEST_CODE_DETAIL_FRAGMENT = 10;

	private static final String LOG_TAG = "ConnectionListFragment";
	/**
	 * Stays null until a load succeeds, and onResume uses that to choose between an initial and an
	 * automatic update. The current list is handed to each request and is replaced by the list the
	 * request returns.
	 */
	protected List<ConnectionObject> connectionList = null;
	private AmazingListView listView;

	/**
	 * Handed to GetConnectionsTask: initial when nothing is loaded yet, automatic when resuming
	 * with a list, and onDemand for refresh and paging.
	 */
	public enum UpdateMode {
		initial, onDemand, automatic
	}

	protected ConnectionPoint origin;

	public ConnectionPoint getOrigin() {
		return origin;
	}

	public void setOrigin(ConnectionPoint origin) {
		this.origin = origin;
	}

	protected ConnectionPoint destination;

	public ConnectionPoint getDestination() {
		return destination;
	}

	public void setDestination(ConnectionPoint destination) {
		this.destination = destination;
	}

	protected DateTime connectionTime = null;

	public DateTime getDateTime() {
		return connectionTime;
	}

	/**
	 * A value of 0 means no fixed time and clears both fields. datevalue is the formatted form
	 * sent with the request, so it must be updated together with connectionTime.
	 */
	public void setDateTime(long millis) {
		connectionTime = millis == 0L ? null : new DateTime(millis);
		if (connectionTime != null) {
			datevalue = LMConnectionJSONParser.formatDate(connectionTime);
		} else {
			datevalue = null;
		}
	}

	protected String mode = null;

	public String getConnectionMode() {
		return mode;
	}

	public void setConnectionMode(String mode) {
		this.mode = mode;
	}

	protected String transportFilter = null;

	public String getTransportType() {
		return transportFilter;
	}

	public void setTransportType(String transportType) {
		this.transportFilter = transportType;
	}

	private SourceParam source;

	public SourceParam getSource() {
		return source;
	}

	public void setSource(SourceParam source) {
		this.source = source;
	}

	protected Boolean backFromDetails = false;

	/**
	 * Taken from each successful result and is true when the request had no paging link or
	 * reported all results. createConnectionListAdapter and onTimeClicked only re-sort when it is
	 * set.
	 */
	private boolean sortConnectionList;

	ConnectionListListener connectionListListener;

	private ConnectionListAdapter listAdapter;

	private TimeStyles styles;

	/**
	 * The style name last read from the user profile, kept so that onResume can detect a style
	 * changed elsewhere.
	 */
	private String currentStyle;

	private View earlierButton;

	private View laterButton;

	private String datevalue;

	/**
	 * Holds at most one request. Starting a new one cancels the previous one, and onStop cancels
	 * and clears it.
	 */
	private GetConnectionsTask mServerTask;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casts the listener held by the base class, and turns a failed cast into an error
			// message that names the offending object.
			connectionListListener = (ConnectionListListener) mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(mListener + " must implement ConnectionListListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.connection_list_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHelpOverlayId(R.drawable.help_overlay_connlist);
		super.onActivityCreated(savedInstanceState);

		listView = (AmazingListView) getView().findViewById(R.id.connection_list_listview);

		getView().findViewById(R.id.connection_list_parameters).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onParameterClicked();
			}
		});

		earlierButton = getView().findViewById(R.id.connection_list_earlier);
		earlierButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only page when connections are shown
				if (connectionList != null && connectionList.size() > 0) {
					onEarlier();
				}
			}
		});
		laterButton = getView().findViewById(R.id.connection_list_later);
		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only page when connections are shown
				if (connectionList != null && connectionList.size() > 0) {
					onLater();
				}
			}
		});

		showConnectionParameter(R.id.connection_list_origin, origin);
		showConnectionParameter(R.id.connection_list_destination, destination);
		// connectionTime may still be null here, which leaves the date empty until
		// updateConnectionList shows the current time.
		showConnectionParameter(R.id.connection_list_date, connectionTime);

		getApp().getClientStatistics().countPrefs("connectionCounter");

		// get Time style
		currentStyle = getApp().getUserProfile().getTimeStyleForConnections();
		// Styles are built only when the region already has its modules. Otherwise styles stays
		// null and showConnections builds it once a result arrives.
		ServerModules modules = getApp().getRegion().getModules();
		if (modules != null) {
			styles = new TimeStyles(new ServerModulesUtils(modules).getConnectionStyles());
			styles.selectStyle(currentStyle);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// check if we have to update time style
		String chosenStyle = getApp().getUserProfile().getTimeStyleForConnections();
		// If the profile style changed while this screen was hidden, the fragment selects that
		// style, re-sorts the loaded list in place and refreshes the adapter.
		if (chosenStyle != null && !chosenStyle.equals(currentStyle)) {
			currentStyle = chosenStyle;
			if (styles != null)
				styles.selectStyle(currentStyle);
			if (connectionList != null && styles != null) {
				sortConnections(connectionList, styles.getSortMode());
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		}

		// Skips exactly one reload after returning from the details screen with RESULT_OK, so the
		// shown list and its scroll position stay as they were.
		if (!backFromDetails) {
			updateConnectionList(connectionList == null ? UpdateMode.initial : UpdateMode.automatic);
		} else {
			backFromDetails = false;
		}
	}

	@Override
	public String getPiwikTyp() {
		return "Conection";
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops any request still running when the fragment stops; the next onResume starts a
		// fresh one unless it is returning from details.
		cancelUpdateConnectionTask();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_connection_list, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item = menu.findItem(R.id.menu_favourite);
		// The item may be missing from the menu, so the favourite helper runs only when it is
		// found.
		if (item != null) {
			FavoriteMenuHelper.onPrepareOptionsMenu((IxroLorBaseApp) BaseApp.getInstance(), item, origin, destination);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_refresh) {
			updateConnectionList(UpdateMode.onDemand);
		} else if (item.getItemId() == R.id.menu_favourite) {
			FavoriteMenuHelper.onOptionsItemSelected(getApp(), item, origin, destination);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void showConnectionParameter(int viewId, ConnectionPoint point) {
		// A point that stands for the current location shows a fixed label instead of its name.
		String text = point.isCurrentLocation() ? getString(R.string.id_2657) : point.getName();
		((TextView) getView().findViewById(viewId)).setText(text);
	}

	private void showConnectionParameter(int viewId, DateTime date) {
		// getString needs an attached fragment, so when it is detached the method only logs.
		if (isAdded()) {
			if (date == null) {
				((TextView) getView().findViewById(R.id.connection_list_date)).setText("");
			} else {
				// Uses the device locale's short date and time formats, and inserts the word
				// chosen by whether mode equals "DEP".
				String d = DateFormat.getDateInstance(DateFormat.SHORT).format(date.toDate());
				String t = DateFormat.getTimeInstance(DateFormat.SHORT).format(date.toDate());
				String deparr = mode.equals("DEP") ? getString(R.string.id_2703) : getString(R.string.id_2704);
				String text = getString(R.string.id_2751, d, deparr, t);
				((TextView) getView().findViewById(R.id.connection_list_date)).setText(text);
			}
		} else {
			Log.e(LOG_TAG, "fragment is not attached to activity");
		}
	}

	protected void updateConnectionList(UpdateMode updateMode) {
		// With no fixed time the header shows the current moment. Both branches send the same
		// request, with datevalue left null.
		if (connectionTime == null) {
			DateTime now = DateTime.now();
			showConnectionParameter(R.id.connection_list_date, now);
			updateConnectionList(false, null, false, updateMode, null);
		} else {
			updateConnectionList(false, null, false, updateMode, null);
		}
	}

	protected void updateConnectionList(boolean earlier, String link, boolean hasAll, UpdateMode updateMode,
			String cid) {
		// Cancels the previous request so that an older response cannot overwrite the list after a
		// newer one was asked for.
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		// cid is the id of the last shown connection when paging later, and null in every other
		// case.
		mServerTask = new GetConnectionsTask(getActivity(), earlier, link, hasAll, updateMode, styles,
								region,
								origin, destination, datevalue, transportFilter,
								source, mode, connectionList, cid) {
			@Override
			protected void onPostExecute(Void onPostExecute) {
				super.onPostExecute(null);
				// The response may carry a different region, which is stored in the app before the
				// list is shown.
				if (newRegion != null) {
					ConnectionListFragment.this.getApp().setRegion(newRegion);
				}
		 		// Results arriving after the fragment was detached are dropped, since
		 		// showConnections needs the view and the activity.
		 		if(isAdded()) {
		 			// The scroll position from the task is used only when lastCId is non-empty,
		 			// which happens after paging later; otherwise the list starts at the top.
		 			showConnections(serverRequest, newConnectionList, dateParam, (url == null || hasAllResults), (!TextUtils.isEmpty(lastCId) ? newScrollPosition : 0));
		 		}
			}
		};
		mServerTask.execute();
	}
	
	protected void cancelUpdateConnectionTask() {
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}
	
	protected void showConnections(ServerRequest serverRequest, List<ConnectionObject> newConnectionList,
			DateTime dateParam, boolean sort, int newScrollPosition) {

		// Integer division keeps only the status class. For example, 404/100 = 4 is reported as an
		// error, while 204/100 = 2 passes. The listener is also told whether a list is already on
		// screen.
		if (serverRequest.getRequestStatus() / 100 != 2) {
			connectionListListener.onRestError(this, serverRequest, !(connectionList == null || connectionList.isEmpty()));
		} else if (serverRequest.getRequestStatus() == ServerRequest.REQUEST_NO_CONTENT && connectionList != null && !connectionList.isEmpty()) {
			connectionListListener.onNoMoreConnections(this);
		} else {
			sortConnectionList = sort;

			// Builds the styles here if they were unavailable in onActivityCreated, for example
			// because the region has just been replaced.
			if (styles == null) {
				ServerModules modules = getApp().getRegion().getModules();
				if (modules != null) {
					styles = new TimeStyles(new ServerModulesUtils(modules).getConnectionStyles());
					styles.selectStyle(currentStyle);
				}
			}

			// A list cannot be shown without at least one time style, so in that case an internal
			// error is reported and the list is left as it was.
			if (styles != null && styles.hasStyles()) {
				connectionList = newConnectionList;
				showConnections(newScrollPosition);
				// A date sent back by the server replaces the header text.
				if (dateParam != null) {
					showConnectionParameter(R.id.connection_list_date, dateParam);
				}
			} else {
				connectionListListener.onInternalError(this);
			}
		}
	}

	protected void showConnections(int newScrollPosition) {
		// connectionList must already be non-null here. Both callers assign it before calling.
		if (!connectionList.isEmpty()) {
			getView().findViewById(R.id.connection_list_noresult).setVisibility(View.GONE);
			
			listView.setVisibility(View.VISIBLE);
			
			listView.setPinnedHeaderView(LayoutInflater.from(getActivity())
					.inflate(R.layout.connection_list_section_header, listView, false));
			
			// Clears running row animations before the adapter is replaced.
			for (int i = 0; i < listView.getChildCount(); i++) {
				listView.getChildAt(i).clearAnimation();
			}
			// A new adapter is built on every load instead of updating the old one, so sorting and
			// styles are applied again.
			listAdapter = createConnectionListAdapter(connectionList);
			listView.setAdapter(listAdapter);

			Log.i(LOG_TAG, "scroll to position: " + String.valueOf(newScrollPosition));
			Log.i(LOG_TAG, "list size: " + String.valueOf(connectionList.size()));
			
			listView.setSelection(newScrollPosition);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					onItemClicked(position);
				}
			});
			// Earlier paging is enabled only when the first connection has an earlier link, and
			// later paging only when the last one has a later link.
			earlierButton.setEnabled(!TextUtils.isEmpty(connectionList.get(0).getEarlierLink()));

			laterButton.setEnabled(!TextUtils.isEmpty(connectionList.get(connectionList.size() - 1).getLaterLink()));
		} else {
			// An empty result hides the list, shows the no-result view and disables both paging
			// buttons.
			getView().findViewById(R.id.connection_list_listview).setVisibility(View.GONE);
			getView().findViewById(R.id.connection_list_noresult).setVisibility(View.VISIBLE);

			earlierButton.setEnabled(false);
			laterButton.setEnabled(false);
		}
	}

	protected void onParameterClicked() {
		connectionListListener.onParameterClicked(this);
	}

	protected void onEarlier() {
		// The click handler has already checked that the list is non-empty, so index 0 exists.
		ConnectionObject connection = connectionList.get(0);
		String earlierLink = connection.getEarlierLink();
		if (TextUtils.isEmpty(earlierLink)) {
			Log.w(LOG_TAG, "no earlierLink in ConnectionObject");
		} else {
			updateConnectionList(true, earlierLink, connection.isHasAllResults(), UpdateMode.onDemand, null);
		}
	}

	protected void onLater() {
		ConnectionObject connection = connectionList.get(connectionList.size() - 1);
		String laterLink = connection.getLaterLink();
		if(TextUtils.isEmpty(laterLink)) {
			Log.w(LOG_TAG, "no laterLink in ConnectionObject");
		}
		else {
			// Passes the last connection's id so that the result can scroll back to where the user
			// was.
			updateConnectionList(false, laterLink, connection.isHasAllResults(), UpdateMode.onDemand, connection.getId());
		}
	}

	protected void onItemClicked(int position) {
		Log.v(LOG_TAG, "onItemClicked " + position);
		// The clicked position is used directly as the index into connectionList.
		connectionListListener.onConnectionClicked(this, connectionList.get(position), styles);
	}

	protected void onTicketClicked(String ticketUrl) {
		connectionListListener.onTicketClicked(this, ticketUrl);
	}

	protected ConnectionListAdapter createConnectionListAdapter(List<ConnectionObject> connectionList) {
		// Sorts the caller's list in place, so the field and the adapter share the same order.
		if (sortConnectionList)
			sortConnections(connectionList, styles.getSortMode());
		
		return new ConnectionListAdapter(getActivity(), connectionList, styles) {
			
			@Override
			protected void onTimeClicked(View view, ConnectionObject departureObject) {
				// Ignores the clicked view and row, and hands the whole adapter and list to the
				// fragment to switch styles.
				ConnectionListFragment.this.onTimeClicked(this, connectionList, ConnectionListFragment.this.styles);
			}

			@Override
			public void onTicketClicked(String ticketUrl) {
				ConnectionListFragment.this.onTicketClicked(ticketUrl);
			}
		};
	}

	protected void onTimeClicked(ConnectionListAdapter adapter, List<ConnectionObject> connectionList, TimeStyles styles) {
		// The old style and a copy of the old order let the adapter map the visible position
		// across the change.
		TimeStyle oldStyle = styles.getSelectedStyle();
		// When nextStyle returns false, nothing is re-sorted, saved or counted.
		if(styles.nextStyle()) {
			ArrayList<ConnectionObject> oldConnectionList = new ArrayList<ConnectionObject>(connectionList);
			if(sortConnectionList)
				sortConnections(connectionList, styles.getSortMode());
			adapter.onStyleChanged(oldStyle, oldConnectionList, listView.getFirstVisiblePosition());
			// currentStyle is not updated here, so the next onResume sees a different profile
			// value, selects the style again and re-sorts.
			getApp().getUserProfile().setTimeStyleForConnections(styles.getName());

			// A selected style index of 1 is counted as "con01", and any other index as "con10".
			String statString = styles.getSelectedStyleIndex() == 1 ? "con01" : "con10";
			getApp().getClientStatistics().countPrefs(statString);
			updateWidgets();
		}
	}

	private void updateWidgets() {
		// force update all widgets
		ComponentName thisWidget = new ComponentName(getActionBarActivity(), IxroLorWidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActionBarActivity());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		// The widget provider runs only when at least one widget instance exists.
		if (appWidgetIds.length > 0) {
			IxroLorWidgetProvider widgetProvider = new IxroLorWidgetProvider(getActionBarActivity());
			widgetProvider.onUpdate(getActionBarActivity(), appWidgetManager, appWidgetIds);
		}
	}

	private void sortConnections(List<ConnectionObject> connectionList, TimeStyles.SortMode sortMode) {
		// Collections.sort is stable, so connections with equal sort indexes keep their received
		// order.
		Collections.sort(connectionList, new ConnectionComparator(sortMode));
	}

	/**
	 * Must be implemented by the listener of this fragment to receive its
	 * interactions.
	 */
	public interface ConnectionListListener extends IxroLorBaseFragment.IxroLorBaseListener {
		void onConnectionClicked(ConnectionListFragment fragment, ConnectionObject connectionObject, TimeStyles styles);

		void onParameterClicked(ConnectionListFragment fragment);

		void onTicketClicked(ConnectionListFragment fragment, String ticketLink);

		void onNoMoreConnections(ConnectionListFragment fragment);

		void onRestError(ConnectionListFragment fragment, ServerRequest result, boolean hasConnections);

		void onInternalError(ConnectionListFragment fragment);
	}

	protected static class ConnectionComparator implements Comparator<ConnectionObject> {
		private TimeStyles.SortMode sortMode;

		ConnectionComparator(TimeStyles.SortMode sortMode) {
			this.sortMode = sortMode;
		}

		@Override
		public int compare(ConnectionObject lhs, ConnectionObject rhs) {
			int result = 0;
			switch (sortMode) {
			case SCHEDULE_TIME:
				// A negative difference puts lhs first. For example, indexes 5 and 8 give -3, so 5
				// sorts before 8.
				result = lhs.getSortIndexScheduledTime() - rhs.getSortIndexScheduledTime();
				break;
			case PROJECTED_TIME:
				result = lhs.getSortIndexProjectedTime() - rhs.getSortIndexProjectedTime();
				break;
			default:
				// Any other mode treats all connections as equal, so the stable sort leaves the
				// list unchanged.
				break;
			}
			return result;
		}
	}

	@Override
	public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
		super.onActivityResultNotHandledByListener(requestCode, resultCode, data);
		// Only a successful reply from the details request marks the return, and other results
		// leave the flag unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_DETAIL_FRAGMENT) {
			backFromDetails = true;
		}
	}
}
