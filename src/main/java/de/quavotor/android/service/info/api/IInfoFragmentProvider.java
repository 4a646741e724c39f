/*
 * Fragment provider that switches to the info screen, either by key or with an IInfo already
 * built.
 */
package de.quavotor.android.service.info.api;

import de.quavotor.android.appcore.api.ui.IFragmentProvider;

public interface IInfoFragmentProvider extends IFragmentProvider {

    void switchToInfoFragment(String key);

    void switchToInfoFragment(IInfo info);
}
