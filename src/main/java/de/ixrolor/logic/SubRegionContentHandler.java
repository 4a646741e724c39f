package de.ixrolor.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.baselib.util.BasePrefKeys;
import de.ixrolor.ui.SubRegionsListActivity;
import de.ixrolor.ui.fragments.SubRegionPreferenceFragment;
import de.ixrolor.ui.fragments.SubRegionsListBaseFragment;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.tormetra.tafdroid.Log;

/*
 * This content handler handles the caller fragments when the subregion is needed.
 * 
 * A content handler handles all requests for which a certain resource is needed and not set.
 * 
 * This handler intercepts all those request and preselects the subregion for the user.
 * 
 * When the subregion has not been set so far, a selection fragment is shown.
 * 
 * When the subregion has been set, then the fragment for which it has been requested is resumed.
 * 
 */
public abstract class SubRegionContentHandler extends BaseFragmentHandler implements IIxroLorBaseWithSubRegionListener, SubRegionPreferenceFragment.SubRegionPreferenceListener, SubRegionsListBaseFragment.SubRegionsListener {
	private static final String LOG_TAG = "SubRegionContentHandler";

	private static final int ACTIVITY_GET_SUBREGION = 0;

	protected final MainNavigationActivity activity;

	private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
	
	private IxroLorBaseFragment contentFragment = null;

	private static final String KEY_FRAGMENT_CLASS = "FragmentClass"; 
	
	private SubRegion subRegion = null;
	
	private SubRegion subRegionPrefs;
		
	private Class<? extends Fragment> fragmentClass;


	
	/**
	 * Create a SubregionHandler for the given activity.
	 * @param activity
	 */
	public SubRegionContentHandler(MainNavigationActivity activity) {
		this.activity = activity;
	}
	
	// BaseFragmentHandler
	/*
	 * Implement the BaseFragmentHandler life cycle and map it to the activity calls.
	 * 
	 * This way, these calls do not have to be implemented in the activity anymore
	 */
	
