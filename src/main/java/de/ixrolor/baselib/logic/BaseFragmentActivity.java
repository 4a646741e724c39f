package de.ixrolor.baselib.logic;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities that need no action bar, e.g. screens that only show a dialog
 * (WidgetWrongRegionActivity). Counterpart of {@link BaseActionBarActivity}.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
}
