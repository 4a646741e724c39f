/*
 * Broadcast receiver whose onReceive returns without acting on the delivered intent.
 */
package de.ixrolor.payment.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
