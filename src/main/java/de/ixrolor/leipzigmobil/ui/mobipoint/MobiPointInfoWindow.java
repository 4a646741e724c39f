/*
 * Extends the shared map info window for a mobility point so it offers car-sharing, bike and taxi
 * actions. initControls runs the base setup and then reads the additional information of the
 * search result, which must be a SearchPoi. Only when that information is a
 * MobiPointAdditionalInfo with at least one station does it reveal the action areas and show one
 * button per station present. Each click handler reads the information again at click time and
 * hands the matching station to the listener. The bike handler instead opens a bike selection
 * dialog, or shows a message when the station has no bikes.
 */
package de.ixrolor.leipzigmobil.ui.mobipoint;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.AdditionalInformation;
import de.ixrolor.baselib.logic.objects.MobiPointAdditionalInfo;
import de.ixrolor.baselib.logic.objects.NextBikeAdditionalInfo;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.nextbike.dialog.NextBikeSelectBikeDialog;
import de.ixrolor.ui.views.BaseInfoWindow;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MobiPointInfoWindow extends BaseInfoWindow {

    private Button teilAutoButton;
    private Button nextBikeButton;
    private Button taxiButton;

    public final static int REQUEST_CODE_NEXTBIKE = 21;

    public MobiPointInfoWindow(final Fragment fragment, final MapView mapView, final GeoPoint pHandlePoint,
                               INFOWINDOW_CALL_ORIGIN callOrigin, PoiCategory actionCategory) {
        super(fragment, mapView, pHandlePoint, callOrigin, actionCategory);
    }

    @Override
    protected void initControls() {
        // call parent to init the common stuff, later on add the things specific to this class
        super.initControls();

        // mSearchResult is cast without a check, so this window must only be built for SearchPoi
        // results.
        AdditionalInformation additionalInformation = ((SearchPoi) mSearchResult).getAdditionalInfoTransfer();

        // a mobi point may offer car sharing, next bike and taxi stations
        if ( additionalInformation instanceof MobiPointAdditionalInfo) {
            boolean hasTeilAuto = ((MobiPointAdditionalInfo) additionalInformation).getTeilAutoStation() != null;
            boolean hasNextBike = ((MobiPointAdditionalInfo) additionalInformation).getNextBikeStation() != null;
            boolean hasTaxi     = ((MobiPointAdditionalInfo) additionalInformation).getTaxiStation() != null;

            // With no station at all, the action areas and buttons keep the state the base layout
            // gave them.
            if (hasTeilAuto || hasNextBike || hasTaxi) {
                // show the action areas that hold the buttons
                mView.findViewById(R.id.bubble_divider_3).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.bubble_action_content2).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.bubble_divider_8).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.bubble_action_content8).setVisibility(View.VISIBLE);

                teilAutoButton = (Button) mView.findViewById(R.id.bubble_button4);
                nextBikeButton = (Button) mView.findViewById(R.id.bubble_button5);
                taxiButton = (Button) mView.findViewById(R.id.bubble_button9);

                teilAutoButton.setText(R.string.id_031);
                teilAutoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTeilAutoClicked();
                    }
                });

                nextBikeButton.setText(R.string.id_075);
                nextBikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onNextBikeClicked();
                    }
                });

                taxiButton.setText("Taxi buchen");
                taxiButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTaxiClicked();
                    }
                });

                // Buttons for absent stations are GONE rather than INVISIBLE, so they take no
                // space. For example, a point with only a bike station leaves just nextBikeButton
                // laid out.
                teilAutoButton.setVisibility(hasTeilAuto ? View.VISIBLE : View.GONE);
                nextBikeButton.setVisibility(hasNextBike ? View.VISIBLE : View.GONE);
                taxiButton.setVisibility(hasTaxi ? View.VISIBLE : View.GONE);
                // This divider shows only when all three stations exist, and is GONE if any one of
                // them is missing.
                mView.findViewById(R.id.bubble_divider_4).setVisibility((hasTeilAuto && hasNextBike && hasTaxi) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Hands the car-sharing station to the window listener as a POI action. Nothing happens if the
     * station is absent at click time.
     */
    protected void onTeilAutoClicked() {
        AdditionalInformation additionalInformation = ((SearchPoi) mSearchResult).getAdditionalInfoTransfer();

        if ( additionalInformation instanceof MobiPointAdditionalInfo) {
            SearchPoi teilAutoStation = ((MobiPointAdditionalInfo) additionalInformation).getTeilAutoStation();
            if (teilAutoStation != null) {
                mListener.onPoiAction(this, teilAutoStation, null);
            }
        }
    }

    protected void onNextBikeClicked() {
        AdditionalInformation additionalInformation = ((SearchPoi) mSearchResult).getAdditionalInfoTransfer();

        if ( additionalInformation instanceof MobiPointAdditionalInfo) {
            SearchPoi nextBikeStation = ((MobiPointAdditionalInfo) additionalInformation).getNextBikeStation();
            if (nextBikeStation != null) {
                // The station's own additional information is cast to NextBikeAdditionalInfo
                // unchecked, so a bike station must carry that type.
                NextBikeAdditionalInfo nextBikeInfo = (NextBikeAdditionalInfo) nextBikeStation.getAdditionalInfoTransfer();

                // An empty bike list shows the id_142 message instead of a dialog, since there is
                // no bike to choose.
                if (nextBikeInfo.getBikeIds().size() == 0){
                    Toast.makeText(mFragment.getActivity(),mFragment.getString(R.string.id_142),Toast.LENGTH_LONG).show();
                } else {
                    NextBikeSelectBikeDialog dialog = new NextBikeSelectBikeDialog();
                    dialog.setInfo((NextBikeAdditionalInfo) nextBikeStation.getAdditionalInfoTransfer());
                    dialog.show(mFragment.getChildFragmentManager(),dialog.getClass().getSimpleName());
                    // The target fragment is set with request code 31 so the dialog can report its
                    // result back to the hosting fragment.
                    dialog.setTargetFragment(mFragment, 31);
                }
            }
        }
    }

    /**
     * Works like the car-sharing handler, but routes the taxi station through onTaxiPoiAction.
     */
    protected void onTaxiClicked() {
        AdditionalInformation additionalInformation = ((SearchPoi) mSearchResult).getAdditionalInfoTransfer();

        if ( additionalInformation instanceof MobiPointAdditionalInfo) {
            SearchPoi taxiStation = ((MobiPointAdditionalInfo) additionalInformation).getTaxiStation();
            if (taxiStation != null) {
                mListener.onTaxiPoiAction(this, taxiStation, null);
            }
        }
    }
}
