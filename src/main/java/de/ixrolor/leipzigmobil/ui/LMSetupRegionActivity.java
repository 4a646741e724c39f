/*
 * Finds this app's region on the server, stores its configuration, and opens the main navigation
 * screen. On create, a first ServerTask downloads the region list and looks for the entry whose
 * short name matches LM_SHORTNAME. onGetRegionsTaskFinished then starts a second task that loads
 * that region's full configuration. onGetRegionTaskFinished stores it together with a fixed
 * sub-region. Each task fills its serverRequest and a region field in doInBackground and hands
 * both to an activity callback from onPostExecute. If no region matches, control passes to the
 * generic SetupRegionActivity; failed requests and missing data end in a dialog.
 */
package de.ixrolor.leipzigmobil.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.SetupRegionActivity;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import server.ServerTask;

public class LMSetupRegionActivity extends IxroLorActionBarActivity {

	/**
	 * Holds whichever task was started last; getRegion overwrites the list task here.
	 */
	private ServerTask mServerTask;

	/**
	 * equals is called on the constant, so a region with a null short name simply doesn't match;
	 * the comparison is case-sensitive.
	 */
	private static final Object LM_SHORTNAME = "MDV";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lm_setup_region_activity);
		this.getRegionList();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returning false keeps the options menu from being shown on this screen.
		return false;
	}

	private void getRegionList() {
		this.mServerTask = new ServerTask(this) {

			// Stays null when the request fails or no region matches; the callback tells the two
			// cases apart by the request's success flag.
			private Region regionLM = null;

			@Override
			protected Void doInBackground(final Void... params) {
				this.serverRequest = BaseApp.getInstance().rest().base().getRegions();
				if (this.serverRequest.isSuccesfullRequest()) {
					final ArrayList<Region> regionList = RegionJSONParser.getRegions(this.serverRequest
							.getResponseAsJSONArray());
					// The loop doesn't stop at the first match, so if several regions share the
					// short name the last one in the list is used.
					for (final Region region : regionList) {
						if (LM_SHORTNAME.equals(region.getShortName())) {
							this.regionLM = region;
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, which lets the callback start activities
				// and show dialogs.
				LMSetupRegionActivity.this.onGetRegionsTaskFinished(this.serverRequest, this.regionLM);
			}
		};
		this.mServerTask.execute();
	}

	protected void onGetRegionsTaskFinished(final ServerRequest request, final Region lmRegion) {
		// Checked before lmRegion, because a failed request also leaves lmRegion null and must not
		// be treated as "region not listed".
		if (!request.isSuccesfullRequest()) {
			this.onRestError(request);
		} else {
			if (lmRegion != null) {
				// region found
				this.getRegion(lmRegion);
			} else {
				// No matching region: the user picks one in the generic setup screen, and
				// finishing removes this screen from the back stack.
				final Intent intent = new Intent(this, SetupRegionActivity.class);
				this.startActivity(intent);
				this.finish();
			}
		}
	}

	private void getRegion(final Region lmRegion) {
		this.mServerTask = new ServerTask(this) {

			private Region region;

			@Override
			protected Void doInBackground(final Void... params) {
				// Loads the configuration of only the region found in the list, by its id.
				this.serverRequest = BaseApp.getInstance().rest().base()
						.getRegionConfig(lmRegion.getId(), null, null);
				if (this.serverRequest.isSuccesfullRequest()) {
					try {
						// A parse failure is logged and leaves region null, so the callback
						// reports an internal error even though the request succeeded.
						this.region = RegionJSONParser.getRegion(new JSONObject(this.serverRequest.getResponse()));
					} catch (final JSONException e) {
						Log.e("ServerTask", "Failed to parse the server response", e);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				super.onPostExecute(result);
				LMSetupRegionActivity.this.onGetRegionTaskFinished(this.serverRequest, this.region);
			}
		};
		this.mServerTask.execute();
	}

	protected void onGetRegionTaskFinished(final ServerRequest request, final Region region) {
		if (!request.isSuccesfullRequest()) {
			this.onRestError(request);
		} else {
			if (region == null) {
				this.onInternalError();
			} else {
				// setRegion reports failure by returning false, which is shown as an internal
				// error like a missing region.
				if (this.getApp().setRegion(region)) {
					// The sub-region is not chosen by the user; it is always set to name
					// "Leipzig", short name "L" and id 1.
					final SubRegion subRegion = new SubRegion();
					subRegion.setName("Leipzig");
					subRegion.setShortName("L");
					subRegion.setId(1);
					BaseApp.getInstance().setSubRegion(subRegion);

					final Intent intent = new Intent(this, this.getClassFor(MainNavigationActivity.class));
					// The flag marks this launch of the main screen as the first start, and
					// finish() keeps setup out of the back stack.
					intent.putExtra("firstStart", true);
					this.startActivity(intent);
					this.finish();
				} else {
					this.onInternalError();
				}

			}
		}
	}

	protected void onRestError(final ServerRequest request) {
		// The dialog text comes from the REST layer's message for this request.
		final String message = this.rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}

	protected void onInternalError() {
		final String message = this.getString(R.string.message_unknown_error);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}
}
