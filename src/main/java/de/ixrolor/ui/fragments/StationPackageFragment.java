/*
 * Shows a list of station packages parsed from a JSON array string, and on a row tap loads that
 * package in a background task. The string must be handed in through setPackageList before
 * onStart, which parses it and rebuilds the list adapter on every start. Each row click goes to
 * loadStationPackage, which keeps at most one LoadStationPackageTask alive, and the task's
 * completion runs onLoadStationPackageTaskFinished. That method reports either a REST error or a
 * stored package to the host's StationPackageListener, which onAttach requires.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.StationPackage;
import de.ixrolor.baselib.server.json.StationsJSONParser;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.AsyncUtil;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import server.LoadStationPackageTask;

public class StationPackageFragment extends IxroLorBaseFragment {

	/**
	 * The base-class listener narrowed to StationPackageListener in onAttach; every result of a
	 * package load is reported through it.
	 */
	StationPackageListener mListener;
	/**
	 * Holds the load task that is still running, or null; a new load and onStop both cancel it
	 * before dropping it.
	 */
	LoadStationPackageTask mLoadPackageTask;
	/**
	 * Raw JSON array text of the packages; it stays null until setPackageList is called.
	 */
	private String mStationPackageList = null;
	
	/**
	 * Only stores the string; nothing is parsed until the next onStart, so a change made while the
	 * fragment is started does not show until it restarts.
	 */
	public void setPackageList(String jArrayStationPackages)
	{
		mStationPackageList=jArrayStationPackages;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (StationPackageListener) super.mListener;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the object that lacks the interface, so a wrongly
			// wired host fails at attach time rather than on the first callback.
			throw new ClassCastException(super.mListener
					+ " must implement StationPackageListener");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.station_package_fragment, container,
				false);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * @return Pagetitel
	 */
	@Override
	public String getTitle() {
		return getString(R.string.id_2988);
	}
	
	/**
	 * @return PiwikTyp
	 */
	@Override
	public String getPiwikTyp() {
		return "Station";
	}

	@Override
	public void onStart() {
		super.onStart();
		ArrayList<StationPackage> packages=null;
		
		try {
			// If parsing fails, the exception is printed and an empty list is shown.
			packages = StationsJSONParser.getStationPackages(new JSONArray(mStationPackageList));
		} catch (JSONException e) {
			e.printStackTrace();
			packages = new ArrayList<StationPackage>();
		}
		
		// A fresh adapter on each start means the list always mirrors the current package string,
		// including the empty list left after a parse failure.
		StationPackageAdapter adapter = new StationPackageAdapter(
				getActionBarActivity(), packages);
		ListView list = (ListView) getView().findViewById(R.id.listview);
		list.setAdapter(adapter);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels a package load still running when the fragment stops, so no stale task is left
		// behind when the fragment starts again.
		if(mLoadPackageTask!=null){
			mLoadPackageTask.cancel(true);
			mLoadPackageTask=null;
		}
	}
	
	/**
	 * Cancels any earlier load first, so that tapping two rows quickly leaves only the last tapped
	 * package loading.
	 */
	private void loadStationPackage(StationPackage stationPackage) {
		if (mLoadPackageTask != null) {
			mLoadPackageTask.cancel(true);
			mLoadPackageTask = null;
		}
		mLoadPackageTask = new LoadStationPackageTask(getActionBarActivity(),
				stationPackage) {

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// serverRequest and stationPackage are fields of the task, filled by it; the
				// callback receives the package the task was built with, not the last row tapped.
				onLoadStationPackageTaskFinished(serverRequest, this.stationPackage);
				jArrayStations = null;
			}
		};

		AsyncUtil.execute(mLoadPackageTask);
	}
	
	
	/**
	 * On failure the listener gets the request itself so it can show the error; on success the
	 * package name is written under the preference key "package" before onStationPackageLoaded
	 * fires.
	 */
	protected void onLoadStationPackageTaskFinished(ServerRequest request,StationPackage stationPackage) {

		if (!request.isSuccesfullRequest()) {
			mListener.onRestError(this, request);
		} else {
			getApp().getPrefUtility().writeStringToPreferences("package", stationPackage.getName());
			mListener.onStationPackageLoaded(this);
		}
	}
	
	
	/**
	 * Renders each package as a row showing its name; clicking the row starts loading that
	 * package.
	 */
	class StationPackageAdapter extends ArrayAdapter<StationPackage> {

		Activity context;

		public StationPackageAdapter(Activity context,
				ArrayList<StationPackage> packageList) {
			super(context, R.layout.region_row_wo_radiobutton,
					packageList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Inflates a row only when the list offers no recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = context.getLayoutInflater();
				v = vi.inflate(R.layout.region_row_wo_radiobutton, null);
			}
			final StationPackage stationPackage = getItem(position);
			TextView tv = (TextView) v.findViewById(R.id.text);
			tv.setText(stationPackage.getName());
			
			// The click listener is set again on every bind because a recycled row still holds the
			// listener for the package it showed before.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadStationPackage(stationPackage);
				}
			});
			return v;
		}
	}
	
	public interface StationPackageListener extends IxroLorBaseListener {

		/**
		 * Dient u.a. als Listener damit Server-Probleme oder allgemeine Rest-Fehler angezeigt werden können, wird aufgerufen wenn
		 * {@link ServerRequest#isSuccesfullRequest()} false ist.
		 */
		public void onRestError(StationPackageFragment caller,
				ServerRequest request);

		/**
		 * Wird aufgerufen, nachdem das Package geladen und sein Name in den Preferences gespeichert wurde.
		 */
		public void onStationPackageLoaded(StationPackageFragment caller);
	}
}
