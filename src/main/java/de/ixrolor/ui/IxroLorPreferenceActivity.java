/*
 * Shows the settings fragment inside a frame, with an up button in the action bar. Before each
 * start, the action bar is tinted with the region's colour when one is defined.
 */
package de.ixrolor.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.IxroLorPreferenceFragment;
import de.ixrolor.uilib.R;

/**
 * Preferences to be used by EasyGOs. This activity holds an instance of
 * {@link IxroLorPreferenceFragment}.
 */
public class IxroLorPreferenceActivity extends IxroLorActionBarActivity {

	public static final String PARAM_SWITCH_UI = "switchUI";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.settings_activity);

		// replace, rather than add, leaves only this new fragment in content_frame, including when
		// the activity is recreated.
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, new IxroLorPreferenceFragment())
				.commit();
	}

	@Override
	protected void onStart() {
		// Looked up on every start. If the region has no actionbar_background colour, or there is
		// no action bar, the action bar is left as it is.
		Integer color = BaseApp.getInstance().getRegion()
				.getRegionColor("actionbar_background");
		if (color != null && getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		}
		super.onStart();
	}
}
