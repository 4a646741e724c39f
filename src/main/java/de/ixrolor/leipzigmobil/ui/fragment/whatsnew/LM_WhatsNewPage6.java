package de.ixrolor.leipzigmobil.ui.fragment.whatsnew;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorBaseFragment;

/**
 * Fragment used to display the last of the "Whats new in Leipzig Mobil" items.
 */
public class LM_WhatsNewPage6 extends LM_WhatsNewPage {
	
	/**
	 * Listener to signal the host that the whats new pages are finished
	 */
	public interface WhatsNewPage6Listener extends IxroLorBaseFragment.IxroLorBaseListener {
		public void whatsNewFinished();
	}
	
	private WhatsNewPage6Listener mListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.whats_new_page_lm, container, false);
		return view;
	}
	
	/**
	 * The host listener must implement WhatsNewPage6Listener, or attaching fails with a
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			mListener = (WhatsNewPage6Listener) super.mListener;
		} catch (ClassCastException e){
			throw new ClassCastException(super.mListener + " must implement WhatsNewListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		descriptionTextView.setText(getString(R.string.id_605));
		setImageResource(R.drawable.whats_new_6);
		// Signals the end when this page is created as the one shown; the pager creates it ahead
		// of time as hidden page (see setUserVisibleHint). It fires again each time the page is
		// recreated.
		if (getUserVisibleHint()) {
			mListener.whatsNewFinished();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// the pager shows the page it created ahead of time
		if (isVisibleToUser && isAdded()) {
			mListener.whatsNewFinished();
		}
	}
}