	@Override
	public void onFragmentActivityCreated(final BaseFragment fragment, final Bundle savedInstanceState) {
		// Only IxroLorBaseFragment instances take part in the subregion sync. Other fragments are
		// just forwarded to the activity.
		if (fragment instanceof IxroLorBaseFragment) {
			contentFragment = (IxroLorBaseFragment) fragment;
			// Adopting the fragment's value first means a fragment restored with a subregion
			// defines it for the handler.
			if (subRegion == null) {
				// use the fragment's subregion if it is set and no subregion has been set so far.
				setSubRegion(contentFragment.getSubRegion());
			}
			
			// make sure the subregion is the same for all fragments
			if (subRegion != null) {
				setSubRegion(subRegion);
			}
		}

		String prefName = activity.getApp().getIxroLorPrefUtility().getPrefName("subregion_name");
		SharedPreferences pref = activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (onSharedPreferenceChangeListener != null) {
			pref.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		}
		onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Reloads the app-wide subregion whenever its preference changes, so the content
				// fragment follows changes made elsewhere.
				if (key.equals("subregion_name")) {
					setSubRegion(BaseApp.getInstance().getSubRegion());
				}
			}
		};
		
		pref.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

		// The first call remembers the app's subregion. Later calls compare ids to detect a change
		// made while away and push it into the fragment. getSubRegion() on the app must not return
		// null here.
		if (subRegionPrefs == null) {
			subRegionPrefs = activity.getApp().getSubRegion();
		}
		SubRegion currentSubRegionPrefs = activity.getApp().getSubRegion();

		if (subRegionPrefs.getId() != currentSubRegionPrefs.getId()) {
			subRegionPrefs = currentSubRegionPrefs;
			setSubRegion(subRegionPrefs);
		}

		// Forwarded last so the activity sees the fragment with its subregion already set.
		activity.onFragmentActivityCreated(fragment, savedInstanceState);
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
		if (onSharedPreferenceChangeListener != null) {
			String prefsFile = activity.getApp().getIxroLorPrefUtility().getPrefName("subregion_name");
			SharedPreferences pref = activity.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
			pref.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		}
	}

	@Override
	public void userInput(BaseFragment fragment) {
		activity.userInput(fragment);
	}

	@Override
	public void onResume(BaseFragment fragment) {
	}
	
	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent intent){
		// Only a successful result carries the "SUBREGION" extra. Cancelling keeps the current
		// subregion. The result is never reported as consumed.
		if(resultCode == Activity.RESULT_OK){
			setSubRegion((SubRegion) intent.getParcelableExtra("SUBREGION"));
			// The result arrives after the fragment's onStart, which shows the sub-region's contents:
			// its view is built and started again for the new one.
			activity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
		}
		
		return false;
	}
	
	@Override
	public void onSubRegionSelected(Fragment fragment, SubRegion subRegion) {
		// Selection is expected before any content fragment exists. The warning is logged, but
		// selection goes on anyway.
		if(contentFragment != null)
			Log.w(LOG_TAG, "onSubRegionSelected: the content fragment already exists, but it should not.");
		
		setSubRegion(subRegion);
		activity.switchContent(fragmentClass);
	}

	@Override
	public void onSubRegionChanged(Fragment fragment, SubRegion subRegion) {
		setSubRegion(subRegion);
		// Unlike a fresh selection, a change re-runs the checks in showContents before switching.
		showContents(fragmentClass);
	}

	@Override
	public void onSelectSubRegion(Fragment fragment) {
		showSubRegionsActivity();
	}
	
	private void showSubRegionsActivity() {
		Intent intent = new Intent().setClass(activity,  activity.getApp().getClassFor(SubRegionsListActivity.class));
		// Needs a content fragment. The result comes back to that fragment with request code
		// ACTIVITY_GET_SUBREGION.
		intent.putExtra("SUBREGION", contentFragment.getSubRegion());
		contentFragment.startActivityForResult(intent, ACTIVITY_GET_SUBREGION);
	}

	/**
	 * Set the subregion.
	 * @param subRegion
	 */
	public void setSubRegion(SubRegion subRegion) {
		this.subRegion = subRegion;
		
		if(contentFragment != null)
			contentFragment.setSubRegion(subRegion);
	}
	
	/**
	 * returns the actual selected subregion ID
	 * @return Subregion ID or -1 if the select value is not valid.
	 */
	public int getSubRegion() {
		// Falls back to the stored preference string when no subregion is held. A non-numeric
		// value makes parseInt throw.
		int result = -1;
		if (subRegion != null) {
			result = subRegion.getId();
		} else {
			String sRegionID = BaseApp.getInstance().getPrefUtility().getStringFromPreferences(BasePrefKeys.subRegion, null);
			if (sRegionID != null) {
				result = Integer.parseInt(sRegionID);
			}
		}

		return result;
	}
	
	// IxroLor specific handler life cycle
	/**
	 * Shows the contents of the given fragment class. Maybe a subregion preference fragment or a subregion selection fragment instead.
	 * @param fragmentClass The requested fragment class.
	 */
	public void showContents(Class<? extends Fragment> fragmentClass) {
		// Always keep the requested fragment class.
		this.fragmentClass = fragmentClass;
		
		// The order matters: a missing subregion preference is handled first, then a missing id,
		// and only then is the content shown.
		if (activity.getApp().getSubRegion().isEmpty()) {
			showSubRegionPreferenceFragment();
		} else if(getSubRegion() == -1) {
			showSubRegionsListFragment();
		} else {
			activity.switchContent(fragmentClass);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(fragmentClass != null) {
			// The key is prefixed with the concrete class name so different handler subclasses do
			// not overwrite each other's entry.
			outState.putString(getSaveInstanceStateKeyForFragmentClass(), fragmentClass.getName());
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// savedInstanceState must not be null.
		String fragmentName = savedInstanceState.getString(getSaveInstanceStateKeyForFragmentClass());
		if(fragmentName != null) {
			try {
				// Only a missing class is caught. fragmentClass then keeps its previous value. A
				// class that is not a Fragment makes asSubclass throw ClassCastException.
				fragmentClass = Class.forName(fragmentName).asSubclass(Fragment.class);
			} catch (ClassNotFoundException e) {
				Log.e(LOG_TAG, "Failed to restore fragmentClass from savedInstanceState");
			}
		}
	}
	
	protected String getSaveInstanceStateKeyForFragmentClass() {
		return this.getClass().getName() + KEY_FRAGMENT_CLASS;
	}
	
	/**
	 * Show the subregion preference fragment.
	 * 
	 * This method is executed, if the subregion preference is not set.
	 */
	protected abstract void showSubRegionPreferenceFragment();
	
	/**
	 * Show the subregion list fragment.
	 * 
	 * This method is executed, if no valid subregion is set.
	 */
	protected abstract void showSubRegionsListFragment();
}
