/*
 * Leaves the static news category hook empty; everything else is inherited.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import de.ixrolor.ui.fragments.ServiceFragment;

public class LMServiceFragment extends ServiceFragment {

    @Override
    protected void addStaticNewsCategories() {
    }
}
