/*
 * Shows four booking lists as swipeable pages in a ViewPager with a circle indicator: tickets,
 * TeilAuto bookings, NextBike bookings and taxi history. The host has to implement a listener
 * interface that combines the listeners of all four pages. The pages are created in setupViewPager
 * from onActivityCreated and kept in fields. Permission results are passed on only to the tickets
 * page.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.taxi.search.TaxiHistoryFragment;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookingsFragment;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoBookingsFragment;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.ui.MyTicketsFragment;

public class LMMyTicketsFragment extends IxroLorBaseFragment {

  /**
   * Mandatory interface needed to be implemented by the host of the
   * {@link LMMyTicketsFragment}.
   */
  public interface LMMyTicketsListener extends MyTicketsFragment.MyTicketsListener, TeilAutoBookingsFragment.TeilAutoBookingsListener, NextBikeBookingsFragment.NextBikeRentalsListener, TaxiHistoryFragment.TaxiHistoryListener {
  }

  /**
   * Hides super.mListener with the narrower type; onAttach fills it from the base field.
   */
  private LMMyTicketsListener mListener;

  private FragmentPagerAdapter pagerAdapter;
  private MyTicketsFragment myTicketsFragment;
  private TeilAutoBookingsFragment teilAutoBookFragment;
  private TaxiHistoryFragment taxiHistoryFragment;
  private NextBikeBookingsFragment nextBikeBookingsFragment;

  @Override
  public void onAttach(Activity activity) {
    // The base attach runs first, because the cast reads super.mListener.
    super.onAttach(activity);

    // Verify that the host activity implements the callback interface
    try {
      // Instantiate the MyTicketsListener so we can send events to the host
      mListener = (LMMyTicketsListener) super.mListener;
    } catch (ClassCastException e) {
      // The activity doesn't implement the interface, throw exception
      throw new ClassCastException(super.mListener + " must implement LMMyTicketsListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.lm_my_tickets_fragment, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setupViewPager();
  }

  @Override
  public String getTitle() {
    // This title is also given to every page, so all page titles are the same.
    return getString(R.string.id_2685);
  }

  @Override
  public String getPiwikTyp() {
    // Fixed type string returned for this screen.
    return "Ticket";
  }

  @Override
  public void onResume() {
    super.onResume();
    // Switched off on every resume, so this screen adds no items to the options menu.
    setHasOptionsMenu(false);
  }

  private void setupViewPager() {
    /*-- ViewPager Related Code --*/
    FragmentManager fragmentManager = getChildFragmentManager();
    // The pages are children of this fragment through getChildFragmentManager, so they belong to
    // its lifecycle.
    ViewPager tickets_pager = (ViewPager) getView().findViewById(R.id.tickets_pager);
    CirclePageIndicator tickets_page_indicator = (CirclePageIndicator) getView().findViewById(R.id.tickets_page_indicator);
    myTicketsFragment = new MyTicketsFragment();
    myTicketsFragment.setTitle(getTitle());
    teilAutoBookFragment = new TeilAutoBookingsFragment();
    teilAutoBookFragment.setTitle(getTitle());
    nextBikeBookingsFragment = new NextBikeBookingsFragment();
    nextBikeBookingsFragment.setTitle(getTitle());
    taxiHistoryFragment = new TaxiHistoryFragment();
    taxiHistoryFragment.setTitle(getTitle());

    pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
      @Override
      public int getCount() {
        // The count must match the cases in getItem; any position outside 0 to 3 gives null.
        return 4;
      }

      @Override
      public Fragment getItem(int position) {
        IxroLorBaseFragment fragment = null;
        switch (position) {
          case 0:
            fragment = myTicketsFragment;
            break;
          case 1:
            fragment = teilAutoBookFragment;
            break;
          case 2:
            fragment = nextBikeBookingsFragment;
            break;
          case 3:
            fragment = taxiHistoryFragment;
            break;
        }

        return fragment;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        // The page title comes from getItem, so each position must give a non-null BaseFragment.
        return ((BaseFragment) getItem(position)).getTitle();
      }
    };

    tickets_pager.setAdapter(pagerAdapter);
    tickets_page_indicator.setViewPager(tickets_pager);

    // only one page, so no dots needed at the bottom
    if (pagerAdapter.getCount() == 1) {
      tickets_page_indicator.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // The result goes to the base class first and then only to the tickets page. The null check
    // covers calls made before setupViewPager has run.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (myTicketsFragment != null) {
      myTicketsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
