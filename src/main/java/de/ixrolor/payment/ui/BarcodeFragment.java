/*
 * Displays a barcode image decoded from a Base64 string supplied by the host, together with a
 * control code and a purchase-time view for the ticket. The host must implement BarcodeListener,
 * which onAttach checks. The refresh menu item hides the control code and shows the progress
 * indicator for 1.5 seconds through a Handler. onPause cancels a pending restore and clears the
 * indicator, and onResume restarts the time view and shows the code again.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.source_code.base64Coder.Base64Coder;

import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.TicketPurchaseTimeView;
import de.ixrolor.payment.ui.registration.RegistrationUtils;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

public class BarcodeFragment extends IxroLorBaseFragment {


	/**
	 * Created on the first refresh and kept so onPause can remove the pending runnable.
	 */
	private Handler mHandler;
	/**
	 * Assigned in onActivityCreated; onResume and onPause call it without a null check, so it must
	 * be set before them.
	 */
	private TicketPurchaseTimeView purchaseTimeView;


	public static interface BarcodeListener extends IxroLorBaseListener {
		public String getBarcode(BarcodeFragment f);
		
		public String getTicketId(BarcodeFragment f);
		
		public void showTicketClicked(BarcodeFragment f);
	}

	protected BarcodeListener mListener;

	/**
	 * Posted 1500 ms after a refresh to undo what onOptionsItemSelected changed; it needs getView,
	 * which is why onPause removes it.
	 */
	private Runnable mHideWaitingDialogRunnable = new Runnable() {
		@Override
		public void run() {
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
			getView().findViewById(R.id.tv_controlCode).setVisibility(View.VISIBLE);
		}
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Narrows the base class listener; a host of the wrong type fails here with a message
			// naming it.
			mListener = (BarcodeListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement BarcodeListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.barcode_fragment, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		byte[] barcodeArray = Base64Coder.decode(mListener.getBarcode(this));
		// Null or zero-length data skips the image and shows the not-available text in multi-line
		// mode.
		if (barcodeArray != null && barcodeArray.length > 0) {
			try{
				TextView text = (TextView) getView().findViewById(R.id.tv_controlCode);
				// The control code comes from RegistrationUtils for this activity and does not
				// depend on the barcode data.
				String code = RegistrationUtils.getControlCode(getActivity());
				text.setText(code);
				Bitmap bitmapimage = BitmapFactory.decodeByteArray(barcodeArray, 0, barcodeArray.length);
				ImageView iView = (ImageView) getView().findViewById(R.id.iv_barcodeImage);
				iView.setImageBitmap(bitmapimage);
			}catch(Exception e){
				Log.i("BARCODE", "FEHLER BARCODE ANZEIGEN");
				((TextView)getView().findViewById(R.id.tv_controlCode)).setSingleLine(false);
				((TextView)getView().findViewById(R.id.tv_controlCode)).setText(R.string.barcode_non_enable);
			}
		} else{
			Log.i("BARCODE", "KEIN BARCODE");
			((TextView)getView().findViewById(R.id.tv_controlCode)).setSingleLine(false);
			((TextView)getView().findViewById(R.id.tv_controlCode)).setText(R.string.barcode_non_enable);
		}
		getView().findViewById(R.id.show_ticket_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.showTicketClicked(BarcodeFragment.this);
			}
		});
		// The host's ticket ID ties the time view to this ticket; onResume and onPause start and
		// stop it.
		purchaseTimeView = new TicketPurchaseTimeView((TextView) getView().findViewById(R.id.tv_buyTime), mListener.getTicketId(this));
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh_controlcode, menu);
	}

	/**
	 * Handle user action for "refresh barcode".
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh item is reported as handled; every other item is passed to the superclass.
		boolean ok = true;
		if (item.getItemId() == R.id.menu_refresh_controlcode) {
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
			// INVISIBLE keeps the view's space so the layout does not shift while the code is
			// hidden.
			getView().findViewById(R.id.tv_controlCode).setVisibility(View.INVISIBLE);

			if (mHandler == null)
				mHandler = new Handler();
			mHandler.postDelayed(mHideWaitingDialogRunnable, 1500L);
		} else { //delegate up 
			ok = super.onOptionsItemSelected(item);
		}
		return ok;
	}

	@Override
	public void onResume() {
		super.onResume();
		purchaseTimeView.start();
		getView().findViewById(R.id.tv_controlCode).setVisibility(View.VISIBLE);
	}


	@Override
	public String getPiwikTyp() {
		return "Ticket";
	}
	
	@Override
	public void onPause() {
		super.onPause();
		purchaseTimeView.stop();
		// A null handler means refresh was never used, so there is no pending runnable and the
		// indicator was never turned on.
		if (mHandler != null) {
			mHandler.removeCallbacks(mHideWaitingDialogRunnable);
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
	}


}
