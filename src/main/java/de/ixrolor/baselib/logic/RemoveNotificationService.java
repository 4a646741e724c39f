package de.ixrolor.baselib.logic;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import de.tormetra.tafdroid.Log;

/**
 * Started by the delete intent of a campaign notification (see CampaignManager) when the user
 * dismisses it. It drops the notification's id from the stored list, so that the next
 * CampaignManager.removeNotifications does not try to cancel it again.
 */
public class RemoveNotificationService extends IntentService {

	private static final String LOG_TAG = "RemoveNotificationService";

	public RemoveNotificationService() {
		super(LOG_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String notificationId = intent.getStringExtra(CampaignManager.KEY_NOTIFICATION_ID);
		if (TextUtils.isEmpty(notificationId)) {
			Log.w(LOG_TAG, "no notification id given");
			return;
		}
		CampaignManager.removeIdFromPreferences(notificationId);
	}
}
