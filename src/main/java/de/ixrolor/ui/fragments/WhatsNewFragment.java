/*
 * Hosts a paged "what's new" screen: a ViewPager of page fragments with a circle indicator under
 * it. The pages are named by class name, with three built-in pages by default, and the list can be
 * replaced through setPagerFragments. In onActivityCreated a PagerAdapter on the child fragment
 * manager is attached to the pager and the indicator is bound to it; onDestroyView detaches the
 * adapter again. The adapter creates each page by its class name and puts that name into the
 * page's arguments under "FragmentIdentifier". The WhatsNewPageListener callbacks have empty
 * bodies.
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

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

/**
 * 
 * Hauptfragment fuer die Was ist neu Seite.
 * Das Fragment besteht aus einem PageView und dem dazugehoerigen Pagecontroll.
 * 
 */
public class WhatsNewFragment extends IxroLorBaseFragment implements WhatsNewPage.WhatsNewPageListener {

	private static final String LOG_TAG = "WhatsNewFragment";

	/**
	 * Default pages in display order; each entry must name a Fragment subclass that
	 * Fragment.instantiate can create.
	 */
	private static final String[] PAGER_FRAGMENTS = {
		WhatsNewPage1.class.getName(),
		WhatsNewPage2.class.getName(),
		WhatsNewPage3.class.getName()
	};
	
	protected WhatsNewListener mListener;
	/**
	 * Sets both the number and the order of pages; getCount reads its length and getItem indexes
	 * it by position.
	 */
	private String[] pagerFragments = PAGER_FRAGMENTS;
	private PagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.whats_new_fragment, container, false);
		return v;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (WhatsNewListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener+" must implement "+WhatsNewListener.class.getName());
		}
	}

	/**
	 * The adapter reads this array whenever it needs a count or a new page, so a change affects
	 * only pages not yet created.
	 */
	public void setPagerFragments(String[] pagerFragments) {
		this.pagerFragments = pagerFragments;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The child fragment manager nests the pages inside this fragment, so they share its
		// lifecycle.
		FragmentManager fragmentManager = getChildFragmentManager();
		pagerAdapter = new PagerAdapter(fragmentManager);
		ViewPager pager = (ViewPager) getView().findViewById(R.id.whats_new_pager);
		
		Log.v(LOG_TAG, "pager: existing adapter="+pager.getAdapter());
		pager.setAdapter(pagerAdapter);
		

		CirclePageIndicator pagerIndicator = (CirclePageIndicator) getView().findViewById(R.id.whats_new_page_indicator);
		// Bound after the adapter is set, because the indicator takes its page count from the
		// pager's adapter.
		pagerIndicator.setViewPager(pager);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Adapter vom Pager loesen
		((ViewPager) getView().findViewById(R.id.whats_new_pager)).setAdapter(null);
	}

	@Override
	public String getPiwikTyp() {
		return "Service";
	}

	/*
	 * Das Fragment selbst reagiert nicht auf ein Result.
	 */
	@Override
	public boolean onActivityResult(Fragment caller, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Called only for positions the fragment manager holds no page for yet; the page is
		 * created by the class name at that position.
		 */
		@Override
		public Fragment getItem(int position) {
			Log.i(LOG_TAG, String.valueOf(position));
			Fragment fragment = Fragment.instantiate(getActivity(), pagerFragments[position]);
			// Ein Fragment braucht noch den FragmentIdentificator -> Name der Fragment-Klasse
			// Den packen wir in die argumente!
			Bundle args = new Bundle();
			final ArrayList<String> fragmentIdentifier = new ArrayList<String>();
			// The identifier is the runtime class name of the new page, which for a page created
			// by name matches pagerFragments[position].
			fragmentIdentifier.add(fragment.getClass().getName());
			args.putStringArrayList("FragmentIdentifier", fragmentIdentifier);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return pagerFragments.length;
		}

	}
	
	/**
	 * Empty implementations; this fragment takes no action on the page callbacks.
	 */
	@Override
	public void userInput(BaseFragment caller) {

	}

	@Override
	public void onResume(BaseFragment caller) {

	}

	@Override
	public void onDestroyView(BaseFragment caller) {

	}

	@Override
	public void onFragmentActivityCreated(BaseFragment caller, Bundle savedInstanceState) {

	}

	public interface WhatsNewListener extends IxroLorBaseListener {

		void whatsNewFinished();
	}

}
