/*
 * Opens the info fragment. It either builds an IInfo from a key through the IInfoFactory or takes
 * a ready one, and stores it in a field. switchToStartFragment then gets a fragment from
 * InfoModule, hands it that info and switches to it. Calling switchToStartFragment on its own
 * reuses the last stored info, which is null if none was set.
 */
package de.quavotor.android.service.info.impl;

import de.quavotor.android.appcore.impl.ui.AbstractFragmentProvider;
import de.quavotor.android.service.info.InfoModule;
import de.quavotor.android.service.info.api.IInfo;
import de.quavotor.android.service.info.api.IInfoFactory;
import de.quavotor.android.service.info.api.IInfoFragment;
import de.quavotor.android.service.info.api.IInfoFragmentProvider;

/**
 * Reference implementation of {@link IInfoFragmentProvider}
 */
public class InfoFragmentProvider extends AbstractFragmentProvider implements IInfoFragmentProvider {

    private IInfo info;

    @Override
    public void switchToInfoFragment(String key) {
        // The application context lets the factory read the title string resources.
        this.info  = InfoModule.getInstance().get(IInfoFactory.class).buildInfo(getActivity().getApplicationContext(), key);
        switchToStartFragment();
    }

    @Override
    public void switchToInfoFragment(IInfo info) {
        this.info = info;
        switchToStartFragment();
    }

    @Override
    public void switchToStartFragment() {
        IInfoFragment infoFragment = InfoModule.getInstance().get(IInfoFragment.class);
        // The info must reach the fragment before the switch, because the fragment reads it on
        // resume.
        infoFragment.setInfo(info);
        switchToFragment(infoFragment, true, infoFragment.toString());
    }
}
