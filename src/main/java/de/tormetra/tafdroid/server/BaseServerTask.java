package de.tormetra.tafdroid.server;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Base Task which could be cancelled.
 * 
 */
public abstract class BaseServerTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Null after detachTaskActivity, so callers must check getActivity() for null before using it.
	 */
	protected Activity activity = null;
	/** server request */
	protected ServerRequest serverRequest;

	/** application context */
	protected final Context appContext;

	/**
	 * Create the task and attach it to the given activity.
	 * 
	 * @param activity
	 */
	public BaseServerTask(Activity activity) {
		// The application context is taken once here so it stays usable after the activity is
		// detached. The activity must not be null at construction.
		this.appContext = activity.getApplicationContext();
		attachTaskAcitivity(activity);
	}

	/**
	 * get the activity
	 * 
	 * @return activity to which the task has been attached
	 */
	public Activity getActivity() {
		return this.activity;

	}

	/**
	 * detach Activity from task
	 */
	public void detachTaskActivity() {
		this.activity = null;
	}

	/**
	 * Attach an activity to the TAF Task
	 * 
	 * @param activity
	 */
	public void attachTaskAcitivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * get the server request
	 * 
	 * @return the server request (may be null)
	 */
	public ServerRequest getServerRequest() {
		return this.serverRequest;
	}
}
