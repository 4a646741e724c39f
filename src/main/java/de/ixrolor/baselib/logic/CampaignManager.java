/*
 * Fetches campaigns from the server in the background and shows each one as a system notification,
 * remembering every shown notification id in preferences so a later refresh can cancel them.
 * refreshNotifications is the entry point: it first calls removeNotifications, which cancels any
 * running fetch and every stored id, and then starts a GetCampaignsTask. That task parses the
 * response in onPostExecute, and the override in refreshNotifications hands the array to
 * showNotifications. Each campaign then becomes one notification whose tap opens the campaign
 * screen and whose dismissal starts RemoveNotificationService with the id.
 */
package de.ixrolor.baselib.logic;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.util.BasePrefKeys;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class CampaignManager {

    public static final String KEY_NOTIFICATION_ID = "notificationId";
    private static final String LOG_TAG = CampaignManager.class.getName();

    private static final String NOTIFICATIONS_PREF_NAME = "notifications";
    private static final String NOTIFICATIONS_KEY_LIST = "listOfIds";

    /**
     * Drawable resource used as the small icon of every campaign notification; it must be set
     * through setNotificationIcon before notifications are built.
     */
    private int notificationIcon;

    /**
     * The fetch currently in flight, kept so removeNotifications can cancel it; null when none is
     * running.
     */
    private GetCampaignsTask getCampaignsTask = null;

    private final BaseApp app;

    CampaignManager(BaseApp app) {
        this.app = app;
    }

    /**
     * Appends without checking for duplicates, so showing the same element id twice stores it
     * twice.
     */
    private static void addIdToPreferences(String notificationId) {
        ArrayList<String> listOfIds = getIdListFromPreferences();
        listOfIds.add(notificationId);
        BaseApp.getInstance().getPrefUtility().writeStringArrayToPreferences(NOTIFICATIONS_PREF_NAME, NOTIFICATIONS_KEY_LIST, listOfIds);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry, so one call undoes one
     * addIdToPreferences. The list is written back even when nothing was removed.
     */
    public static void removeIdFromPreferences(String notificationId) {
        ArrayList<String> listOfIds = BaseApp.getInstance().getPrefUtility().getStringArrayFromPreferences(NOTIFICATIONS_PREF_NAME,
                NOTIFICATIONS_KEY_LIST);
        if (listOfIds.contains(notificationId)) {
            listOfIds.remove(notificationId);
            Log.i(LOG_TAG, notificationId + " removed.");
        }
        BaseApp.getInstance().getPrefUtility().writeStringArrayToPreferences(NOTIFICATIONS_PREF_NAME, NOTIFICATIONS_KEY_LIST, listOfIds);
    }

    private static ArrayList<String> getIdListFromPreferences() {
        return BaseApp.getInstance().getPrefUtility().getStringArrayFromPreferences(NOTIFICATIONS_PREF_NAME, NOTIFICATIONS_KEY_LIST);
    }

    public void setNotificationIcon(int notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    /**
     * Cancelling with AsyncTask.cancel keeps onPostExecute from running, so an older fetch cannot
     * post notifications after this reset. The stored id list itself is left in preferences.
     */
    public void removeNotifications() {
        if (getCampaignsTask != null) {
            getCampaignsTask.cancel(true);
            getCampaignsTask = null;
        }
        ArrayList<String> listOfIds = getIdListFromPreferences();
        for (String tmpId : listOfIds) {
            try {
                // Ids are stored as strings, so an entry that does not parse is logged and skipped
                // while the loop goes on to the rest.
                int id = Integer.parseInt(tmpId);
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    public void refreshNotifications() {
        Log.v(LOG_TAG, "refreshNotifications for " + app.getRegion().getName());
        try {
            removeNotifications();
            Region region = app.getRegion();
            // A region without modules or without the campaign module gets no fetch, but its old
            // notifications have already been cleared above.
            if ((region.getModules() == null) || (region.getModules().getModule(ServerModules.ModuleType.CAMPAIGN) == null)) {
                Log.v("ixroLor", "Campaign module is not available");
                return;
            }
            // May be null when no sub-region was ever saved; it is passed as the second task
            // parameter.
            String subRegion = app.getPrefUtility().getStringFromPreferences(BasePrefKeys.subRegion, null);
            if (!TextUtils.isEmpty(region.getShortName())) {
                // The override runs on the main thread after the base onPostExecute has filled
                // campaigns, which stays null when the request failed or returned nothing.
                getCampaignsTask = new GetCampaignsTask(app.getInstallDate()) {
                    @Override
                    protected void onPostExecute(ServerRequest result) {
                        super.onPostExecute(result);
                        if (campaigns != null) {
                            showNotifications(campaigns);
                        }
                    }
                };
                // Parameter order matters: index 0 is the region short name and index 1 the
                // sub-region, which doInBackground reads.
                getCampaignsTask.execute(region.getShortName(), subRegion);
            }
        } catch (Exception e) {
            Log.e("ixroLor", "Failed to refresh Notifications", e);
        }
    }

    private void showNotifications(JSONArray campaigns) {
        if (campaigns != null) {
            for (int i = 0; i < campaigns.length(); i++) {
                try {
                    // A campaign whose JSON lacks elementID, title or notificationText throws
                    // here, and only that one campaign is skipped.
                    CampaignObject campaign = new CampaignObject(campaigns.getJSONObject(i), null);
                    showCampaignNotification(campaign);
                } catch (JSONException e) {
                    Log.e("ixroLor", "Failed to show campaign notification", e);
                }
            }
        }
    }

    /**
     * The element id is both the notification id and the delete intent's request code, so a
     * campaign with the same id replaces its earlier notification.
     */
    private void showCampaignNotification(CampaignObject campaign) throws JSONException {

        int icon = notificationIcon;
        int notificationId = campaign.getElementId();
        String tickerText = campaign.getTitle();
        long when = System.currentTimeMillis();
        String contentTitle = campaign.getTitle();
        String contentText = campaign.getNotificationText();

        Context context = app.getApplicationContext();
        Intent intent = new Intent(context, app.getClassFor(CampaignBaseActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String jsonString = campaign.getJsonString();
        // The action combines the campaign JSON with the current time. This makes the intent
        // differ from earlier ones under the platform's intent matching, so the shared request
        // code 0 does not reuse an older pending intent and its CAMPAIGN extra.
        intent.setAction(jsonString + System.currentTimeMillis());

        intent.putExtra("CAMPAIGN", jsonString);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Intent onDismiss = new Intent(context, RemoveNotificationService.class);
        Bundle notificationID = new Bundle();
        notificationID.putString(KEY_NOTIFICATION_ID, String.valueOf(notificationId));
        onDismiss.putExtras(notificationID);
        // one pending intent per notification so each keeps its own id extra
        PendingIntent deleteIntent = PendingIntent.getService(context, notificationId, onDismiss, 0);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From Android O a channel is required; each campaign gets its own, for example id 42
            // gives "my_channel_42", named after the campaign title.
            String channelId = "my_channel_" + notificationId;

            NotificationChannel channel = new NotificationChannel(channelId, tickerText, NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
            }

            mBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        mBuilder.setSmallIcon(icon);
        mBuilder.setTicker(tickerText);
        mBuilder.setContentTitle(contentTitle);
        mBuilder.setContentText(contentText);
        mBuilder.setWhen(when);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDeleteIntent(deleteIntent);

        // The id is recorded only after notify, so removeNotifications and removeIdFromPreferences
        // see just the notifications that were actually posted.
        mNotificationManager.notify(notificationId, mBuilder.build());
        addIdToPreferences(String.valueOf(notificationId));
    }

    /**
     * Downloads the campaign pages for a sub-region since the install date. The result is read
     * through the package-visible campaigns field after onPostExecute.
     */
    static class GetCampaignsTask extends AsyncTask<String, Void, ServerRequest> {
        JSONArray campaigns = null;
        private long installDate;
        private static SimpleDateFormat INSTALL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        static {
            INSTALL_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        }

        GetCampaignsTask(long installDate) {
            this.installDate = installDate;
        }

        @Override
        protected ServerRequest doInBackground(String... params) {
            //regionShortname params[0] not needed here
            ServerRequest result = null;
            // Only the sub-region is used; any exception from the request is logged and yields a
            // null result.
            String subRegion = params[1];
            try {
                result = BaseApp.getInstance().rest().campaign().getPages(subRegion, installDate);
            } catch (Exception e) {
                Log.e("ixroLor", "failed to get campaigns", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ServerRequest result) {
            super.onPostExecute(result);
            // campaigns is set only for a non-null, successful request; otherwise it remains null.
            if (result != null && result.isSuccesfullRequest()) {
                campaigns = result.getResponseAsJSONArray();
            }
        }
    }
}
