/*
 * Shows a net plan detail fragment and passes it the map URL from the mapUrl intent extra once the
 * fragment reports its activity created. A load error reported by the fragment's web view shows a
 * dialog with a fixed message. The error code and description the dialog receives are not shown to
 * the user.
 */
package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.NetPlanDetailFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class NetPlanDetailActivity extends IxroLorActionBarActivity implements NetPlanDetailFragment.NetPlanDetailListener {
	
	public static final String PARAM_MAPURL = "mapUrl";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netplan_detail_activity);
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,
			int resultCode, Intent intent) {
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment,
			Bundle savedInstanceState) {
		// Fragments of other types are ignored; a missing mapUrl extra is passed on as null.
		if (fragment instanceof NetPlanDetailFragment) {
			NetPlanDetailFragment netPlanDetailFragment = ((NetPlanDetailFragment) fragment);
			netPlanDetailFragment.setMapUrl(getIntent().getStringExtra(PARAM_MAPURL));
		}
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
	public void onWebViewReceivedError(Fragment fragment, int errorCode,
			String desc) {
		// Every error code and description leads to the same string resource.
		String message = getString(R.string.id_3135);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}
}
