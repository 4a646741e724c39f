package de.ixrolor.logic;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.ixrolor.baselib.logic.BaseActionBarActivity;
import de.ixrolor.baselib.logic.BaseCustomColors;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.server.IxroLorRest;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.payment.ui.registration.LoginActivity;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.List;
import java.util.Set;

/**
 * Base of the IxroLor screens. It
 * <ul>
 * <li>colours the action bar (and status bar) with the region colour,</li>
 * <li>shows the default menu with the login entry while no user is logged in and the region
 * offers payment,</li>
 * <li>leads "up" (action bar home) to the main navigation, see onHomeItemSelected,</li>
 * <li>tells the app when it is resumed (checkOnForeground),</li>
 * <li>receives HomeEvents while it is started,</li>
 * <li>hands permission results on to its fragments, because PermissionHelper requests
 * permissions through the activity.</li>
 * </ul>
 */
public class IxroLorActionBarActivity extends BaseActionBarActivity implements IxroLorBaseFragment.IxroLorBaseListener {

	private static final String LOG_TAG = "IxroLorActionBarActivity";

	/**
	 * Extra of the intent that brings the main navigation back from the "up" button.
	 */
	public static final String PARAM_HOME_ITEM_SELECTED = "homeItemSelected";

	/**
	 * Whether the app is checked when it comes to the foreground with this screen (see
	 * IxroLorBaseApp.activityWentOnResume). Screens opened from a widget or an alarm set it to
	 * false before onResume.
	 */
	protected boolean checkOnForeground = true;

	private boolean displayHomeAsUpEnabled = true;
	private boolean started = false;

	@Override
	public IxroLorBaseApp getApp() {
		return (IxroLorBaseApp) getApplication();
	}

	public IxroLorRest rest() {
		return getApp().rest();
	}

	/**
	 * @see de.ixrolor.baselib.logic.BaseApp#getClassFor(Class)
	 */
	public Class<?> getClassFor(Class<?> clazz) {
		return getApp().getClassFor(clazz);
	}

	/**
	 * @see de.ixrolor.baselib.logic.BaseApp#getMappedClassesFor(Class)
	 */
	public Set<Class<?>> getMappedClassesFor(Class<?> clazz) {
		return getApp().getMappedClassesFor(clazz);
	}

	/**
	 * Logs the user out; the menu then offers the login again.
	 */
	public void logout() {
		getApp().getUserProfile().logout();
		supportInvalidateOptionsMenu();
	}

	/**
	 * Whether the region of the app offers the given server module.
	 */
	public boolean isServerModuleAvailable(ServerModules.ModuleType moduleType) {
		Region region = getApp().getRegion();
		return region != null && region.getModules() != null && region.getModules().getModule(moduleType) != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupHomeButton();
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
		setActionBarRegionColor();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getApp().activityWentOnResume(this, checkOnForeground, true);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		started = false;
		super.onStop();
	}

	/**
	 * Whether the activity is between onStart and onStop.
	 */
	public boolean isStarted() {
		return started;
	}

	/*
	 * ********************************************************************
	 * action bar
	 * ********************************************************************
	 */

