/*
 * Handles a JSONWebViewFragment that only shows the result of a request. Every lifecycle and input
 * callback does nothing. Only the two error callbacks act, and each puts a message into the
 * fragment's no-entries view.
 */
package de.ixrolor.logic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.ui.fragments.JSONWebViewFragment;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Controlling the lists that just show the result of a request
 * 
 */
public class SimpleRestHandler extends BaseFragmentHandler implements JSONWebViewFragment.JSONWebViewListener {

	/**
	 * Needed only to build the error text in onRestError.
	 */
	MainNavigationActivity activity = null;

	/*
	 * Constructor
	 */
	public SimpleRestHandler(MainNavigationActivity act) {
		this.activity = act;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment frag, Bundle savedInstanceState) {
		// does nothing
	}

	@Override
	public void onDestroyView(BaseFragment baseFrag) {
		// does nothing
	}

	@Override
	public void userInput(BaseFragment baseFrag) {
		// does nothing
	}

	@Override
	public void onResume(BaseFragment baseFrag) {
		// does nothing
	}

	/**
	 * Always returns false without looking at the request or result codes.
	 */
	@Override
	public boolean onActivityResult(Fragment frag, int requestCode, int resultCode, Intent data) {
		// does nothing
		return false;

	}

	@Override
	public void onRestError(JSONWebViewFragment fragment, final ServerRequest request) {
		// The REST helper derives the message text from the activity and the failed request.
		fragment.showNoEntries(BaseApp.getInstance().rest().getErrorMessage(activity, request));
	}

	@Override
	public void onInternalError(JSONWebViewFragment fragment) {
		// No request is available here, so a fixed unknown-error string resource is shown.
		fragment.showNoEntries(R.string.message_unknown_error);
	}

}
