/*
 * Hosts LMTransportFilterFragment and carries the transport filter between this screen and its
 * caller through intent extras. When the fragment's activity is created, the launching intent's
 * extras seed its source, transport masks, date, dwelling time, mode and return-journey flag. The
 * current choice goes back to the caller as a RESULT_OK intent under the same PARAM keys. This
 * happens both when the fragment applies the filter and when the user presses back. The caller
 * must read the result with these constants.
 */
package de.ixrolor.leipzigmobil.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.fragment.LMTransportFilterFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;

import org.joda.time.DateTime;

public class LMTransportFilterActivity extends IxroLorActionBarActivity implements
		LMTransportFilterFragment.LMTransportFilterListener {

	/**
	 * These keys are used both to read the launching intent and to write the result intent.
	 */
	public static final String PARAM_PT_TRANSPORT_TYPE = "ptTransportType";
	public static final String PARAM_IV_TRANSPORT_TYPE = "ivTransportType";
	public static final String PARAM_DESTINATION = "destination";
	public static final String PARAM_ORIGIN = "origin";
	public static final String PARAM_TRANSPORT_TYPE_SOURCE = "transportTypeSource";
	public static final String PARAM_DATE = "date";
	public static final String PARAM_DWELLING_TIME = "dwellingTime";
	public static final String PARAM_RETURN_JOURNEY = "returnJourney";
	public static final String PARAM_MODE = "mode";

	private LMTransportFilterFragment fragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lm_transport_filter_activity);
	}

	@Override
	public boolean onActivityResult(final Fragment fragment, final int requestCode, final int resultCode,
			final Intent data) {
		// Returning false leaves activity results unhandled here.
		return false;
	}

	@Override
	public void onFragmentActivityCreated(final BaseFragment fragment, final Bundle savedInstanceState) {
		if (fragment instanceof LMTransportFilterFragment) {
			// Kept so that onBackPressed can read the fragment's current selection; while it is
			// null, back behaves as usual.
			this.fragment = (LMTransportFilterFragment) fragment;
			final Intent intent = this.getIntent();
			final LMTransportFilterFragment.TRANSPORT_FILTER_SOURCE source = (LMTransportFilterFragment.TRANSPORT_FILTER_SOURCE) intent
					.getSerializableExtra(PARAM_TRANSPORT_TYPE_SOURCE);
			this.fragment.setSource(source);
			this.fragment.setTransportFilter(intent.getStringExtra(PARAM_PT_TRANSPORT_TYPE),
					intent.getStringExtra(PARAM_IV_TRANSPORT_TYPE));
			// 0 stands for "no date": an absent extra gives a null connection date, and the epoch
			// instant itself cannot be passed.
			final long mills = intent.getLongExtra(PARAM_DATE, 0);
			this.fragment.setConnectionDate(mills != 0 ? new DateTime(mills) : null);
			// Falls back to 120 when the caller sends no dwelling time.
			this.fragment.setDwellingTime(intent.getIntExtra(PARAM_DWELLING_TIME, 120));
			this.fragment.setMode(intent.getStringExtra(PARAM_MODE));
			this.fragment.setReturnJourney(intent.getBooleanExtra(PARAM_RETURN_JOURNEY, false));
		}
	}

	@Override
	public void onDestroyView(final BaseFragment fragment) {
		// ignore
	}

	@Override
	public void userInput(final BaseFragment fragment) {
		// ignore
	}

	@Override
	public void onResume(final BaseFragment fragment) {
		// ignore
	}

	@Override
	public void onApplyTransportFilter(final Fragment fragment, final String ptMask, final String ivMask,
			final DateTime date, final String mode, final boolean returnJourney, final int dwellingTime) {
		final Intent intent = new Intent();
		intent.putExtra(PARAM_PT_TRANSPORT_TYPE, ptMask);
		intent.putExtra(PARAM_IV_TRANSPORT_TYPE, ivMask);
		intent.putExtra(PARAM_RETURN_JOURNEY, returnJourney);
		intent.putExtra(PARAM_DWELLING_TIME, dwellingTime);
		// A null date is written as 0, matching how onFragmentActivityCreated reads PARAM_DATE.
		intent.putExtra(PARAM_DATE, date == null ? 0 : date.getMillis());
		// A null or empty mode is returned as "DEP".
		intent.putExtra(PARAM_MODE, TextUtils.isEmpty(mode) ? "DEP" : mode);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		if (this.fragment != null) {
			// Back returns the current selection as a result instead of cancelling. The combined
			// mask is split by the lengths of the current selections; for example, with a pt
			// selection of length 5, an iv selection of length 3 and newMask "11010101", ptMask is
			// "11010" and ivMask is "101". newMask must be at least as long as both together, or
			// substring throws.
			final String newMask = this.fragment.createTransportSelectionString(this.fragment.transportSelection);
			final String ptMask = newMask.substring(0, this.fragment.currentPtSelection.length());
			final String ivMask = newMask.substring(this.fragment.currentPtSelection.length(),
					this.fragment.currentPtSelection.length() + this.fragment.currentIvSelection.length());

			final Intent intent = new Intent();
			intent.putExtra(PARAM_PT_TRANSPORT_TYPE, ptMask);
			intent.putExtra(PARAM_IV_TRANSPORT_TYPE, ivMask);
			intent.putExtra(PARAM_RETURN_JOURNEY, this.fragment.returnJourney);
			intent.putExtra(PARAM_DWELLING_TIME, this.fragment.dwellingTime);
			intent.putExtra(PARAM_DATE, this.fragment.connectionTime == null ? 0
					: this.fragment.connectionTime.getMillis());
			intent.putExtra(PARAM_MODE, TextUtils.isEmpty(this.fragment.mode) ? "DEP" : this.fragment.mode);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		} else {
			// Before the fragment is known, the default back handling runs and this class sets no
			// result.
			super.onBackPressed();
		}
	}
}
