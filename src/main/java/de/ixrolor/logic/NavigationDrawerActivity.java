package de.ixrolor.logic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.payment.ui.registration.LoginFragment;
import de.ixrolor.ui.main.MainDrawerAdapter;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Set;

/**
 * This activity will display a navigation drawer and additionally a content
 * fragment. It also integrates the listener for the content fragments and therefor it will cache
 * all fragments.
 */
public class NavigationDrawerActivity extends IxroLorActionBarActivity implements IxroLorBaseFragment.IxroLorBaseListener,
		BaseFragment.FragmentListenerProxy {

	/**
	 * Intent extra that holds a fully qualified Fragment class name. checkForShowFragment loads
	 * that class by reflection and switches to it.
	 */
	public static final String PARAM_SHOW_FRAGMENT = "showFragment";
	private static final String LOG_TAG = "NavigationDrawerActivity";
	/**
	 * The current content fragment that is displayed
	 */
	private Fragment mContent;
	/*
	 * The navigation drawer layout
	 */
	private DrawerLayout mDrawerLayout;
	/*
	 * The list view of the navigation drawer
	 */
	protected ListView mDrawer;
	/**
	 * The ToggleListener for the drawer (used also for changing the title of the activity)
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * The adapter to fill the drawer list
	 */
	protected MainDrawerAdapter mDrawerAdapter;
	/**
	 * Is set before super.onCreate, so getListener, which reads this cache, never finds it null
	 * while saved fragments are being restored.
	 */
	private FragmentCache fragmentCache;
	private UserProfile.UserProfileListener userProfileListener;

	/**
	 * Will initialize the fragmentCache and configure the Drawer.
	 * While creating the layout it will also restore a fragment that is currently open.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreate, this=" + this);
		/*
		 * Create the fragment cache and let subclasses fill it
		 */
		fragmentCache = new FragmentCache(this);
		// Subclasses register fragments and listeners here. This must happen before
		// super.onCreate, which may restore fragments that then ask for their listeners.
		onPrepareFragmentCache(fragmentCache);

		Log.v(LOG_TAG, "onCreate: call base class");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.navigation_drawer_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				toolbar, /* nav drawer icon to replace 'Up' caret */
				R.string.id_2790, /* "open drawer" description */
				R.string.id_2791  /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				// Falls back to the app name when the content has no title. getContentTitle casts
				// mContent, so the content must be a BaseFragment or null.
				getSupportActionBar().setTitle(getContentTitle());
				supportInvalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				// While the drawer is open the bar shows the app name. Invalidating the menu makes
				// onPrepareOptionsMenu run again.
				getSupportActionBar().setTitle(getApp().getAppName());
				supportInvalidateOptionsMenu();
				// Hides any keyboard opened by a field in the content and moves focus to the
				// drawer, so key input doesn't go to the covered content.
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
				mDrawerLayout.requestFocus();
			}
		};
		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		/*
		 * Now we initialize the drawer adapter
		 */
		createDrawerAdapter();

		/*
		 * if this is no fresh start restore the last used fragment
		 */
		if (savedInstanceState != null) {
			// Find the content fragment
			if (savedInstanceState.containsKey("mContent")) {
				// The key must match the one used in onSaveInstanceState.
				mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
				Log.v(LOG_TAG, "mContent = " + mContent);
			}
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// No Up arrow, but the home button stays enabled. The toggle draws the drawer icon, and
		// android.R.id.home clicks reach onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		userProfileListener = new UserProfile.UserProfileListener() {
			@Override
			public void onPaymentConfigurationChanged() {
			}

			@Override
			public void onLoginStateChanged(boolean isLoggedIn) {
				// The login state changes which drawer entries exist, so the adapter is rebuilt.
				// The click listener set in createDrawerAdapter stays on the same ListView, and
				// unlike that method this keeps mContent.
				mDrawerAdapter = new MainDrawerAdapter(NavigationDrawerActivity.this, createDrawerListItems());
				mDrawer = (ListView) findViewById(R.id.left_drawer);
				mDrawer.setAdapter(mDrawerAdapter);
			}
		};
		// Removed in onDestroy, so the profile does not keep a reference to a destroyed activity.
		getApp().getUserProfile().addListener(userProfileListener);
		/*
		 * If there is an intent, check if there is a start fragment defined. If no it is done.
		 */
		if (getIntent() != null) {
			// A showFragment extra in the launch intent selects the first content fragment.
			checkForShowFragment(getIntent());
		}
		if(toolbar != null) {
			toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

					// Runs on every toolbar layout. toolbarHeight is only logged. On API 21 and
					// above the drawer's top margin equals the status bar height, so a 72 px
					// status bar gives a 72 px margin; below 21 the margin is 0.
					int toolbarHeight = bottom - top;
					int statusbarHeight = 0;
					// Looks up the platform dimen by name. If it is absent the id is 0 and the
					// height stays 0.
					int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
					if (resourceId > 0) {
						statusbarHeight = getResources().getDimensionPixelSize(resourceId);
					}
					int marginTop = 0;
					if (Build.VERSION.SDK_INT >= 21) {
						marginTop += statusbarHeight;
					}
					Log.v(LOG_TAG, "     statusbarHeight=" + statusbarHeight + ", toolbarHeight=" + toolbarHeight);
					// The cast relies on left_drawer sitting in a DrawerLayout, whose LayoutParams
					// extend MarginLayoutParams.
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDrawer.getLayoutParams();
					params.setMargins(0, marginTop, 0, 0);
					mDrawer.setLayoutParams(params);
					mDrawer.requestLayout();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApp().getUserProfile().removeListener(userProfileListener);
	}

	@Override
	protected void setActionBarRegionColor() {
		super.setActionBarRegionColor();
		View headerView = findViewById(R.id.drawer_header);

		if (headerView != null) {
			headerView.setBackgroundColor(getPreferredStatusBarColor());
		}
	}

	/**
	 * Will create the ListAdapter for the drawer
	 */
	protected void createDrawerAdapter() {
		Log.v(LOG_TAG, "initializeDrawerAdapter");
		// Used by onCreate and onRestartWithDefault.
		mDrawerAdapter = new MainDrawerAdapter(this, createDrawerListItems());
		// Set the adapter for the list view
		mDrawer = (ListView) findViewById(R.id.left_drawer);
		mDrawer.setAdapter(mDrawerAdapter);
		// Set the list's click listener
		mDrawer.setOnItemClickListener(new DrawerItemClickListener());

		// Clearing mContent makes the next switchContent replace the content even for the same
		// fragment instance.
		mContent = null;
	}

	/**
	 * This method will create the DrawerListItems object which is used by the MainDrawerAdapter.
	 */
	protected DrawerListItems createDrawerListItems() {
		// getClassFor lets the app substitute a subclass, which needs a public (Context)
		// constructor. Any reflection failure is only printed, and the base DrawerListItems is
		// used instead.
		Class itemsClass = getClassFor(DrawerListItems.class);
		DrawerListItems obj = null;
		try {
			Constructor c = itemsClass.getConstructor(Context.class);
			obj = (DrawerListItems) c.newInstance(this);
			Log.v(LOG_TAG, "obj=" + obj);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (obj == null) {
			/*
			 * Create DrawerListItems if nothing is overridden
			 */
			obj = new DrawerListItems(this);
		}
		return obj;
	}

	/**
	 * Will recreate the whole navigation. That means the drawer and also the current fragment area.
	 * It will also update the menu bar colors.
	 */
	public void recreateActivity() {
		/* Create NavigationDrawer again */
		mDrawerAdapter = new MainDrawerAdapter(this, createDrawerListItems());
		mDrawer = (ListView) findViewById(R.id.left_drawer);
		mDrawer.setAdapter(mDrawerAdapter);

		// A region color takes precedence; otherwise the theme's actionBarColor attribute is used.
		Integer color = getApp().getRegion().getRegionColor("actionbar_background");
		if (color == null) {
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = this.getTheme();
			theme.resolveAttribute(R.attr.actionBarColor, typedValue, true);
			color = typedValue.data;
		}

		if (color != null) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
		}
		// Reload current fragment
		if (mContent != null) {
			getSupportFragmentManager().beginTransaction().detach(mContent).attach(mContent).commit();
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The login entry is hidden while the login screen itself is shown. The menu must contain
		// menu_login.
		if (mContent instanceof LoginFragment) {
			menu.findItem(R.id.menu_login).setVisible(false);
		}
		return true;
	}

	/**
	 * Will be called to set up the FragmentCache, so that fragments that are derived from
	 * overridden classes can be added.
	 * This method is called before super.onCreate() has been called.
	 *
	 * @param fragmentCache The cache to fill
	 */
	protected void onPrepareFragmentCache(FragmentCache fragmentCache) {
		// nothing here in the base implementation
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mContent != null) {
			// The key must match the one read in onCreate.
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v(LOG_TAG, "onNewIntent");
		/*
		 * Check if the new fragment should be shown.
		 */
		if (checkForShowFragment(intent)) {
			return;
		}
		/*
		 * If nothing has to be done right now we may call the default code again.
		 */
		if (intent.getBooleanExtra("homeItemSelected", false)) {
			return;
		}
		if (intent.getData() != null) {
			return;
		}
		onRestartWithDefault();
	}

	private boolean checkForShowFragment(Intent intent) {
		// Returns true whenever the extra is present, even if the class fails to load, so the
		// caller skips its default handling. A loaded class that isn't a Fragment makes asSubclass
		// throw ClassCastException, which is not caught here.
		String fragmentName = intent.getStringExtra(PARAM_SHOW_FRAGMENT);
		if (fragmentName != null) {
			try {
				@SuppressWarnings("rawtypes")
				Class fragClass = Class.forName(fragmentName).asSubclass(Fragment.class);
				@SuppressWarnings("unchecked")
				Class<? extends Fragment> fragmentClass = fragClass;
				onSwitchContent(fragmentClass);
			} catch (ClassNotFoundException e) {
				Log.e(LOG_TAG, "Failed to get fragment from name " + fragmentName, e);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Will be called by onNewInent when it seems that the default fragment should be shown instead
	 * of processing a new intent. Default implementation is not very smart.
	 */
	protected void onRestartWithDefault() {
		// Rebuilds the drawer and clears mContent; the fragment on screen stays where it is.
		createDrawerAdapter();
	}

	public void addFragmentListener(String fragmentName, BaseFragment.BaseListener listener) {
		fragmentCache.addListener(fragmentName, listener);
	}

	protected BaseFragment.BaseListener getFragmentListener(String fragmentName) {
		return fragmentCache.getListener(fragmentName);
	}

	/**
	 * Adds a FragmentHandler for the given fragment name to the fragment cache.
	 */
	protected void addFragmentHandler(String fragmentName, BaseFragment.BaseListener handler) {
		fragmentCache.addFragmentHandler(fragmentName, handler);
	}

	/**
	 * This method will switch the current fragment to the given fragment. You may override this
	 * method to intercept the switch or to filter some fragments. The method will just call
	 * switchContent(fragment) in the base implementation.
	 *
	 * @param fragmentClass The fragment to switch to
	 */
	protected void onSwitchContent(Class<? extends Fragment> fragmentClass) {
		switchContent(fragmentClass);
	}

	/**
	 * This method will switch the current fragment to the given fragment.
	 *
	 * @param fragment The fragment to switch to
	 */
	protected void switchContent(Fragment fragment) {
		// Switching to the instance already shown does nothing.
		if (!fragment.equals(mContent)) {
			mContent = fragment;
			mContent.setRetainInstance(true);
			// The fragment is tagged with its class name. commitAllowingStateLoss lets this run
			// after onSaveInstanceState, for example from onNewIntent, but such a switch is lost
			// if the activity is later restored from that state.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
			markNavigationDrawerItem(fragment.getClass());
		}
	}

	protected void markNavigationDrawerItem(Class<? extends Fragment> fragmentClass) {
		// Try to determine the correct navigation drawer item for this fragment
		// 1. Try to find a fragment with the given class name
		int position = mDrawerAdapter.getPosition(fragmentClass.getName());
		// 2. Try to find a fragment with one of the given overrides
		if (position < 0) {
			Set<Class<?>> mappedClasses = getMappedClassesFor(fragmentClass);
			for (Class<?> cls : mappedClasses) {
				position = mDrawerAdapter.getPosition(cls.getName());
				if (position >= 0) {
					break;
				}
			}
		}
		// 3. Try to find a fragment with the given fragment name
		if (position < 0) {
			// Step 3 matches the handler's fragment name as a substring of item class names. The
			// first containing item wins, so a short name can match an unintended entry.
			BaseFragment.BaseListener handler = fragmentCache.getListener(fragmentClass.getName());
			if (handler != null) {
				String fragName = fragmentCache.getFragmentHandler(handler);
				if (handler != null) {
					position = mDrawerAdapter.getPositionForSimpleName(fragName);
				}
			}
		}
		// When nothing matches, no drawer item stays highlighted.
		if (position < 0) {
			mDrawer.clearChoices();
		} else {
			mDrawer.setItemChecked(position, true);
		}
	}

	/**
	 * This method will switch to the given fragment class.
	 * This call will also ask the app for an override for this class so that
	 * you can instruct the NavigationDrawerActivity to use an derived fragment.
	 *
	 * @param fragmentClass The fragment class
	 */
	public void switchContent(Class<? extends Fragment> fragmentClass) {
		switchContent(getFragment(fragmentClass));
	}

	protected Fragment getContent() {
		return mContent;
	}

	/**
	 * This method will return the fragment for the given (base or derived) fragment class. It will
	 * use the {@link FragmentCache} to create the fragment and subsequent calls will return the same
	 * fragment instance.
	 * This call will also ask the app for an override for this class so that
	 * you can instruct the NavigationDrawerActivity to use an derived fragment.
	 *
	 * @param fragmentClass The fragment class
	 */
	protected Fragment getFragment(Class<? extends Fragment> fragmentClass) {
		try {
			// The app may map the class to a subclass. If the mapped class is not a Fragment, the
			// requested class is kept.
			fragmentClass = getApp().getClassFor(fragmentClass).asSubclass(Fragment.class);
		} catch (ClassCastException e) {
			Log.e(LOG_TAG, "Class override failed, continue to use original class", e);
		}
		// The cache returns the same instance for the same class on later calls.
		Fragment fragment = fragmentCache.getFragment(fragmentClass);
		if (fragment == null) {
			Bundle bundle = new Bundle();
			// Arguments are set only on first creation. getListener reads element 0 of
			// FragmentIdentifier to find the fragment's listener.
			ArrayList<String> fragmentIdentifier = new ArrayList<String>();
			fragmentIdentifier.add(fragmentClass.getName());
			bundle.putStringArrayList("FragmentIdentifier", fragmentIdentifier);
			fragment = fragmentCache.createFragment(fragmentClass);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	protected String getContentTitle() {
		return getContentTitle((BaseFragment) mContent);
	}

	protected String getContentTitle(BaseFragment fragment) {
		String contentTitle = null;
		if (fragment != null) {
			contentTitle = fragment.getTitle();
		}
		// Both null and empty titles fall back to the app name.
		if (TextUtils.isEmpty(contentTitle)) {
			contentTitle = getApp().getAppName();
		}
		return contentTitle;
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		/*
		 * Handle presses on the action bar items
		 */
		switch (item.getItemId()) {
			case android.R.id.home:
				if (isNavigationDrawerOpen()) {
					closeNavigationDrawer();
				} else {
					openNavigationDrawer();
				}
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	public void openNavigationDrawer() {
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	public void closeNavigationDrawer() {
		mDrawerLayout.closeDrawers();
	}

	public boolean isNavigationDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(GravityCompat.START);
	}

	/**
	 * Simple Clicklistener to handle clicks on the navigation drawer items
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
			ListAdapter adapter = listView.getAdapter();
			// Every adapter entry must be a NavigationDrawerItem.
			NavigationDrawerItem item = (NavigationDrawerItem) adapter.getItem(position);
			Class<? extends Fragment> fragmentClass = item.getFragmentClass();
			// Disabled items and items without a fragment don't navigate. They show their
			// alternative text in a dialog when it is set (0 means none).
			if (fragmentClass != null && item.isEnabled()) {
				onSwitchContent(fragmentClass);
				mDrawerLayout.closeDrawers();
			} else {
				if (item.getAlternativeText() != 0) {
					new CustomDialogBuilder(parent.getContext(), getString(item.getAlternativeText())).showDialog();
				}
			}
		}
	}

	/*
	 * ********************************************************************
	 * Implementation of FragmentListenerProxy which will redirect requests
	 * for the listener to the appropriate listener
	 * ********************************************************************
	 */

	@Override
	public BaseFragment.BaseListener getListener(BaseFragment fragment, ArrayList<String> fragmentIdentifier) {
		// Every fragment asking through this proxy must carry FragmentIdentifier, and only its
		// first entry is used. Without a registered listener the activity itself acts as listener.
		if (fragmentIdentifier == null) {
			Log.e(LOG_TAG, "fragmentIdentifier is null");
			throw new RuntimeException("getListener: fragmentIdentifier is null");
		}
		BaseFragment.BaseListener handler = fragmentCache.getListener(fragmentIdentifier.get(0));
		if (handler == null) {
			handler = this;
		}
		return handler;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onFragmentActivityCreated");
		/*
		 * Set the title of the activity
		 */
		getSupportActionBar().setTitle(getContentTitle(fragment));
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
	}

	@Override
	public void userInput(BaseFragment fragment) {
	}

	/*
	 * ****************************************************************************
	 * Implementation of BaseListener
	 * ****************************************************************************
	 */
	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onResume(BaseFragment fragment) {
	}
}
