/*
 * Builds a list view in code and fills it when the activity exists: getEntries decides which pages
 * appear and in what order, getLabel turns each into its text, and a tap maps the row position
 * back to its entry so onEntrySelected can call the matching listener method. onAttach must run
 * first, since the click path relies on the narrowed listener it stores.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

/**
 * The information hub of the drawer: a list of the information pages (FAQ, about the region,
 * terms and conditions, privacy statement, imprint, about the app). A tap hands the choice to the
 * InfoListener, which opens the page. The FAQ entry is offered only when the region has the FAQ
 * module.
 */
public class InfoListFragment extends IxroLorBaseFragment {

	public interface InfoListener extends IxroLorBaseListener {

		void onShowFaq(InfoListFragment infoList);

		void onShowAboutIxroLor(InfoListFragment infoList);

		void onShowPrivacy(InfoListFragment infoList);

		void onShowImprint(InfoListFragment infoList);

		void onShowTermsAndConditions(InfoListFragment infoList);

		void onShowRegionInfo(InfoListFragment infoList);
	}

	/**
	 * The pages the list can offer.
	 */
	protected enum InfoEntry {
		FAQ, REGION_INFO, TERMS, PRIVACY, IMPRINT, ABOUT
	}

	/**
	 * Hides the base class's field of the same name; onAttach copies the base listener here, cast
	 * to InfoListener.
	 */
	protected InfoListener mListener;

	/**
	 * Holds the entries in the same order as the adapter's labels, so row i always stands for
	 * entries.get(i).
	 */
	private final ArrayList<InfoEntry> entries = new ArrayList<InfoEntry>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Narrows the listener resolved by the base class; a host without InfoListener fails
			// at attach time.
			mListener = (InfoListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement InfoListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(inflater.getContext());
		// The id lets onActivityCreated find this list again through getView().findViewById.
		listView.setId(R.id.listview);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Cleared before refilling, so a second onActivityCreated on the same instance does not
		// list each page twice.
		entries.clear();
		entries.addAll(getEntries());
		ArrayList<String> labels = new ArrayList<String>();
		for (InfoEntry entry : entries) {
			labels.add(getLabel(entry));
		}

		ListView listView = (ListView) getView().findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.list_item, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes entries directly because the labels were built from this
				// list in the same order.
				onEntrySelected(entries.get(position));
			}
		});
	}

	/**
	 * The entries in the order shown.
	 */
	protected ArrayList<InfoEntry> getEntries() {
		ArrayList<InfoEntry> result = new ArrayList<InfoEntry>();
		Region region = getApp().getRegion();
		// FAQ needs both a region and its FAQ module, while REGION_INFO needs only a region; with
		// no region the list is just TERMS, PRIVACY, IMPRINT and ABOUT.
		if (region != null && new ServerModulesUtils(region.getModules()).hasModule(ServerModules.ModuleType.FAQ)) {
			result.add(InfoEntry.FAQ);
		}
		if (region != null) {
			result.add(InfoEntry.REGION_INFO);
		}
		result.add(InfoEntry.TERMS);
		result.add(InfoEntry.PRIVACY);
		result.add(InfoEntry.IMPRINT);
		result.add(InfoEntry.ABOUT);
		return result;
	}

	protected String getLabel(InfoEntry entry) {
		switch (entry) {
			case FAQ:
				return getString(R.string.id_2688);
			case REGION_INFO:
				// The region is read again here; REGION_INFO is only listed when getEntries found
				// a region.
				Region region = getApp().getRegion();
				String regionName = region.getDisplayShortName();
				// When the short display name is empty, the region's full name is put into the
				// label instead.
				if (TextUtils.isEmpty(regionName)) {
					regionName = region.getName();
				}
				return getString(R.string.info_list_about_region, regionName);
			case TERMS:
				return getString(R.string.fragment_title_terms);
			case PRIVACY:
				return getString(R.string.fragment_title_privacy);
			case IMPRINT:
				return getString(R.string.fragment_title_imprint);
			case ABOUT:
			// ABOUT shares its label with the default branch, so any entry without its own case
			// shows the about text.
			default:
				return getString(R.string.id_2689);
		}
	}

	protected void onEntrySelected(InfoEntry entry) {
		// Each of the six entries has its own case, so every row calls exactly one listener
		// method.
		switch (entry) {
			case FAQ:
				mListener.onShowFaq(this);
				break;
			case REGION_INFO:
				mListener.onShowRegionInfo(this);
				break;
			case TERMS:
				mListener.onShowTermsAndConditions(this);
				break;
			case PRIVACY:
				mListener.onShowPrivacy(this);
				break;
			case IMPRINT:
				mListener.onShowImprint(this);
				break;
			case ABOUT:
				mListener.onShowAboutIxroLor(this);
				break;
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.id_3482);
	}

	@Override
	public String getPiwikTyp() {
		return "Service";
	}
}
