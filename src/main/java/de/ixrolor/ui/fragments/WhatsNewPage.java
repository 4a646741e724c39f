/*
 * Base class for a single "what's new" page. onAttach requires the base listener to be a
 * WhatsNewPageListener. onActivityCreated looks up the title, description and image views, so each
 * subclass layout must contain those ids. Subclasses call super.onActivityCreated first and then
 * fill those views.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;

public class WhatsNewPage extends IxroLorBaseFragment {

	/**
	 * The base listener narrowed in onAttach; the interface adds no methods of its own.
	 */
	protected WhatsNewPageListener mListener;
	
	protected TextView titleTextView;
	protected TextView descriptionTextView;
	protected ImageView imageView;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (WhatsNewPageListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener+" must implement "+WhatsNewPageListener.class.getName());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// These lookups need the view from onCreateView, so the fields stay null until this method
		// has run.
		titleTextView = (TextView) getView().findViewById(R.id.whats_new_title);
		descriptionTextView = (TextView) getView().findViewById(R.id.whats_new_desription);
		imageView = (ImageView) getView().findViewById(R.id.whats_new_image);
	}

	@Override
	public String getPiwikTyp() {
		return "Service";
	}

	public interface WhatsNewPageListener extends IxroLorBaseListener {
		
	}
}
