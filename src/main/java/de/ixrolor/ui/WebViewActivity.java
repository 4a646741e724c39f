package de.ixrolor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.quavotor.android.lm.piwik.ITracker;
import de.quavotor.android.lm.piwik.TrackerInstance;

/**
 * Shows the web page of the "url" extra as it is, for pages that are plain HTML (unlike
 * JSONWebViewActivity, which expects a JSON object with a "text"). Links within the web stay in
 * the view; mail and phone links go to the matching app. The title, the tracking type and the
 * visibility of the login item come from extras as for JSONWebViewActivity.
 */
public class WebViewActivity extends IxroLorActionBarActivity {

	public static final String PARAM_TITLE = JSONWebViewActivity.PARAM_TITLE;
	public static final String PARAM_URL = JSONWebViewActivity.PARAM_URL;
	public static final String PIWIK_TYP = JSONWebViewActivity.PIWIK_TYP;
	public static final String PARAM_NO_LOGIN = JSONWebViewActivity.PARAM_NO_LOGIN;

	private static final String LOG_TAG = "WebViewActivity";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web links are loaded here; mail and phone links are handed to their apps.
				if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.w(LOG_TAG, "No app for link " + url);
					}
					return true;
				}
				return false;
			}
		});
		setContentView(webView);

		// A missing title extra leaves the action bar title null.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getIntent().getStringExtra(PARAM_TITLE));
		}

		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			String url = getIntent().getStringExtra(PARAM_URL);
			if (!TextUtils.isEmpty(url)) {
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records the opening of the page like the fragments do; the tracker may not be set up.
		ITracker tracker = TrackerInstance.getInstance();
		if (tracker != null) {
			String title = getIntent().getStringExtra(PARAM_TITLE);
			tracker.track(title, getIntent().getStringExtra(PIWIK_TYP), "openScreen", null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// With "noLogin" set to true the login item is hidden. Without the extra it stays visible.
		if (getIntent().getBooleanExtra(PARAM_NO_LOGIN, false)) {
			MenuItem loginItem = menu.findItem(R.id.menu_login);
			// The inflated menu may not contain menu_login.
			if (loginItem != null) {
				setMenuItemVisibility(loginItem, false);
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first walks back through the pages opened inside the view.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
