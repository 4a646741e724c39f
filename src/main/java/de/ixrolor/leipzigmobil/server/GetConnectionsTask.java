/*
 * Runs a connection search in the background. It records a start tracking event, sends the
 * prepared request body through the app's REST connection module, records a stop event and logs
 * the request URL. On success it parses the JSON array response into newConnectionList. The
 * constructor stores the body and the transfer object used for tracking, and the result stays in
 * the protected field for later steps to read.
 */
package de.ixrolor.leipzigmobil.server;

import android.app.Activity;

import com.evlalio.util.Log;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.transfer.modules.connection.LMConnectionJSONParser;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.ConnectionTransfer;
import de.quavotor.android.lm.piwik.TrackerInstance;

import java.util.ArrayList;

import server.ServerTask;

public class GetConnectionsTask extends ServerTask {

    /**
     * liste der connection objekte
     */
    protected ArrayList<ConnectionObject> newConnectionList = null;

    /**
     * cid
     */
    protected String lastCId;


    /**
     * request body
     */
    private String requestBody;

    private ConnectionTransfer connectionTransfer;


    public GetConnectionsTask(Activity activity, String requestBody, ConnectionTransfer connectionTransfer) {
        super(activity);
        this.connectionTransfer = connectionTransfer;
        this.requestBody = requestBody;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Both tracking events carry the same transfer object and bracket the blocking server
        // call.
        TrackerInstance.getInstance().track(activity.getString(R.string.start_task_cs_search), "Conection", "startTask", connectionTransfer);
        //connect to server
        serverRequest = BaseApp.getInstance().rest().connection().getConnections(requestBody);
        TrackerInstance.getInstance().track(activity.getString(R.string.stop_task_cs_search), "Conection", "stopTask", connectionTransfer);
        Log.d(getClass().getName(), "Url" + serverRequest.getUrl());
        // When the request fails, newConnectionList keeps its initial null, so readers must check
        // for null.
        if (serverRequest.isSuccesfullRequest()) {
            newConnectionList = LMConnectionJSONParser.getConnections(serverRequest.getResponseAsJSONArray());
        }
        return null;
    }

}
