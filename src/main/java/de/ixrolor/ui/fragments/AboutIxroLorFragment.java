package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;

/**
 * The {@link AboutIxroLorFragment} shows information
 * about the actual app. This includes the app's name
 * and its version, as well as a link to the licenses.
 *
 */
public class AboutIxroLorFragment extends IxroLorBaseFragment {

	/**
	 * Typed view of the base listener; set in onAttach so later calls can use the narrower
	 * interface.
	 */
	protected AboutIxroLorListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails fast if the listener set up by the base class does not implement
		// AboutIxroLorListener; the message names that object.
		try {
			mListener = (AboutIxroLorListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement AboutIxroLorListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.about_ixrolor_fragment, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The format string gets the app name first and the version second, so placeholders must
		// follow that order.
		String infoText = String.format(getString(R.string.id_2948),
			getApp().getAppName(),
			getApp().getAppVersion());
		WebView aboutView = (WebView) getView().findViewById(R.id.about_ixrolor_info);
		aboutView.loadDataWithBaseURL(null, infoText, "text/html", "utf-8", null);
		// Colour 0 is fully transparent ARGB, so the layout background shows through the WebView.
		aboutView.setBackgroundColor(0);

		getView().findViewById(R.id.about_ixrolor_licenses).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startWebViewActivity();

			}
		});

	}

	protected void startWebViewActivity() {
		mListener.onShowLicence(this);
	}

	@Override
	public String getTitle() {
		return getString(R.string.id_2689);
	}

	@Override
	public String getPiwikTyp() {
		return "Service";
	}

	public interface AboutIxroLorListener extends IxroLorBaseListener {

		public void onShowLicence(AboutIxroLorFragment fragment);

	}
}
