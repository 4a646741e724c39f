/*
 * Keeps zooming enabled in the net plan web view, so pinch gestures still work, while hiding the
 * on-screen zoom buttons.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.os.Bundle;

import de.ixrolor.ui.fragments.NetPlanDetailFragment;

public class LM_NetPlanDetailFragment extends NetPlanDetailFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getWebView().getSettings().setBuiltInZoomControls(true);
        getWebView().getSettings().setDisplayZoomControls(false);
    }
}
