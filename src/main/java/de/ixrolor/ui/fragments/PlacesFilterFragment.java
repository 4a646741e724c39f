/*
 * Shows the filterable POI categories of the current region as pages in a ViewPager, eight per
 * page, each page a PlacesFilterSubFragment. Each page gets its index range and the current filter
 * through its arguments. Taps and long presses on those pages reach this fragment through the host
 * activity's listener registration. They change poiFilter, the list of POI type strings being
 * shown, which is then passed to the host listener. mSubFragmentList keeps every created page so a
 * long press can update all of them together.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.PoiContainer;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.NavigationDrawerActivity;
import de.ixrolor.ui.departure.SearchMapActivity;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

public class PlacesFilterFragment extends IxroLorBaseFragment implements PlacesFilterSubFragment.SubFilterListener {

	public interface PlacesFilterListener extends IxroLorBaseListener {
		void onUpdatePoiFilter(ArrayList<String> poiFilter, PoiCategory cat, boolean check);
		void onUpdateAfterLongpress(ArrayList<String> poiFilter, PoiCategory cat);
	}

	private ArrayList<PlacesFilterSubFragment> mSubFragmentList;

	protected PlacesFilterListener mListener;

	// PagerAdapter for poi-filter
	private PagerAdapter pagerAdapter;

	protected ArrayList<String> poiFilter;

	protected PoiContainer poiContainer;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		try {
			mListener = (PlacesFilterListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement PlacesFilterListener");
		}
	}

	@Override
	public String getPiwikTyp() {
		return "Map";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.places_filter_fragment, container, false);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sub-fragment events are routed through the host activity, keyed by the sub-fragment
		// class name. Under any other activity type nothing is registered, and clicks on the pages
		// do not reach this fragment.
		if (getActivity() instanceof SearchMapActivity) {
			((SearchMapActivity)getActivity()).addFragmentListener(PlacesFilterSubFragment.class.getName(), this);
		} else if (getActivity() instanceof NavigationDrawerActivity) {
			((NavigationDrawerActivity)getActivity()).addFragmentListener(PlacesFilterSubFragment.class.getName(), this);			
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		poiContainer = BaseApp.getInstance().getRegion().getPoiContainer();
		// A filter handed in through setPoiFilter before this point is kept. Otherwise every
		// filterable category starts out shown.
		if (poiFilter == null) {
			poiFilter = poiContainer.getFilterablePoiCategoriesAsString();
		}
		setupFilterView();
	}

	/**
	 * The list is stored as given, not copied. Pages created afterwards receive it in their
	 * arguments.
	 */
	public void setPoiFilter(ArrayList<String> poiFilter) {
		this.poiFilter = poiFilter;
	}

	private void setupFilterView() {

		FragmentManager fragmentManager = getChildFragmentManager();
		pagerAdapter = new PagerAdapter(fragmentManager);

		ViewPager pager = (ViewPager) getView().findViewById(R.id.near_stations_pager);
		pager.setAdapter(pagerAdapter);

		// Bind the page indicator
		CirclePageIndicator pagerIndicator = (CirclePageIndicator) getView().findViewById(R.id.near_stations_page_indicator);
		pagerIndicator.setViewPager(pager);

		// if we only have one page, we hide the indicator
		if (pagerAdapter.getCount() == 1) {
			pagerIndicator.setVisibility(View.INVISIBLE);
		}
	}

	private class PagerAdapter extends FragmentPagerAdapter {

		private static final int MAX_POI_PER_PAGE = 8;

		/**
		 * The initializer reads poiContainer, so the adapter can only be built after
		 * onActivityCreated has set it.
		 */
		private ArrayList<PoiCategory> categories = poiContainer.getFilterablePoiCategories();
		private int numberOfPages; // number of pages

		public PagerAdapter(FragmentManager fm) {
			super(fm);

			int poiCount = categories.size();
			// Rounds up to whole pages. Example: 17 categories give 17/8 = 2 pages plus 1 for the
			// remainder, so 3. Exactly 16 give 2, and 0 give 0.
			int extraPage = (poiCount % MAX_POI_PER_PAGE == 0) ? 0 : 1;
			numberOfPages = (poiCount / MAX_POI_PER_PAGE) + extraPage;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = Fragment.instantiate(getActivity(), 
					PlacesFilterSubFragment.class.getName());
			Bundle args = new Bundle();
			ArrayList<String> fragmentIdentifier = new ArrayList<String>();
			fragmentIdentifier.add(PlacesFilterSubFragment.class.getName());
			args.putStringArrayList("FragmentIdentifier", fragmentIdentifier);
			args.putStringArrayList("poiFilter", poiFilter);
			int startIndex = position * MAX_POI_PER_PAGE;
			// The stop index is inclusive and clipped to the last category. Example: page 2 of 17
			// gives start 16 and stop min(16, 23) = 16, a single entry.
			int stopIndex = Math.min(categories.size() - 1, startIndex + MAX_POI_PER_PAGE - 1);
			args.putInt("KEY_START_INDEX", startIndex);
			args.putInt("KEY_STOP_INDEX", stopIndex);
			fragment.setArguments(args);
			if (mSubFragmentList == null) mSubFragmentList = new ArrayList<PlacesFilterSubFragment>();
			// Stored by page position so that a long press can reach every page.
			mSubFragmentList.add(position, (PlacesFilterSubFragment)fragment);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			// Pages restored by the fragment manager do not pass through getItem.
			if (mSubFragmentList == null) mSubFragmentList = new ArrayList<PlacesFilterSubFragment>();
			// New pages were already added by getItem during super.instantiateItem. The contains
			// check stops them being added a second time.
			if (!mSubFragmentList.contains(item)) mSubFragmentList.add((PlacesFilterSubFragment) item);
			return item;
		}

		@Override
		public int getCount() {
			return numberOfPages;
		}
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		// Returning false leaves the result unhandled here. The other listener callbacks below do
		// nothing.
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

	/**
	 * Toggles the category: a type in the filter is removed, a missing one is added. check is
	 * passed on to the listener unchanged and does not drive the toggle.
	 */
	private void onUpdatePoiFilter(PoiCategory category, boolean check) {
		if (poiFilter.contains(category.getPoiType())) {
			poiFilter.remove(category.getPoiType());
		} else {
			poiFilter.add(category.getPoiType());
		}
		mListener.onUpdatePoiFilter(poiFilter, category, check);
	}

	@Override
	public void onPOIClicked(PoiCategory category, boolean check) {
		onUpdatePoiFilter(category, check);		
	}

	@Override
	public void onPOILongPress(PoiCategory category) {
		// A long press on the only category left in the filter resets it to all. Any other long
		// press keeps only the pressed one. Example: filter [X] with a long press on X shows
		// everything again, while a long press on Y gives [Y].
		if (poiFilter!= null && poiFilter.size() == 1 && poiFilter.get(0).equalsIgnoreCase(category.getPoiType())) {			

			// Remove "single poi" filter, everything will be shown again:			
			for (PlacesFilterSubFragment tmpFragment : mSubFragmentList) {
				tmpFragment.enableAllCategories();
			}
			// reset filter to all filterable categories
			poiFilter = poiContainer.getFilterablePoiCategoriesAsString();
			for (PlacesFilterSubFragment tmpFragment : mSubFragmentList) {
				tmpFragment.getArguments().putStringArrayList("poiFilter", poiFilter);
			}
			// The reset case passes a null category. The isolating branch passes the pressed
			// category.
			mListener.onUpdateAfterLongpress(poiFilter, null);
			
		} else {
			// deactivate all but the one we have chosen
			for (PlacesFilterSubFragment tmpFragment : mSubFragmentList) {
				tmpFragment.disableAllCategories(category);
			}
			// Every page first disables all categories except the pressed one. The filter then
			// becomes a fresh one-entry list.
			poiFilter = new ArrayList<String>();
			poiFilter.add(category.getPoiType());
			for (PlacesFilterSubFragment tmpFragment : mSubFragmentList) {
				tmpFragment.getArguments().putStringArrayList("poiFilter", poiFilter);
			}
			mListener.onUpdateAfterLongpress(poiFilter, category);
		}
	}
}
