/*
 * Server task that does no background work; doInBackground returns null immediately.
 */
package de.ixrolor.leipzigmobil.ui.base;

import android.app.Activity;

import server.ServerTask;

public class LMServerTask extends ServerTask {
	
	public LMServerTask(Activity activity) {
		super(activity);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

}
