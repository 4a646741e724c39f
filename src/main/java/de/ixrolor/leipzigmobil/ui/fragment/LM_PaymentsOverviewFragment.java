/*
 * A deprecated fragment that shows four booking and ticket screens as swipeable tabs in a
 * ViewPager with a green tab strip. Each tab's fragment is created by reflection from a class name
 * in PAGER_FRAGMENTS, and its title comes from the string resource at the same index in
 * PAGER_FRAGMENTS_TITLES. In onCreate the fragment registers itself with the hosting
 * NavigationDrawerActivity as the listener for three of the page classes. Every listener callback
 * it receives does nothing.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.taxi.search.TaxiHistoryFragment;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookingsFragment;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoBookingsFragment;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.NavigationDrawerActivity;
import de.ixrolor.payment.ui.MyTicketsFragment;

import java.util.ArrayList;

@Deprecated
public class LM_PaymentsOverviewFragment extends IxroLorBaseFragment implements  TeilAutoBookingsFragment.TeilAutoBookingsListener, NextBikeBookingsFragment.NextBikeRentalsListener {

    /**
     * Read by getPageTitle at the same position as PAGER_FRAGMENTS, so both arrays must keep the
     * same length and order. Otherwise a tab shows the wrong title or getPageTitle throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] PAGER_FRAGMENTS_TITLES = new int[] {R.string.id_501,R.string.id_502,R.string.id_503,R.string.id_505};
    /**
     * The order of these names sets the tab order, and getCount returns the array's length.
     */
    private static final String[] PAGER_FRAGMENTS = new String[] {
            MyTicketsFragment.class.getName(),
            NextBikeBookingsFragment.class.getName(),
            TeilAutoBookingsFragment.class.getName(),

            TaxiHistoryFragment.class.getName()};
    private ViewPager pager;

    //------------------------------------------------------------------------
    //-- Life cycle
    //------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the views pager and pager_header, because onActivityCreated
        // looks both up and casts them.
        return inflater.inflate(R.layout.payments_overview_fragment, container, false);
    }

    @Override
    public String getTitle() {
        return getString(R.string.id_504);
    }

    @Override
    public String getPiwikTyp(){
        return "Ticket";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView has already returned the layout. The child
        // fragment manager is used so the pages are nested children of this fragment rather than
        // of the activity.
        pager = (ViewPager) getView().findViewById(R.id.pager);
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        PagerTabStrip strip = (PagerTabStrip) getView().findViewById(R.id.pager_header);
        strip.setTabIndicatorColor(getResources().getColor(R.color.ixrolor_green));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a NavigationDrawerActivity, or these casts throw ClassCastException.
        // Listeners are registered for the NextBike, TeilAuto and taxi history class names.
        // MyTicketsFragment is not among them.
        super.onCreate(savedInstanceState);
        ((NavigationDrawerActivity) getActivity()).addFragmentListener(NextBikeBookingsFragment.class.getName(),this);
        ((NavigationDrawerActivity) getActivity()).addFragmentListener(TeilAutoBookingsFragment.class.getName(), this);
        ((NavigationDrawerActivity) getActivity()).addFragmentListener(TaxiHistoryFragment.class.getName(), this);
    }

    //------------------------------------------------------------------------
    //-- IxroLorBaseFragmentListener
    //------------------------------------------------------------------------

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {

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

    //------------------------------------------------------------------------
    //-- TeilAutoBookingsFragmentListener
    //------------------------------------------------------------------------


    @Override
    public void onNoBookingsAvailable() {
        // do nothing
    }

    @Override
    public void onServerError(String msg) {
        // do nothing
    }



    //------------------------------------------------------------------------
    //-- inner classes
    //------------------------------------------------------------------------


    private class FragmentAdapter extends FragmentPagerAdapter{

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGER_FRAGMENTS.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position.
            // Each new page gets a one-element "FragmentIdentifier" list naming its own class;
            // position 1, for example, yields ["…NextBikeBookingsFragment"].
            Fragment fragment = Fragment.instantiate(getActivity(),PAGER_FRAGMENTS[position]);
            Bundle args = new Bundle();
            ArrayList<String> fragmentIdentifier = new ArrayList<>();
            fragmentIdentifier.add(fragment.getClass().getName());
            args.putStringArrayList("FragmentIdentifier", fragmentIdentifier);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(PAGER_FRAGMENTS_TITLES[position]);
        }
    }


}
