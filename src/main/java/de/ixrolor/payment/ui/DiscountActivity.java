/*
 * Hosts a discount screen for one ticket. The ticket arrives as a JSON string in the launching
 * intent and is parsed once in onCreate. It is handed to the DiscountFragment when that fragment
 * reports that its activity was created. The fragment's listener callbacks come back here to close
 * the screen or to open a share dialog.
 */
package de.ixrolor.payment.ui;

import android.content.Intent;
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

public class DiscountActivity extends IxroLorActionBarActivity implements DiscountFragment.DiscountListener{
	
	public final static String PARAM_TICKET = "Ticket";
	
	Ticket ticket;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_activity);

		try {
			// Any parse failure is only logged and leaves ticket null; the fragment then receives
			// null and shows nothing.
			ticket = TicketJSONParser.createTicket(JSONUtil.stringToJSONObject(getIntent().getStringExtra(PARAM_TICKET)));
		} catch (Exception e) {
			Log.e("Discount", "Failed to parse ticket", e);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		
		// Only a DiscountFragment gets the ticket; other fragments are ignored.
		if(fragment instanceof DiscountFragment){
			DiscountFragment mFragment = (DiscountFragment) fragment;
			mFragment.setTicket(ticket);
		}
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

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onShowTicket(DiscountFragment fragment) {
		finish();
	}

	@Override
	public void shareTicketInfo(Ticket ticket) {
		// A null ticket, for example after a failed parse, opens no dialog.
		if (ticket == null) {
			return;
		}
		TicketShareDialog dialog = new TicketShareDialog();
		Bundle args = new Bundle();
		// The dialog gets the ticket as its JSON description under the key "Ticket".
		args.putString("Ticket", ticket.getJsonDescription());
		dialog.setArguments(args);
		
		dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
	}

	@Override
	public boolean onActivityResult(Fragment launcher, int requestCode, int resultCode, Intent data) {
		return false;
	}

}
