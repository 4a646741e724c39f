/*
 * Keeps the foot-path map as the base fragment builds it, then turns off the map view's built-in
 * zoom buttons.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.os.Bundle;

import de.ixrolor.ui.fragments.FootPathMapFragment;

public class LM_FootPathMapFragment extends FootPathMapFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMapView().setBuiltInZoomControls(false);
    }
}
