/*
 * Shows a single-choice list of bike ids inside an alert dialog and reports the picked id back to
 * a fragment through its onActivityResult. The ids come from the NextBikeAdditionalInfo given via
 * setInfo, or after recreation from the saved state. They are kept in shownBikeIds so
 * onSaveInstanceState can store them again. Tapping a row only records selectedBikeId; nothing is
 * sent until OK or Cancel is pressed.
 */
package de.ixrolor.leipzigmobil.ui.nextbike.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.NextBikeAdditionalInfo;
import de.ixrolor.leipzigmobil.R;

import java.util.ArrayList;

public class NextBikeSelectBikeDialog extends DialogFragment {

	/**
	 * Key of the Intent extra that carries the chosen bike id to the target fragment when OK is
	 * pressed.
	 */
	public static final String PARAM_SELECTED_BIKE = "selection";

	/**
	 * Receiver and request code set through setTargetFragment; both button handlers send nothing
	 * when the receiver is null.
	 */
	private Fragment targetFragment;
	private int targetRequestCode;

	private static final String STATE_BIKE_IDS = "bikeIds";

	private String selectedBikeId = null;
	private NextBikeAdditionalInfo info;
	private ArrayList<String> shownBikeIds;

	public NextBikeAdditionalInfo getInfo() {
		return info;
	}

	public void setInfo(NextBikeAdditionalInfo info) {
		this.info = info;
	}

	protected View dialogView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.nextbike_selection_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.LMPickerStyle);

		builder.setView(dialogView);
		builder.setTitle(R.string.id_138);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// OK reports RESULT_OK only when a non-empty id was tapped; with no
						// selection the intent is still sent, but with RESULT_CANCELED and a null
						// extra.
						if (targetFragment != null) {
							Intent intent = new Intent();
							intent.putExtra(PARAM_SELECTED_BIKE,
									selectedBikeId);
							targetFragment.onActivityResult(targetRequestCode,
									(!TextUtils.isEmpty(selectedBikeId)) ? Activity.RESULT_OK
											: Activity.RESULT_CANCELED, intent);
						}
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Cancel sends no intent, so the receiver gets null data.
						if (targetFragment != null) {
							targetFragment.onActivityResult(targetRequestCode,
									Activity.RESULT_CANCELED, null);
						}
					}
				});

		return builder.create();
	}

	@Override
	public void setTargetFragment(@Nullable Fragment fragment, int requestCode) {
		targetFragment = fragment;
		targetRequestCode = requestCode;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);

		// The list is filled at once from ids already in memory, so the loading indicator of the
		// shared layout is hidden straight away.
		dialogView.findViewById(R.id.progress).setVisibility(View.GONE);

		// setInfo must be called before the activity is created. After recreation the bike ids
		// are restored from savedInstanceState.
		final ArrayList<String> bikeIds = (info != null) ? info.getBikeIds()
				: arg0.getStringArrayList(STATE_BIKE_IDS);
		// Kept so that onSaveInstanceState puts the same list into the bundle.
		shownBikeIds = bikeIds;

		ListView listView = (ListView) dialogView.findViewById(R.id.listView);

		SearchResultAdapter searchResultAdapter = new SearchResultAdapter(
				getActivity(), bikeIds);

		listView.setAdapter(searchResultAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The row index maps straight to the id list because the adapter is backed by that
				// same list; for ids "12" and "34", a tap on row 1 selects "34".
				selectedBikeId = bikeIds.get(position);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(STATE_BIKE_IDS, shownBikeIds);
	}

	private class SearchResultAdapter extends ArrayAdapter<String> {

		Activity activity;

		SearchResultAdapter(Activity activity, ArrayList<String> bikeIds) {
			// Rows are not built from the layout passed here, because getView inflates the
			// platform single-choice item itself.
			super(activity, R.layout.list_item_single_choice, bikeIds);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused and only its text is replaced.
			View view = convertView;

			// create view if new
			if (view == null) {
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				view = layoutInflater.inflate(
						android.R.layout.simple_list_item_single_choice,
						parent, false);
			}

			// fill in values
			String bike = getItem(position);
			TextView textView = (TextView) view
					.findViewById(android.R.id.text1);
			// String.valueOf turns a null id into the text "null" instead of throwing.
			textView.setText(String.valueOf(bike));

			notifyDataSetChanged();

			return view;
		}
	}
}
