/*
 * Abstract base for a screen that lists the subregions of the current region and reports a tapped
 * one. onStart starts a GetSubRegionsTask only when no list is cached; its completion goes through
 * showSubRegions(request, list), which shows an error text or stores and displays the list. A
 * cached list is redrawn on later starts without a new request. Taps go to the host's
 * SubRegionsListener, which onAttach requires.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

import server.GetSubRegionsTask;
import server.ServerTask;

public abstract class SubRegionsListBaseFragment extends IxroLorBaseFragment {

	protected SubRegionsListener mListener;
	/**
	 * Cached list; set only by a successful display, so after a failed load the next onStart
	 * fetches again.
	 */
	private ArrayList<SubRegion> subRegions;
	private ServerTask mServerTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (SubRegionsListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement SubRegionsListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.subregion_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActionBar actionBar = getActionBar();
		// The action bar may be missing, so the title is set only when there is one.
		if (actionBar != null)
			actionBar.setTitle(R.string.id_3279);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (subRegions == null) {
			// The request uses the short name of the base fragment's current region.
			mServerTask = new GetSubRegionsTask(getActivity(), region.getShortName()) {

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Hands both the request and the parsed list to the handler, which treats a
					// null list as an unknown error.
					showSubRegions(serverRequest, getSubRegions());
				}
			};
			mServerTask.execute();
		} else {
			showSubRegions(subRegions);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels a load still running and forgets it, so a stopped fragment leaves no pending
		// request behind.
		if ( mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}

	/**
	 * A failed request shows its REST error text, a successful one without a list shows the
	 * unknown-error text, and only a real list gets displayed and cached.
	 */
	protected void showSubRegions(ServerRequest request, ArrayList<SubRegion> subRegions) {
		if (!request.isSuccesfullRequest()) {
			showNoEntries(rest().getErrorMessage(getActivity(), request));
		} else if (subRegions == null) {
			showNoEntries(getString(R.string.message_unknown_error));
		} else {
			showSubRegions(subRegions);
		}
	}

	private void showSubRegions(ArrayList<SubRegion> subRegions) {
		// Caching here is what lets onStart skip the server on the next start.
		this.subRegions = subRegions;
		ListView lv = (ListView) getView().findViewById(R.id.listview);
		lv.setVisibility(View.VISIBLE);
		lv.setAdapter(new SubRegionAdapter(getActivity(), subRegions));
		lv.setFastScrollEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// Passes the entry at the tapped position of the displayed list to the listener.
				mListener.onSubRegionSelected(SubRegionsListBaseFragment.this, subRegions.get(pos));
			}
		});
	}

	class SubRegionAdapter extends ArrayAdapter<SubRegion> {

		public SubRegionAdapter(Activity context, ArrayList<SubRegion> subRegions) {
			super(context, R.layout.subregion_row, subRegions);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// New rows are inflated from list_item, whose text view shows the subregion name.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.list_item, null);
			}
			SubRegion subRegionEntry = getItem(position);
			TextView textView = (TextView) view.findViewById(R.id.list_item);
			textView.setText(subRegionEntry.getName());
			return view;
		}
	}

	public interface SubRegionsListener extends IxroLorBaseListener {

		public void onSubRegionSelected(Fragment caller, SubRegion part);

	}
}
