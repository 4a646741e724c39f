package de.tormetra.tafdroid;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks so that they run side by side. AsyncTask.execute() runs all tasks of the app
 * one after another on a single thread, so a slow server request would hold back every other
 * task; here each task goes to the thread pool executor instead.
 */
public final class AsyncUtil {

	private AsyncUtil() {
	}

	/**
	 * Runs the task on AsyncTask.THREAD_POOL_EXECUTOR with the given parameters. Like
	 * AsyncTask.execute, this must be called on the main thread, and a task can be run only once.
	 *
	 * @param task   the task to start
	 * @param params the parameters handed to doInBackground
	 * @return the task itself
	 */
	@SafeVarargs
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
			AsyncTask<Params, Progress, Result> task, Params... params) {
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
