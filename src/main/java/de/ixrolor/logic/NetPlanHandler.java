/*
 * Serves the net plan screens of MainNavigationActivity. The constructor registers this handler
 * with the activity as the listener for the two sub-region fragments, so their callbacks are sent
 * here. Picking a map URL opens the detail activity, whose class is taken from the app's class
 * override. Picking a file passes it as a PDF to an external viewer. The base class's sub-region
 * hooks switch the activity's content fragment.
 */
package de.ixrolor.logic;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import de.ixrolor.ui.NetPlanDetailActivity;
import de.ixrolor.ui.fragments.NetPlanHandlerSubRegionPreferenceFragment;
import de.ixrolor.ui.fragments.NetPlanListFragment;
import de.ixrolor.ui.fragments.NetPlanSubRegionsListFragment;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.io.File;

public class NetPlanHandler extends SubRegionContentHandler implements NetPlanListFragment.NetPlanListListener {

	public static final String PARAM_MAPURL = "mapUrl";

	public NetPlanHandler(MainNavigationActivity activity) {
		super(activity);
		activity.addFragmentListener(NetPlanHandlerSubRegionPreferenceFragment.class.getName(), this);
		activity.addFragmentListener(NetPlanSubRegionsListFragment.class.getName(), this);
	}

	/**
	 * This method is called when a map is selected. It will switch
	 * to the NetPlanDetailActivity and display the map.
	 * @param mapUrl The url of the map to display
	 */
	@Override
	public void onNetplanSelected(String mapUrl) {
		Intent intent = new Intent(activity, activity.getApp().getClassFor(NetPlanDetailActivity.class));
		intent.putExtra(PARAM_MAPURL, mapUrl);
		activity.startActivity(intent);
	}

	@Override
	public void onNetplanSelected(File netplanFile){
		Uri uri;
		File file = netplanFile;

		// From API 24, file URIs in intents are rejected, so a content URI is built through
		// FileProvider. The authority used is the package name.
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getBaseContext().getPackageName(), file);
		} else {
			uri = Uri.fromFile(file);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		// setFlags replaces all earlier flags, so it must come before addFlags.
		intent.setFlags(1073741824);
		intent.addFlags(1);

		// Any failure, such as no app to handle PDFs, is logged and shown to the user as a dialog
		// instead of crashing.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e("netplan", "failed to start activity", e);
			String errorMesg = activity.getString(R.string.id_3607);
			new CustomDialogBuilder(activity, errorMesg).showDialog();
		}
	}

	@Override
	protected void showSubRegionPreferenceFragment() {
		activity.switchContent(NetPlanHandlerSubRegionPreferenceFragment.class);
	}

	@Override
	protected void showSubRegionsListFragment() {
		activity.switchContent(NetPlanSubRegionsListFragment.class);
	}
}
