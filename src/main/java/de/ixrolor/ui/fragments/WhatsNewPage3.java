/*
 * Last page of the what's-new sequence. It inflates its own layout and fills the inherited title,
 * description and image views, putting the app name into the description. Its finish button ends
 * the hosting activity with RESULT_OK.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.uilib.R;

public class WhatsNewPage3 extends WhatsNewPage
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.whats_new_page_3, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		titleTextView.setText(getString(R.string.id_3489));

		descriptionTextView.setText(getString(R.string.id_3493, getApp().getAppName()));

		imageView.setImageDrawable(getResources().getDrawable(R.drawable.new_poi));

		getView().findViewById(R.id.whats_new_finish).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// RESULT_OK lets the activity that started this one tell a finished walkthrough
				// from one left with Back, which yields RESULT_CANCELED.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();

			}
		});
	}

}
