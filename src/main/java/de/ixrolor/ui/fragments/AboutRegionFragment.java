/*
 * Shows a text and a logo about the currently selected region, fetched by a GetRegionPageTask that
 * starts in onStart and is cancelled in onStop. When the task finishes,
 * onGetRegionPageTaskFinished stores either the page text and logo or an error message in two
 * fields. showRegionPage then copies those fields into the view and refreshes the options menu.
 * The menu's refresh item appears only after a failed request and restarts the load. A button
 * opens the region picker, and if it returns a different region the fields are reset, the title is
 * updated and the hosting navigation activity is rebuilt.
 */
package de.ixrolor.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.ui.JSONWebViewActivity;
import de.ixrolor.ui.SetRegionActivity;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

import server.GetRegionPageTask;
import server.ServerTask;

/**
 * The {@link AboutRegionFragment} shows information
 * about the region the app covers.
 *
 */
public class AboutRegionFragment extends IxroLorBaseFragment {
	/**
	 * Request code sent with the region picker intent and matched again in
	 * onActivityResultNotHandledByListener.
	 */
	protected static final int REQUEST_CHANGE_REGION = 1;
	/**
	 * The newest region page task, or null after onStop; onPrepareOptionsMenu reads its request to
	 * decide whether refresh is offered.
	 */
	private ServerTask mServerTask = null;
	/**
	 * Text and logo last shown, kept in fields so showRegionPage can redraw them after a result or
	 * after a region-change reset.
	 */
	private String regionInfoText;
	private Bitmap regionLogo;

	public AboutRegionFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.about_region_fragment, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getView().findViewById(R.id.about_region_change).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(),
					BaseApp.getInstance().getClassFor(SetRegionActivity.class)),
					REQUEST_CHANGE_REGION);

			}
		});
	}

	@Override
	public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
		// Regions are compared by short name, so picking the same region again changes nothing;
		// only a different short name leads to the reset below.
		if (requestCode == REQUEST_CHANGE_REGION) {
			Region lastRegion = getApp().getRegion();
			if (!region.getShortName().equals(lastRegion.getShortName())) {
				// Region changed => refresh
				region = lastRegion;

				//Pickup new region short name
				getActionBar().setTitle(getTitle());

				//reset state
				regionInfoText = " ";
				regionLogo = null;
				// The single space counts as non-empty for TextUtils.isEmpty, so showRegionPage
				// shows a blank text rather than the unknown-error message until new data arrives.
				showRegionPage();

				// On API 11 and above the navigation activity is recreated, while older versions
				// get regionChanged instead; any other host activity is left as it is.
				if (getActionBarActivity() instanceof MainNavigationActivity) {
					MainNavigationActivity act = (MainNavigationActivity) getActionBarActivity();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						act.recreate();
					} else {
						((MainNavigationActivity) getActionBarActivity()).regionChanged();
					}
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		loadRegionData();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling and clearing the task also hides the refresh item, because
		// onPrepareOptionsMenu needs a non-null task to show it.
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

		MenuItem refresh = menu.findItem(R.id.menu_refresh);
		if (refresh != null) {
			// Refresh is visible only when a request exists and was not successful, for example
			// after a network error; a null task or a null request keeps it hidden.
			refresh.setVisible(mServerTask != null
				&& mServerTask.getServerRequest() != null
				&& !mServerTask.getServerRequest().isSuccesfullRequest());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// The item is hidden at once; showRegionPage invalidates the menu when the new task
			// finishes, which decides its visibility again.
			item.setVisible(false);
			loadRegionData();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getTitle() {
		String region = getApp().getRegion().getDisplayShortName();
		return region;
	}

	@Override
	public String getPiwikTyp() {
		return "App";
	}

	/**
	 * This Method starts the JSONWebViewActivity to show the given URL
	 *
	 * @param resId title resource
	 * @param urlToShow URL to show
	 */
	protected void startWebViewActivity(int resId, String urlToShow) {

		// The new activity receives the extras "title", "url" and "piwikTyp", and its class is
		// looked up through getClassFor.
		Intent intent = new Intent(getActivity(), getApp().getClassFor(JSONWebViewActivity.class));
		intent.putExtra("title", getString(resId));
		intent.putExtra("url", urlToShow);
		intent.putExtra("piwikTyp", "App");
		startActivity(intent);
	}

	private void loadRegionData() {
		// The older task is asked to stop before the field is replaced, so the field only refers
		// to the newest task.
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		mServerTask = new GetRegionPageTask(getActivity(), region.getShortName()) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Passes the finished task back to the fragment, which stores its result in the
				// shared fields.
				onGetRegionPageTaskFinished(this);
			}
		};
		mServerTask.execute();

	}

	protected void onGetRegionPageTaskFinished(GetRegionPageTask task) {
		ServerRequest request = task.getServerRequest();
		// A null request takes the same path as a successful one, and the task's text is used.
		if (request == null || request.isSuccesfullRequest()) {
			regionInfoText = task.getText();
			if (!TextUtils.isEmpty(regionInfoText)) {
				// Html.fromHtml(...).toString() strips the markup and keeps plain text, so
				// "<b>Info</b>" becomes "Info"; an empty server text becomes the unknown-error
				// message.
				regionInfoText = Html.fromHtml(regionInfoText).toString();
			} else {
				regionInfoText = getString(R.string.message_unknown_error);
			}
			regionLogo = task.getLogo();
		} else {
			// On failure only the text is replaced, and regionLogo keeps whatever it held before.
			regionInfoText = rest().getErrorMessage(getActivity(), request);
		}
		showRegionPage();
	}

	private void showRegionPage() {
		TextView regionInfoView = (TextView) getView().findViewById(R.id.about_region_info);
		// Empty text falls back to the unknown-error string.
		if (TextUtils.isEmpty(regionInfoText)) {
			regionInfoView.setText(R.string.message_unknown_error);
			// TODO: add "try again" button
		} else {
			regionInfoView.setText(regionInfoText);
		}
		if (regionLogo != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), regionLogo);
			regionInfoView.setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable, null, null);
		} else {
			// Without a logo the top drawable is cleared, so no logo from an earlier state stays
			// on screen.
			regionInfoView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// Invalidating the menu makes onPrepareOptionsMenu check the refresh item again against
		// the task's current request.
		getActionBarActivity().supportInvalidateOptionsMenu();
	}
}
