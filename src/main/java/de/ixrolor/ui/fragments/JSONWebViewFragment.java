package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import server.ServerTask;

/**
 * Fragment class to show the contents of a JSON-formatted url. The contents is
 * supposed to be an Object containing a single parameter with the key "text".
 * This text is displayed inside a WebView on this Fragment. If the WebView is
 * anchored by URIs with mailto:, tel:, http: or https:, this is handled by a
 * click on this URI.
 * 
 * The internet URL is set via
 * {@link JSONWebViewFragment#setUrl(String)} method.
 * 
 *
 */
public class JSONWebViewFragment extends IxroLorBaseFragment {

	/** The listener which is used to pass the events to the activity */
	protected JSONWebViewListener mListener;

	private WebView webView;

	/** The ServerTask responsible for sending the REST request */
	private ServerTask mServerTask = null;

	private String piwikTyp;

	/** The internet address to be shown */
	private String requestUrl;

	/**
	 * A flag indicating, whether the refresh button should be shown. Only true,
	 * if an error occurred while sending the REST request
	 */
	private boolean mShowRefresh = false;

	/**
	 * {@inheritDoc}
	 * 
	 * @see Fragment#onAttach(Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// super.onAttach sets super.mListener from the activity. The cast fails if that
			// listener does not implement JSONWebViewListener, and it is rethrown with a readable
			// message.
			mListener = (JSONWebViewListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener
					+ " must implement JSONWebViewListener");
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.webview_fragment, container, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before super.onActivityCreated. It needs only getView(), which is already set once
		// onCreateView has returned the inflated layout.
		webView = (WebView) getView().findViewById(R.id.webview_contents);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// If the link is a mail, phone or web link
				if (url.startsWith("mailto:") || url.startsWith("tel:")
						|| url.startsWith("http:") || url.startsWith("https:")) {
					// Let the main application handle this link
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
				}
				// Returns true for every URL, so the WebView never navigates by itself. Links with
				// other schemes do nothing on click.
				return true;
			}

		});

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancel the ServerTask, if necessary
		if (mServerTask != null) {
			// Stops a pending request from delivering its result to a view that no longer exists.
			mServerTask.cancel(true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem refresh = menu.findItem(R.id.menu_refresh);
		if (refresh != null) {
			// The refresh item is shown only after a failed request or empty contents.
			refresh.setVisible(mShowRefresh);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.menu_refresh) {
			// Actually this MenuItem should not be visible. Anyway hide it
			item.setVisible(false);

			// Send the REST request once again
			getDataFromServer(requestUrl);

			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * A value starting with "http" is fetched from the server. Anything else is shown directly as
	 * HTML without a request. The value must not be null. Because both paths touch webView and the
	 * action bar, call this only after onActivityCreated.
	 */
	public void setUrl(String url) {
		this.requestUrl = url;

		if (requestUrl.startsWith("http")) {
			// Send the REST request
			getDataFromServer(requestUrl);
		} else {
			// Use the given string itself as contents
			onGetDataFromServerFinished(null, requestUrl);
		}
	}

	public void setPiwikTyp(String piwikTyp) {
		this.piwikTyp = piwikTyp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPiwikTyp() {
		return piwikTyp;
	}

	/**
	 * Performs a REST request to get the contents of the WebView from the
	 * server
	 * 
	 * @param url
	 *            the URL to get data from
	 */
	protected void getDataFromServer(final String url) {
		// Cancel a running ServerTask, just in case
		if (mServerTask != null) {
			// Only one request is kept in flight, so an older response cannot overwrite a newer
			// one.
			mServerTask.cancel(true);
		}

		// Hide the refresh button
		mShowRefresh = false;

		// Initialize the server task, which performs the REST request to get
		// all data for this view
		mServerTask = new ServerTask(getActivity()) {

			private static final String JSON_TEXT = "text";

			// Stays null if the request failed, the JSON could not be parsed or it has no "text"
			// key. onGetDataFromServerFinished then reports an internal error.
			private String text = null;

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected Void doInBackground(Void... params) {
				// Get data from server
				serverRequest = BaseApp.getInstance().rest().base().sendRequest(url);

				// Runs off the main thread, so it only fills fields. Views are touched in
				// onPostExecute.
				if (serverRequest.isSuccesfullRequest()) {
					try {
						// Parse JSON from server
						JSONObject data = new JSONObject(serverRequest
								.getResponse());

						// Get the text
						text = data.getString(JSON_TEXT);

					} catch (JSONException e) {

					}
				}

				return null;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);

				onGetDataFromServerFinished(serverRequest, text);

			}
		};

		// Execute the ServerTask
		mServerTask.execute();
	}

	/**
	 * Method stub that is called when the server request has finished
	 * 
	 * @param request
	 *            the server request
	 * @param text
	 *            the text (may be <code>null</code>)
	 */
	protected void onGetDataFromServerFinished(ServerRequest request, String text) {

		// A null request means the text came straight from setUrl, so only the text check applies.
		if (request != null && !request.isSuccesfullRequest()) {
			mListener.onRestError(this, request);
			mShowRefresh = true;

		} else {
			// The request was fine, so check the contents of the text
			if (TextUtils.isEmpty(text)) {
				mListener.onInternalError(this);
				mShowRefresh = true;

			} else {
				hideNoEntries();
				// With a null base URL the text is rendered as HTML with no page origin.
				webView.loadDataWithBaseURL(null, text, "text/html", "utf-8",
						null);
			}
		}

		// Rebuilds the menu so onPrepareOptionsMenu applies the new mShowRefresh value.
		getActionBarActivity().supportInvalidateOptionsMenu();

	}

	/**
	 * The listener interface for receiving JSONWebViewFragment events. The
	 * activity the fragment is attached to implements this interface.
	 */
	public interface JSONWebViewListener extends IxroLorBaseListener {

		/**
		 * Called if an internal error is caught
		 * 
		 * @param fragment
		 *            the JSONWebViewFragment this event source is occurred in
		 */
		public void onInternalError(JSONWebViewFragment fragment);

		/**
		 * Called if an error occurred while sending a REST request
		 * 
		 * @param fragment
		 *            the JSONWebViewFragment this event source is occurred in
		 * @param request
		 *            the ServerRequest
		 */
		public void onRestError(JSONWebViewFragment fragment, ServerRequest request);
	}
}
