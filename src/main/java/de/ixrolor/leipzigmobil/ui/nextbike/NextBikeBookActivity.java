/*
 * Hosts a NextBikeBookFragment in content_frame and hands it the bike id from the PARAM_BIKE_ID
 * intent extra. The fragment is created only on a fresh start. After recreation, the restored
 * fragment receives the id again when it reports that its activity was created. The other listener
 * callbacks do nothing here.
 */
package de.ixrolor.leipzigmobil.ui.nextbike;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.IxroLorBaseFragment;

/**
 * Activity to show the book Options of nextbike
 */
public class NextBikeBookActivity extends IxroLorActionBarActivity implements IxroLorBaseFragment.IxroLorBaseListener {
    public static final String PARAM_BIKE_ID = "bikeId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nextbike_book_activity);

        // On recreation the fragment manager brings back the existing fragment, so a new one is
        // made only on a fresh start.
        if (savedInstanceState == null) {
            NextBikeBookFragment fragment = new NextBikeBookFragment();
            fragment.setBikeId(getIntent().getStringExtra(PARAM_BIKE_ID));
            changeFragment(fragment);
        }
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        // The bike id lives in a plain field of the fragment, so a restored fragment has lost it
        // and gets it again here. A missing extra yields null.
        if (fragment instanceof NextBikeBookFragment && getIntent() != null) {
            NextBikeBookFragment bikeBookFragment = (NextBikeBookFragment) fragment;
            bikeBookFragment.setBikeId(getIntent().getStringExtra(PARAM_BIKE_ID));
        }
    }

    private void changeFragment(IxroLorBaseFragment fragment) {
        // commitAllowingStateLoss lets the swap happen even after the activity state was saved, at
        // the cost of that change not being saved with it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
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
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
