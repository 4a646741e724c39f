/*
 * Holds an activity and a container view id, and replaces whatever fills that container with a
 * given fragment. The fragment manager is chosen by the activity's type: support fragments for a
 * FragmentActivity, platform fragments otherwise. Callers must set the activity and container id
 * before switching. A missing activity, or a fragment of the wrong kind for the activity, is only
 * logged, and nothing is shown.
 */
package de.quavotor.android.appcore.impl.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import de.quavotor.android.appcore.api.ui.IFragment;
import de.quavotor.android.appcore.api.ui.IFragmentProvider;

public abstract class AbstractFragmentProvider implements IFragmentProvider {

    private Activity activity;

    /**
     * Stays 0 until setFragmentContainerId is called, and replace then targets id 0.
     */
    private int fragmentContainerId;

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getFragmentContainerId() {
        return fragmentContainerId;
    }

    @Override
    public void setFragmentContainerId(int fragmentContainerId) {
        this.fragmentContainerId = fragmentContainerId;
    }

    @Override
    public void switchToFragment(IFragment fragment) {
        // Plain switch: not added to the back stack and no back stack name.
        switchToFragment(fragment, false, null);
    }

    @Override
    public void switchToFragment(IFragment fragment, boolean addToBackstack, String backStackName) {
        if(activity == null) {
            Log.e(getClass().getName(), "Activity is null!");

        } else {
            // A FragmentActivity is also an Activity, so the support case must be tested first.
            // Otherwise a support fragment would take the platform route and fail its instanceof
            // check there.
            if(activity instanceof FragmentActivity) {
                startSupportFragment(fragment, addToBackstack, backStackName);

            } else {
                startFragment(fragment, addToBackstack, backStackName);
            }
        }
    }

    private void startFragment(IFragment iFragment, boolean addToBackstack, String backStackName) {
        if(iFragment instanceof Fragment) {
            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
            // replace removes any fragment currently in the container before adding this one.
            fragmentTransaction.replace(fragmentContainerId, (Fragment) iFragment);
            if (addToBackstack) {
                // A null name is allowed; pressing back then reverses this replace instead of
                // leaving the activity.
                fragmentTransaction = fragmentTransaction.addToBackStack(backStackName);
            }
            // commit only schedules the transaction. Committing after the activity has saved its
            // state throws an IllegalStateException.
            fragmentTransaction.commit();

        } else {
            Log.e(getClass().getName(), "Activity is a android.app.Activity, but Fragment is not a android.app.Fragment!");
        }
    }

    private void startSupportFragment(IFragment iFragment, boolean addToBackstack, String backStackName) {
        if(iFragment instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            // Same steps as the platform path, but through the support fragment manager.
            fragmentTransaction.replace(fragmentContainerId, (android.support.v4.app.Fragment) iFragment);
            if (addToBackstack) {
                fragmentTransaction = fragmentTransaction.addToBackStack(backStackName);
            }
            fragmentTransaction.commit();

        } else {
            Log.e(getClass().getName(), "Activity is a android.support.v4.app.FragmentActivity, but Fragment is not a android.support.v4.app.Fragment!");
        }
    }

}
