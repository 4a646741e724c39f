/*
 * Hosts the shortcut configuration screen and relays data to and from its fragment. When the
 * fragment's activity is created, the favorite and its index from this activity's intent are
 * handed to it. When the fragment reports a configured favorite, the favorite is returned to the
 * caller with RESULT_OK and the activity finishes. The other fragment callbacks do nothing, and
 * getListener returns null.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.logic.IxroLorActionBarActivity;

import java.util.ArrayList;

public class ConfigureShortCut extends IxroLorActionBarActivity implements BaseFragment.FragmentListenerProxy, ConfigureShortCutFragment.ConfigureShortCutListener{
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, so this has to
		// stay first.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_shortcut);
	}
	
	

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,
			int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		// Any fragment reporting here is assumed to be a ConfigureShortCutFragment; any other type
		// makes this cast throw.
		ConfigureShortCutFragment f = (ConfigureShortCutFragment) fragment;
		HomeScreenFavorite fav = getIntent().getParcelableExtra("object");
		// An intent without an "index" extra yields -1.
		int index = getIntent().getIntExtra("index",-1);
		f.setHomeScreenFavorite(fav);
		f.setIndex(index);
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
	}

	@Override
	public void userInput(BaseFragment fragment) {
		
	}

	@Override
	public void onResume(BaseFragment fragment) {
		
	}
	

	@Override
	public void onShortCutConfigured(HomeScreenFavorite favorite) {
		Intent i = new Intent();
		i.putExtra("object", favorite);
		setResult(RESULT_OK, i);
		finish();
	}



	@Override
	public BaseFragment.BaseListener getListener(BaseFragment fragment,
			ArrayList<String> fragmentIdentifier) {
		return null;
	}

}
