/*
 * Shows a campaign, received as a JSON string in the CAMPAIGN intent extra, inside a
 * CampaignDialog. The activity finishes as soon as the dialog is dismissed, so it lives only as
 * long as the dialog. Client statistics from the app are passed into the CampaignObject together
 * with the parsed JSON. If the JSON cannot be parsed, the error is logged and the activity
 * finishes without showing anything.
 */
package de.ixrolor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.ixrolor.baselib.logic.CampaignBaseActivity;
import de.ixrolor.baselib.logic.CampaignObject;
import de.ixrolor.logic.IxroLorBaseApp;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignActivity extends CampaignBaseActivity {

    private static final String LOG_TAG = "IxroLor Campaign";

    CampaignObject campaign = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IxroLorBaseApp app = (IxroLorBaseApp) getApplication();
        String json = null;
        String clientStats = app.getClientStatistics().getClientStats(this);
        json = getIntent().getStringExtra("CAMPAIGN");
        Log.v(LOG_TAG, "json = " + json);
        try {
            this.campaign = new CampaignObject(new JSONObject(json), clientStats);
            Dialog dialog = new CampaignDialog(this, campaign);
            // The dialog is built non-cancelable, so after a successful parse the activity
            // finishes when a button listener in the dialog calls dismiss().
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            dialog.show();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Failed to retrieve campaign from the intent", e);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IxroLorBaseApp app = (IxroLorBaseApp) getApplication();
        app.activityWentOnResume(this, false, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
