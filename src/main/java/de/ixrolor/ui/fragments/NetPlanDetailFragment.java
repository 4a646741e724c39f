package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;

/**
 * The Class NetPlanDetailFragment.
 */
public class NetPlanDetailFragment extends IxroLorBaseFragment {
	/** The url of the map */
	private String mapUrl = null;

	/** The listener which is used to pass the events to the activity */
	protected NetPlanDetailListener mListener;

	/**
	 * The listener interface for receiving netPlanDetails events. The activity
	 * the fragment is attached to implements this interface.
	 */
	public interface NetPlanDetailListener extends IxroLorBaseListener {
		/**
		 * On web view recieved error.
		 *
		 * @param fragment
		 *            the fragment
		 * @param errorCode
		 *            the error code
		 * @param description
		 *            the description
		 */
		void onWebViewReceivedError(final Fragment fragment, final int errorCode, final String description);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Fragment#onAttach(Activity)
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (NetPlanDetailListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener
					+ " must implement NetPlanDetailListener");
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
		return inflater
				.inflate(R.layout.netplan_detail_fragment, container, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Delete the web view databases
		Context context = getApp().getApplicationContext();
		// Runs on every creation, before onStart loads the page.
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}

	/**
	 * Gets the web view.
	 *
	 * @return the web view
	 */
	protected WebView getWebView() {
		return (WebView) getView().findViewById(R.id.webview);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Set the url to the web view
		WebView view = (WebView) getView().findViewById(R.id.webview);
		view.getSettings().setBuiltInZoomControls(true);
		// Wide viewport support is set only on API level 14 and higher.
		if (Build.VERSION.SDK_INT >= 14) {
			view.getSettings().setUseWideViewPort(true);
		}

		if (mapUrl != null) {
			// setMapUrl must be called before onStart. "/html" is appended, so a mapUrl of
			// ".../plan" loads ".../plan/html".
			view.loadUrl(mapUrl + "/html");
			view.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(final WebView webView,
						final int errorCode, final String description,
						final String failingUrl) {
					// Errors can arrive after the fragment is detached. In that case neither the
					// view nor the listener is touched.
					if (!isAdded())
						return;
					webView.setVisibility(View.GONE);
					mListener.onWebViewReceivedError(
							NetPlanDetailFragment.this, errorCode, description);
				}
			});
		} else {
			showNoEntries(R.string.id_3204);
		}
		
		// Counted on every start, including when there is no map URL.
		getApp().getClientStatistics().countPrefs("mapCounter");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitle() {
		return getString(R.string.id_3205);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPiwikTyp() {
		return "Service";
	}

	/**
	 * Sets the map url.
	 *
	 * @param url
	 *            the new map url
	 */
	public void setMapUrl(final String url) {
		this.mapUrl = url;
	}
}
