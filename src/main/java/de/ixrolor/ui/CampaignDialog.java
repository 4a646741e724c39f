/*
 * Builds a non-cancelable dialog from a CampaignObject: a title, an HTML body in a WebView, and
 * one full-width button per answer. A button of type YES, OK, NO or LATER posts to the answer's
 * response URL on a background AsyncTask and then dismisses the dialog. YES and OK also open the
 * campaign URL in a browser before dismissing. The campaign's element id is removed from
 * CampaignManager's preferences while the dialog is constructed, before the user answers. A failed
 * post is only logged.
 */
package de.ixrolor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.CampaignManager;
import de.ixrolor.baselib.logic.CampaignObject;
import de.ixrolor.baselib.server.IRestBase;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONException;

class CampaignDialog extends Dialog {

    private static final String LOG_TAG = "CampaignDialog";

    /**
     * 25,000 ms, passed as the last argument to sendRequest in postUrl.
     */
    private static final int SOCKET_TIMEOUT = 1000 * 25;

    /**
     * 60,000 ms, passed just before SOCKET_TIMEOUT to sendRequest.
     */
    private static final int CONNECTION_TIMEOUT = 1000 * 60;

    /**
     * Read once in the constructor; if it is null or empty, YES and OK buttons skip the browser
     * step.
     */
    private String campaignUrl;

    /**
     * Container that the answer buttons are appended to, in the order of the answers list.
     */
    private LinearLayout buttonView;

    CampaignDialog(Context context, CampaignObject campaign) {
        super(context, R.style.campaignDialogStyle);
        setContentView(R.layout.campaign_dialog);
        buttonView = (LinearLayout) findViewById(R.id.campaign_dialog_buttons);
        // Back does not close the dialog, and neither does a touch outside it; the answer buttons'
        // listeners call dismiss().
        setCancelable(false);
        try {
            // set the appropriate text labels in the dialog
            setTitle(campaign.getTitle());
            setBody(campaign.getBody());
            // create and add the appropriate buttons.
            setButtons(campaign.getAnswers());

            this.campaignUrl = campaign.getUrl();

            // Reached only after the title, body, buttons and URL were read without a
            // JSONException, so a campaign whose data fails to parse keeps its id in the
            // preferences.
            CampaignManager.removeIdFromPreferences(String.valueOf(campaign.getElementId()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Failed to show campaign info", e);
            dismiss();
        }
    }

    private void setBody(String body) {
        // The body is wrapped as-is in a white font tag, so any HTML it contains is rendered by
        // the WebView, on the black background set below.
        String data = "<font color='white'>" + body + "</font>";
        WebView webView = (WebView) findViewById(R.id.campaign_body);
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        webView.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
    }

    /**
     * Creates a button for each of the given answers.
     * 
     * @param answers
     *            Possible answers of the campaign
     */
    private void setButtons(ArrayList<CampaignObject.CampaignAnswer> answers) {
        for (CampaignObject.CampaignAnswer answer : answers) {
            createButton(answer);
        }
    }

    private void createButton(CampaignObject.CampaignAnswer answer) {
        Button button = new Button(getContext());
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setText(answer.getLabel());
        // An answer of any other type still gets a labelled button, but it has no click listener
        // and does nothing when tapped.
        switch (answer.getType()) {
        case YES:
            button.setOnClickListener(createClickListenerYes(answer));
            break;
        case OK:
            // OK shares the YES listener, so it also opens the campaign URL.
            button.setOnClickListener(createClickListenerYes(answer));
            break;
        case NO:
            button.setOnClickListener(createClickListenerNo(answer));
            break;
        case LATER:
            // LATER behaves like NO: post the response, then dismiss.
            button.setOnClickListener(createClickListenerLater(answer));
            break;
        default:
            break;
        }
        buttonView.addView(button);
    }

    private View.OnClickListener createClickListenerYes(final CampaignObject.CampaignAnswer answer) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The post runs asynchronously, so the browser opens and the dialog closes without
                // waiting for the server.
                sendAnswerResponse(answer);
                openUrlInBrowser();
                dismiss();
            }
        };
    }

    private View.OnClickListener createClickListenerNo(final CampaignObject.CampaignAnswer answer) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendAnswerResponse(answer);
                dismiss();
            }
        };
    }

    private View.OnClickListener createClickListenerLater(final CampaignObject.CampaignAnswer answer) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendAnswerResponse(answer);
                dismiss();
            }
        };
    }

    private void sendAnswerResponse(CampaignObject.CampaignAnswer answer) {
        String url = answer.getResponseUrl();
        // An empty response URL means no request is sent; the button still dismisses the dialog.
        if (url.length() > 0) {
            CampaignDialog.postUrl(url);
        } else {
            Log.i(LOG_TAG, "No response URL for button " + answer.getLabel());
        }
    }

    private static void postUrl(String url) {

        // The anonymous task is created in a static method and holds no reference to the dialog,
        // so the post goes on after dismissal.
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {

                BaseApp app = BaseApp.getInstance();
                IRestBase serverInterface = app.rest().base();
                ServerRequest serverRequest = serverInterface.createRequest();
                serverRequest.sendRequest(params[0], "post", CampaignDialog.CONNECTION_TIMEOUT, CampaignDialog.SOCKET_TIMEOUT);
                // A status other than REQUEST_OK is only logged: there is no retry, and the user
                // is not told.
                if (serverRequest.getRequestStatus() != ServerRequest.REQUEST_OK) {
                    Log.e(LOG_TAG, "postUrl failed with " + serverRequest.getRequestStatus());
                }
                return null;
            }
        }.execute(url);
    }

    private void openUrlInBrowser() {
        if (campaignUrl == null || campaignUrl.length() <= 0) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaignUrl));
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to show URL (" + campaignUrl + ") in browser", e);
        }
    }
}
