/*
 * Shows discount details for a single ticket: a web page loaded from the ticket's discount URL and
 * a text with its discounted price. It also has share and show-ticket buttons whose clicks go to
 * the hosting listener. The ticket can arrive through setTicket before or after the view exists.
 * For that reason updateView runs from both setTicket and onActivityCreated, and it does its work
 * only once a ticket is set and the fragment is added.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.uilib.R;

public class DiscountFragment extends IxroLorBaseFragment{
	
	private Ticket mTicket;
	
	protected DiscountListener mListener;
	
	public interface DiscountListener extends IxroLorBaseListener{
		
		void onShowTicket(DiscountFragment mFragment);
		
		void shareTicketInfo(Ticket ticket);
	}
	
	public void setTicket(Ticket ticket) {
		mTicket = ticket;
		// Before the fragment is added this call changes nothing, and onActivityCreated repeats
		// it.
		updateView();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// The base class supplies the listener; a host that does not implement
        	// DiscountListener fails here with a message naming it.
        	mListener = (DiscountListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener + " must implement DiscountListener");
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.discount_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		updateView();
		
		getView().findViewById(R.id.discount_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare();
			}
		});
		
		getView().findViewById(R.id.discount_show_ticket).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowTicket();
			}
		});
	}
	
	@Override
	public String getPiwikTyp() {
		return "Ticket";
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Shows the discount web page and the price info, if a ticket is set and
	 * the fragment is added.
	 */
	protected void updateView(){
		// Without a ticket, or while the fragment is not added, the method returns without
		// changing any view.
		if(mTicket != null && isAdded()){
			
			setupWebView(mTicket.getDiscountWebViewUrl());
		    
		    //Estimated Price
		    String infoText = getString(R.string.id_3067, mTicket.getDiscountedPrice());
			TextView infoTextView = (TextView)getView().findViewById(R.id.discount_info);
		    infoTextView.setText(infoText);
		}
	}
	
	protected void setupWebView(String discountWebViewUrl){
		
		// An empty or null URL leaves the web view untouched.
		if(!TextUtils.isEmpty(discountWebViewUrl)){
		    
			final WebView webView = (WebView)getView().findViewById(R.id.discount_webview);
		    webView.loadUrl(discountWebViewUrl);
		
		    webView.setWebViewClient(new WebViewClient() {
		        @Override
		        public void onPageFinished(WebView view, String url) {
		            super.onPageFinished(view, url);
		            // The web view is made visible only after its page has finished loading.
		            webView.setVisibility(View.VISIBLE);
		        }
		    });
		}
	}
	
	protected void onShare(){
		mListener.shareTicketInfo(mTicket);
	}
	
	protected void onShowTicket(){
		mListener.onShowTicket(this);
	}
}
