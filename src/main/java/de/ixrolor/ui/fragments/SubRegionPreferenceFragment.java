/*
 * Lists the subregions of the current region, fetched from the server, and lets the user pick one
 * through radio buttons. onStart calls getSubRegionsFromServer, whose ServerTask makes the request
 * and parses it in the background and then passes request and list to showSubRegions on
 * completion. That method shows either an error text with a refresh menu item or the list, and the
 * adapter marks the subregion whose name matches the fragment's current subRegion. mShowRefresh is
 * shared between fetching, result handling and onPrepareOptionsMenu, and
 * supportInvalidateOptionsMenu makes the menu pick up its new value. A radio-button pick is stored
 * through getApp().setSubRegion and reported to the SubRegionPreferenceListener.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.server.json.SubRegionJSONParser;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONException;

import server.ServerTask;

/**
 * Fragment zur Anzeige der Unterregionen und der Auswahl der aktuellen Unterregion.
 */
public class SubRegionPreferenceFragment extends IxroLorBaseFragment {

	/**
	 * The list currently shown; it is replaced on every successful fetch.
	 */
	private ArrayList<SubRegion> subRegions;
	private ServerTask mServerTask;
	/**
	 * Visibility of the refresh item; it is set true only after a failed or unparsable load and
	 * reset when a new fetch starts.
	 */
	private boolean mShowRefresh = false;

	protected SubRegionPreferenceListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (SubRegionPreferenceListener) super.mListener;

		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener
					+ " must implement SubRegionPreferenceListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.subregion_preferences, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TextView text = (TextView) getView().findViewById(
				R.id.region_menu_title);
		text.setText(getString(R.string.id_2947));

	}

	@Override
	public void onStart() {
		super.onStart();
		// Clearing the list right before the check makes every start fetch fresh data from the
		// server.
		subRegions = null;
		if (subRegions == null) {
			getSubRegionsFromServer();
		} else {
			showSubRegions(subRegions);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops an in-flight fetch so its result is not applied after the fragment has stopped.
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_about_region, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_refresh);
		// The lookup can return null when the inflated menu has no refresh item, so visibility is
		// only applied when the item exists.
		if (item != null) {
			item.setVisible(mShowRefresh);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.menu_refresh) {
			// Hides the item at once so it cannot be tapped again while the new fetch runs; the
			// next onPrepareOptionsMenu also reads mShowRefresh, which the fetch resets to false.
			item.setVisible(false);
			getSubRegionsFromServer();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public String getTitle() {
		return getString(R.string.id_2668);
	}

	@Override
	public String getPiwikTyp() {
		return "App";
	}

	private void getSubRegionsFromServer() {
		// An earlier fetch is cancelled so that only the newest one ends up showing its result.
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}

		mShowRefresh = false;

		mServerTask = new ServerTask(getActivity()) {
			// The task's own result list; it stays null when the request fails or parsing throws,
			// and showSubRegions then shows an error.
			ArrayList<SubRegion> subRegions;

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread and asks for the subregions of the current region by its
				// short name.
				serverRequest = BaseApp.getInstance().rest()
						.base()
						.getSubRegions(
								SubRegionPreferenceFragment.this.region
										.getShortName());
				if (serverRequest.isSuccesfullRequest()) {
					try {
						subRegions = SubRegionJSONParser
								.getSubRegions(serverRequest
										.getResponseAsJSONArray());
					} catch (JSONException e) {
						// A parse error is only logged; the null list that remains produces the
						// unknown-error message.
						Log.e("ServerTask", "Failed to parse server response", e);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				showSubRegions(serverRequest, subRegions);
			}
		};
		mServerTask.execute();
	}

	/**
	 * Picks one of three outcomes: a failed request shows the REST error text, a successful
	 * request without a parsed list shows the unknown-error text, and either way refresh becomes
	 * available; otherwise the list is shown.
	 */
	protected void showSubRegions(ServerRequest request,
			ArrayList<SubRegion> subRegions) {
		if (!request.isSuccesfullRequest()) {
			showNoEntries(rest().getErrorMessage(getActivity(), request));
			mShowRefresh = true;
		} else if (subRegions == null) {
			showNoEntries(getString(R.string.message_unknown_error));
			mShowRefresh = true;
		} else {
			hideNoEntries();
			showSubRegions(subRegions);
		}

		// Invalidating the menu makes onPrepareOptionsMenu run again, so the new value of
		// mShowRefresh takes effect.
		getActionBarActivity().supportInvalidateOptionsMenu();
	}

	private void showSubRegions(ArrayList<SubRegion> subRegions) {
		this.subRegions = subRegions;
		ListView lv = (ListView) getView().findViewById(R.id.region_menu_listview);
		lv.setVisibility(View.VISIBLE);
		lv.setAdapter(new SubRegionAdapter(getActivity(), subRegions));
		lv.setFastScrollEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				// Reports the tapped entry by position in the list passed to this method; nothing
				// is stored here, unlike the radio-button path in the adapter.
				mListener.onSubRegionChanged(SubRegionPreferenceFragment.this, subRegions.get(pos));
			}
		});
	}
	
	/**
	 * Binds each subregion to a radio-button row and turns a pick into a stored, reported
	 * selection.
	 */
	class SubRegionAdapter extends ArrayAdapter<SubRegion> {

		public SubRegionAdapter(Activity context,
				ArrayList<SubRegion> subRegions) {
			super(context, R.layout.region_row,
					subRegions);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				v = getActivity().getLayoutInflater().inflate(
						R.layout.region_row, null);
			}
			final SubRegion tmpSubRegion = getItem(position);
			final RadioButton rb = (RadioButton) v
					.findViewById(R.id.region_row_radiobutton);

			// Selection is matched by name, so the entry named like the fragment's current
			// subRegion is the one shown checked.
			if (tmpSubRegion.getName().equals(SubRegionPreferenceFragment.this.subRegion.getName())) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}

			// A tap anywhere on the row is forwarded to the radio button, so the row and the
			// button go down the same selection path.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rb.performClick();
				}
			});

			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field is updated before the app call, so it holds the tapped entry even
					// when setSubRegion returns false.
					SubRegionPreferenceFragment.this.subRegion = tmpSubRegion;

					// Only when the app accepts the new subregion is the list rebound, which moves
					// the check mark to the new name, and the listener told.
					if (getApp().setSubRegion(SubRegionPreferenceFragment.this.subRegion)) {
						notifyDataSetChanged();
						mListener.onSubRegionChanged(SubRegionPreferenceFragment.this, tmpSubRegion);
					}
				}
			});

			rb.setText(tmpSubRegion.getName());
			return v;
		}
	}
	
	public interface SubRegionPreferenceListener extends IxroLorBaseListener {

		@Deprecated
		void onSubRegionChanged(Fragment caller,SubRegion region);
	}
}
