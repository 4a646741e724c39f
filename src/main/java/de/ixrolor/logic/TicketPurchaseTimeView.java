/*
 * Shows in a TextView the whole seconds since a ticket's stored purchase time, refreshing every
 * second through a Handler. The view is hidden once the difference is negative or reaches 121
 * seconds. start must run before stop has anything to cancel, and with no stored time (-1) start
 * just hides the view.
 */
package de.ixrolor.logic;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import de.ixrolor.payment.logic.TicketTimes;

public class TicketPurchaseTimeView {
	
	private final TextView view;
	private final long purchaseDate;
	
	
	private Handler mHandler;	
	
	private Runnable updateTicketTime = new Runnable() {
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			long diffTime = currentTime - purchaseDate;

			// Only update times for two minutes after purchase
			if (diffTime >= 0 && diffTime < 121*1000) {
				String strDiffTime = Long.toString(diffTime/1000);
				view.setText(strDiffTime);
				
				mHandler.postDelayed(this, 1000);
			} else {
				view.setVisibility(View.GONE);
				
				mHandler.removeCallbacks(updateTicketTime);
			}
		}
	};
	
	public TicketPurchaseTimeView(TextView timeView, String id) {
		view = timeView;
		purchaseDate = new TicketTimes(timeView.getContext()).getTicketTime(id);
	}
	
	public void start() {
		if (purchaseDate != -1) {
			view.setText("");
			view.setVisibility(View.VISIBLE);
			
			// Created in start with the no-argument constructor, so start must run on a thread
			// with a Looper.
			mHandler = new Handler();
			mHandler.postDelayed(updateTicketTime, 0);
		} else {
			view.setVisibility(View.GONE);
		}		
	}
	
	public void stop() {
		if (mHandler != null) {
			mHandler.removeCallbacks(updateTicketTime);
		}
	}

}
