/*
 * Shows one ticket, parsed from the JSON in the PARAM_TICKET extra, in TicketDetailsFragment, and
 * opens the barcode, share and discount screens for it. When the ticket is discounted and the
 * caller set PARAM_SHOW_DISCOUNT_SCREEN, onResume opens DiscountActivity after a short delay run
 * on an AsyncTask. onPause cancels that wait, and a flag kept in the saved state stops the screen
 * from opening a second time.
 */
package de.ixrolor.payment.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.TicketJSONParser;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.ui.dialogs.TicketShareDialog;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;

public class TicketDetailsActivity extends IxroLorActionBarActivity implements TicketDetailsFragment.TicketDetailsListener {

	public static final String PARAM_TICKET = "Ticket";
	public static final String PARAM_SHOW_DISCOUNT_SCREEN = "showDiscount";

	private Ticket ticket;

	/**
	 * Wait in milliseconds before DiscountActivity is opened.
	 */
	protected static final long START_DISCOUNT_ACTIVITY_DELAY = 500L; // 0,5sec

	private AsyncTask<Void, Void, Void> startDiscountActivityTask;

	/**
	 * Set once DiscountActivity has been started and restored in onCreate, so later resumes and
	 * recreations skip it.
	 */
	private boolean discountActivityAlreadyStarted = false;

	private static final String KEY_DISCOUNT_ACTIVITY_ALREADY_STARTED = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ticket_details_activity);

		// A parse failure is only logged. The ticket stays null, so the discount check in onResume
		// is skipped and the fragment receives null.
		try {
			this.ticket = TicketJSONParser.createTicket(JSONUtil.stringToJSONObject(getIntent().getStringExtra(PARAM_TICKET)));
		} catch (Exception e) {
			Log.e("TicketDetails", "Failed to parse ticket", e);
		}

		if (savedInstanceState != null) {
			this.discountActivityAlreadyStarted = savedInstanceState.getBoolean(KEY_DISCOUNT_ACTIVITY_ALREADY_STARTED);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != this.ticket) {
			// Only launch discount activity, if the ticket is discounted
			if (this.ticket.isDiscounted() && !this.discountActivityAlreadyStarted) {
				boolean showDiscount = this.getIntent().getBooleanExtra(PARAM_SHOW_DISCOUNT_SCREEN, false);
				if (showDiscount) { // The discount screen is only opened when
									// explicitly requested by the caller
					this.startDiscountActivityTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... arg0) {
							try {
								// Sleeps on a background thread so the UI is not blocked during
								// the wait. cancel(true) from onPause interrupts it, and
								// onPostExecute then does not run.
								Thread.sleep(START_DISCOUNT_ACTIVITY_DELAY);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							// The ticket is forwarded as its JSON description under the same
							// PARAM_TICKET key this activity reads.
							Intent intent = new Intent(TicketDetailsActivity.this, getClassFor(DiscountActivity.class));
							intent.putExtra(PARAM_TICKET, ticket.getJsonDescription());
							startActivity(intent);
							discountActivityAlreadyStarted = true;
						}
					};
					this.startDiscountActivityTask.execute();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// In case the Activity is left before the delay ended
		if (this.startDiscountActivityTask != null) {
			this.startDiscountActivityTask.cancel(true);
			this.startDiscountActivityTask = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_DISCOUNT_ACTIVITY_ALREADY_STARTED, this.discountActivityAlreadyStarted);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		if (fragment instanceof TicketDetailsFragment) {
			TicketDetailsFragment ticketDetailsFragment = (TicketDetailsFragment) fragment;
			ticketDetailsFragment.setTicket(this.ticket);
		}
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
	}

	@Override
	public void userInput(BaseFragment fragment) {
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onResume(BaseFragment fragment) {
	}

	@Override
	public void showBarCode(TicketDetailsFragment ticketDetailsFragment, Ticket ticket) {
		// Barcode and ticket ID are passed as extras under the keys "BARCODE" and "ticketID".
		Intent intent = new Intent(this, getClassFor(BarcodeActivity.class));
		String barcode = ticket.getBarcode();
		intent.putExtra("BARCODE", barcode);
		intent.putExtra("ticketID", ticket.getId());
		startActivity(intent);
	}

	@Override
	public void shareTicketInfo(Ticket mTicket) {
		TicketShareDialog dialog = new TicketShareDialog();
		Bundle extras = new Bundle();
		// The dialog receives the ticket JSON under PARAM_TICKET and is tagged by its class name
		// in the support fragment manager.
		extras.putString(TicketDetailsActivity.PARAM_TICKET, mTicket.getJsonDescription());
		dialog.setArguments(extras);
		dialog.show(getSupportFragmentManager(), dialog.getClass().getName());

	}
}
