/*
 * Lists the available regions from a server request and switches to a tapped region by fetching
 * its configuration. Only one ServerTask is tracked at a time: each new request cancels the
 * previous one, and onStart and onStop cancel any pending task. The fetched list is kept in
 * mRegions, so a restart redraws it without a new request. After a failed or empty fetch a refresh
 * menu item appears, driven by mShowRefresh and a menu invalidation. Results go to the hosting
 * RegionListListener that onAttach casts from the base listener.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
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
import android.widget.RadioButton;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.AsyncUtil;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

import server.GetRegionConfigTask;
import server.GetRegionsTask;
import server.ServerTask;

public class RegionFragment extends IxroLorBaseFragment {

	public interface RegionListListener extends IxroLorBaseListener {
		public void onGetRegionFailed(RegionFragment fragment);

		public void onRegionSelected(RegionFragment regionFragment, Region region);

		public void onRestError(RegionFragment regionFragment, ServerRequest request);
	}

	private RegionListListener mListener = null;
	/**
	 * The single tracked server task, or null when none is pending.
	 */
	private ServerTask mServerTask = null;

	/**
	 * Cached region list; null means not fetched yet, which makes onStart start a fetch.
	 */
	private ArrayList<Region> mRegions = null;
	private boolean mShowRefresh = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (RegionListListener) super.mListener;
		} catch (final ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement RegionListListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.region_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}

		if (mRegions == null) {
			getRegionList();
		} else {
			showRegions(mRegions);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_region, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final MenuItem item = menu.findItem(R.id.menu_refresh);
		// findItem returns null when the inflated menu lacks the refresh item.
		if (item != null)
			item.setVisible(mShowRefresh);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == R.id.menu_refresh) {
			// Hidden at once; it comes back only if the new fetch fails or returns no regions.
			item.setVisible(false);
			getRegionList();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public String getTitle() {
		return getString(R.string.id_2667);
	}

	@Override
	public String getPiwikTyp() {
		return "App";
	}

	private void getRegionList() {
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}

		mShowRefresh = false;
		// Result handling is hooked into the task's completion and reads its serverRequest and
		// regionList fields.
		mServerTask = new GetRegionsTask(getActionBarActivity()) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onGetRegionsTaskFinished(serverRequest, regionList);
			}
		};

		AsyncUtil.execute(mServerTask);
	}

	private void onGetRegionsTaskFinished(ServerRequest request, ArrayList<Region> regionList) {
		mRegions = regionList;

		// A failed request reports a REST error; a successful one with a null or empty list shows
		// the no-entries text. Both turn on the refresh item, and the menu invalidation at the end
		// makes onPrepareOptionsMenu apply it.
		if (!request.isSuccesfullRequest()) {
			mListener.onRestError(this, request);
			mShowRefresh = true;
		} else {
			if ((mRegions == null) || (mRegions.size() == 0)) {
				showNoEntries(R.string.id_3391);
				mShowRefresh = true;
			} else {
				hideNoEntries();
				showRegions(mRegions);
			}
		}
		getActionBarActivity().supportInvalidateOptionsMenu();
	}

	protected void showRegions(ArrayList<Region> regions) {
		final Region currentRegion = getApp().getRegion();

		final ListView listView = (ListView) getView().findViewById(R.id.listview);
		listView.setVisibility(View.VISIBLE);
		// The adapter is built from the cached mRegions, not from the regions parameter.
		listView.setAdapter(new RegionAdapter(getActionBarActivity(), mRegions, currentRegion));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Region region = (Region) listView.getItemAtPosition(position);
				// Tapping the region that is already current does nothing; regions are compared by
				// short name.
				if (!region.getShortName().equals(currentRegion.getShortName())) {
					onRegionSelected((Region) listView.getItemAtPosition(position));
				}
			}
		});

	}

	protected void onRegionSelected(Region region) {
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}

		mServerTask = new GetRegionConfigTask(getActionBarActivity(), region) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onGetRegionConfigTaskFinished(this);
			}
		};

		AsyncUtil.execute(mServerTask);
	}

	/**
	 * Three outcomes: a failed request goes to onRestError, a successful request without a region
	 * goes to onGetRegionFailed, and otherwise the listener gets the region. The list is then
	 * redrawn, rereading the app's current region for the radio marks.
	 */
	protected void onGetRegionConfigTaskFinished(GetRegionConfigTask serverTask) {
		final ServerRequest request = serverTask.getServerRequest();
		if (!request.isSuccesfullRequest()) {
			mListener.onRestError(this, request);
		} else if (serverTask.getRegion() == null) {
			mListener.onGetRegionFailed(this);
		} else {
			mListener.onRegionSelected(this, serverTask.getRegion());
			showRegions(mRegions);
		}
	}

	/**
	 * Rows show each region's name and description, with a radio button for the current region.
	 */
	class RegionAdapter extends ArrayAdapter<Region> {
		Activity context;
		Region currentRegion;

		public RegionAdapter(Activity context, ArrayList<Region> regionList, Region currentRegion) {
			super(context, R.layout.region_row, regionList);
			this.context = context;
			this.currentRegion = currentRegion;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			// A recycled row view is reused when the list passes one in.
			if (convertView == null) {
				final LayoutInflater vi = context.getLayoutInflater();
				v = vi.inflate(R.layout.region_row, null);
			} else {
				v = convertView;
			}

			final Region region = getItem(position);
			final RadioButton rb = (RadioButton) v.findViewById(R.id.region_row_radiobutton);
			final TextView tv = (TextView) v.findViewById(R.id.region_row_text);
			tv.setText(region.getName());
			final TextView subTv = (TextView) v.findViewById(R.id.region_row_subtext);
			subTv.setText(region.getDescription());

			// Without a current region the rows select directly on click
			if ((currentRegion == null) || TextUtils.isEmpty(currentRegion.getShortName())) {
				rb.setVisibility(View.GONE);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRegionSelected(region);
					}
				});

			} else {
				// With a current region, the radio button is checked only on the row whose short
				// name matches it.
				rb.setVisibility(View.VISIBLE);
				if (region.getShortName().equals(currentRegion.getShortName())) {
					rb.setChecked(true);
				} else {
					rb.setChecked(false);
				}
			}

			return (v);
		}

	}
}
