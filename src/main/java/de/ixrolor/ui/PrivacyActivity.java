/*
 * Shows a privacy text fragment and records the user's accept or deny choice in preferences. On
 * every resume it fetches the fragment provider, info object and fragment from InfoModule, points
 * the info at the privacy URL and switches the fragment into the container. A boolean intent extra
 * decides the mode: when it is true, the up arrow is hidden, the accept and deny buttons are shown
 * and back presses are ignored, so the screen ends only through those buttons.
 */
package de.ixrolor.ui;

import android.os.Bundle;
import android.view.View;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.util.BasePrefKeys;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;
import de.quavotor.android.service.info.InfoModule;
import de.quavotor.android.service.info.api.IInfo;
import de.quavotor.android.service.info.api.IInfoFragment;
import de.quavotor.android.service.info.api.IInfoFragmentProvider;

public class PrivacyActivity extends IxroLorActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The provider must get the activity and the container id before switchToFragment is
		// called at the end of this method.
		IInfoFragmentProvider infoFragmentProvider = InfoModule
				.getInstance().get(IInfoFragmentProvider.class);
		infoFragmentProvider.setActivity(this);
		infoFragmentProvider.setFragmentContainerId(R.id.activity_main_fragment_container);

		IInfo info = InfoModule.getInstance().get(IInfo.class);

		info.setKey("privacy_text");

		String url = rest().base().getUrlPrivacy();
		info.setUrl(url);

		info.setFragmentTitle(getApplicationContext().getString(R.string.fragment_title_privacy));

		IInfoFragment infoFragment = InfoModule.getInstance().get(IInfoFragment.class);
		infoFragment.setInfo(info);

		infoFragmentProvider.switchToFragment(infoFragment, false, infoFragment.toString());

		if (isPrivacyAccepted()) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			findViewById(R.id.activity_privacy_container_button).setVisibility(View.VISIBLE);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			findViewById(R.id.activity_privacy_container_button).setVisibility(View.GONE);
		}

		findViewById(R.id.activity_privacy_bt_deny).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The result is set before finish() so that the caller receives
						// RESULT_CANCELED; the stored preference is also reset to false.
						setResult(RESULT_CANCELED);
						BaseApp.getInstance().getPrefUtility().writeBooleanToPreferences(BasePrefKeys.privacyAccepted, false);
						finish();
					}
				});

		findViewById(R.id.activity_privacy_bt_accept).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseApp.getInstance().getPrefUtility()
								.writeBooleanToPreferences(BasePrefKeys.privacyAccepted, true);
						setResult(RESULT_OK);
						finish();
					}
				});
	}

	/**
	 * Reads the mode from the launching intent and defaults to false, so a start without the extra
	 * gives a plain screen that can be closed.
	 */
	private boolean isPrivacyAccepted() {
		return getIntent().getBooleanExtra(BasePrefKeys.privacyAccepted, false);
	}

	@Override
	public void onBackPressed() {
		if (isPrivacyAccepted() == false) {
			super.onBackPressed();
		}
	}
}
