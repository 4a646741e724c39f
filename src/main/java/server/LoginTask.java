/*
 * Fetches the user profile for the given login name and password on a background thread, leaving
 * the request in serverRequest for ServerTask's completion handling.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;

/**
 * Login.
 * 
 */
public class LoginTask extends ServerTask {

	protected String login;
	protected String password;
	
	public LoginTask(Activity activity, String userName, String password) {
		super(activity);
		this.login = userName;
		this.password = password;
	}

	@Override
	protected Void doInBackground(Void... params) {
		serverRequest = BaseApp.getInstance().rest().base().getUserProfile(login, password);
		return null;
	}
}
