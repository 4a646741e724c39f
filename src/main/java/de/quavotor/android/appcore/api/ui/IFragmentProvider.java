/*
 * Holds the host activity and the container view id where fragments are placed. It switches the
 * shown fragment, with an overload that sets back-stack use and a tag.
 */
package de.quavotor.android.appcore.api.ui;

import android.app.Activity;

/**
 * Interface for fragment-provider
 */
public interface IFragmentProvider {

    public Activity getActivity();

    public void setActivity(Activity activity);

    public int getFragmentContainerId();

    public void setFragmentContainerId(int fragmentContainerId);

    public void switchToFragment(IFragment fragment);

    public void switchToFragment(IFragment fragment, boolean addToBackStack, String tag);

    public void switchToStartFragment();

}