	/**
	 * Shows or hides the "up" arrow of the action bar.
	 */
	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		displayHomeAsUpEnabled = enabled;
		setupHomeButton();
	}

	/**
	 * Applies the "up" setting to the action bar (if there is one yet).
	 */
	protected void setupHomeButton() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
			actionBar.setHomeButtonEnabled(displayHomeAsUpEnabled);
		}
	}

	/**
	 * Colours the action bar with the region colour "actionbar_background" (or the theme's
	 * actionBarColor) and the status bar with a darker shade of it.
	 */
	protected void setActionBarRegionColor() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getActionBarColor()));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getPreferredStatusBarColor());
		}
	}

	private int getActionBarColor() {
		Region region = getApp().getRegion();
		Integer color = region != null ? region.getRegionColor(BaseCustomColors.ACTIONBAR_BACKGROUND) : null;
		if (color == null) {
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = getTheme();
			if (theme.resolveAttribute(R.attr.actionBarColor, typedValue, true)) {
				color = typedValue.data;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					&& theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true)) {
				color = typedValue.data;
			} else {
				color = getResources().getColor(R.color.ixrolor_green);
			}
		}
		return color;
	}

	/**
	 * The status bar colour that goes with the action bar: its colour, darkened by a fifth.
	 */
	protected int getPreferredStatusBarColor() {
		int color = getActionBarColor();
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/*
	 * ********************************************************************
	 * menu
	 * ********************************************************************
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_default, menu);
		return true;
	}

	/**
	 * The login entry is shown while no user is logged in and the region offers payment.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem login = menu.findItem(R.id.menu_login);
		if (login != null) {
			setMenuItemVisibility(login, isServerModuleAvailable(ServerModules.ModuleType.PAYMENT)
					&& !getApp().getUserProfile().isLoggedIn());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	public void setMenuItemVisibility(MenuItem item, boolean visible) {
		if (item != null) {
			item.setVisible(visible);
			item.setEnabled(visible);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			if (onHomeItemSelected()) {
				return true;
			}
		} else if (id == R.id.menu_login) {
			startActivity(new Intent(this, getClassFor(LoginActivity.class)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * "Up" leads back to the main navigation, which is brought to the front as it is.
	 *
	 * @return true if the click was handled
	 */
	protected boolean onHomeItemSelected() {
		Intent intent = new Intent(this, getClassFor(MainNavigationActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(PARAM_HOME_ITEM_SELECTED, true);
		startActivity(intent);
		if (!getClass().equals(getClassFor(MainNavigationActivity.class))) {
			finish();
		}
		return true;
	}

	/*
	 * ********************************************************************
	 * messages
	 * ********************************************************************
	 */

	/**
	 * Shows the message in a dialog; OK sets the given result and finishes the screen.
	 */
	public void showErrorDialog(String message, int result) {
		new CustomDialogBuilder(this, message, result).showDialog();
	}

	/**
	 * Shows the text in the "no entries" view (id no_entries) of the layout.
	 */
	protected void showNoEntries(int messageId) {
		View view = findViewById(R.id.no_entries);
		if (view instanceof TextView) {
			((TextView) view).setText(messageId);
			view.setVisibility(View.VISIBLE);
		} else {
			new CustomDialogBuilder(this, getString(messageId)).showDialog();
		}
	}

	/*
	 * ********************************************************************
	 * events, permissions
	 * ********************************************************************
	 */

	/**
	 * A HomeEvent of type HOME leads to the main navigation. The main navigation itself handles
	 * the other types.
	 */
	public void onEvent(HomeEvent event) {
		if (event != null && event.getType() == HomeEvent.TYPE.HOME) {
			onHomeItemSelected();
		}
	}

	/**
	 * Results of requests made with ActivityCompat.requestPermissions(activity, ...) (as
	 * PermissionHelper does for its fragment) arrive only here; they are handed on to every
	 * fragment. Requests a fragment made itself carry its index in the upper bits and are
	 * delivered by the FragmentActivity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (((requestCode >> 16) & 0xffff) == 0) {
			dispatchPermissionsResult(getSupportFragmentManager(), requestCode, permissions, grantResults);
		}
	}

	private void dispatchPermissionsResult(FragmentManager fragmentManager, int requestCode, String[] permissions,
										   int[] grantResults) {
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isAdded()) {
				fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
				dispatchPermissionsResult(fragment.getChildFragmentManager(), requestCode, permissions, grantResults);
			}
		}
	}

	/*
	 * ********************************************************************
	 * IxroLorBaseListener: the fragments of a screen report here unless the screen gives them
	 * another listener. Screens override what they react to.
	 * ********************************************************************
	 */

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void userInput(BaseFragment fragment) {
	}

	@Override
	public void onResume(BaseFragment fragment) {
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onFragmentActivityCreated " + fragment);
	}
}
