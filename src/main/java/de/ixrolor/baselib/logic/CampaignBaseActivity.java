package de.ixrolor.baselib.logic;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screen a campaign notification opens. CampaignManager asks the app for the class
 * mapped to this one (BaseApp.getClassFor), so an app must map it to its campaign screen, which
 * reads the campaign from the "CAMPAIGN" extra (JSON of a CampaignObject).
 * <p>
 * Tapping a notification cancels it without firing its delete intent, so this base removes the
 * campaign's id from the list of posted notifications here.
 */
public abstract class CampaignBaseActivity extends Activity {

	public static final String PARAM_CAMPAIGN = "CAMPAIGN";

	private static final String LOG_TAG = "CampaignBaseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on the first creation; a recreated screen has already been handled.
		if (savedInstanceState == null) {
			removeNotificationId();
		}
	}

	private void removeNotificationId() {
		String json = getIntent() != null ? getIntent().getStringExtra(PARAM_CAMPAIGN) : null;
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			// CampaignManager uses the campaign's element id as notification id.
			int notificationId = new CampaignObject(new JSONObject(json), null).getElementId();
			CampaignManager.removeIdFromPreferences(String.valueOf(notificationId));
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Failed to read the campaign id", e);
		}
	}
}
