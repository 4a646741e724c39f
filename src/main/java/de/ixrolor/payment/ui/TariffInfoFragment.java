/*
 * Loads the tariff for a product ID set by the host and shows its HTML description. Each onStart
 * starts a GetTariffInfoTask when the ID is non-empty, and onStop cancels it. A successful
 * response is parsed into a Tariff and rendered, while a failed one goes to the host's
 * onRestError.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.objects.Tariff;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONObject;

import server.GetTariffInfoTask;
import server.ServerTask;

public class TariffInfoFragment extends IxroLorBaseFragment {

	/**
	 * Typed view of the base fragment's listener, set in onAttach; it shadows super.mListener.
	 */
	protected TariffInfoListener mListener;
	
	private String productId;
	private Tariff tariff;
	private ServerTask serverTask;

	/**
	 * Also drops the loaded tariff so it does not keep the previous product's data.
	 */
	public void setProductId(String productId) {
		this.productId = productId;
		this.tariff = null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (TariffInfoListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement TariffInfoListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tariff_info_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public String getPiwikTyp() {
		return "Ticket";
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on every start, so returning to the screen fetches the tariff again.
		if (!TextUtils.isEmpty(this.productId)) {
			getTariffInfo(this.productId);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Cancelled and cleared so a result arriving after the fragment stops is not shown.
		if (null != serverTask) {
			this.serverTask.cancel(true);
			this.serverTask = null;
		}
	}
	
	private void getTariffInfo(String productId) {
		// A running request is cancelled so only the latest result reaches
		// onGetTariffInfoTaskFinished.
		if (null != serverTask) {
			serverTask.cancel(true);
		}
		
		serverTask = new GetTariffInfoTask(getActivity(), this.productId) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onGetTariffInfoTaskFinished(serverRequest);
			}
		};
		
		serverTask.execute();
	}
	
	protected void onGetTariffInfoTaskFinished(ServerRequest serverRequest) {
		if (serverRequest.isSuccesfullRequest()) {
			tariff = new Tariff();
			
			final JSONObject jsonObject = JSONUtil.stringToJSONObject(serverRequest.getResponse());
			tariff.init(jsonObject);
			
			showTariffInfo(tariff);
		}
		else {
			mListener.onRestError(this, serverRequest);
		}
	}
	
	private void showTariffInfo(Tariff tariff) {
		String tariffDescription = tariff.getTariffDescription();
		
		TextView textView = (TextView) getView().findViewById(R.id.tariff_info_description);
		// An empty description leaves the view visible with no text; otherwise the HTML is
		// rendered as styled text.
		textView.setText(TextUtils.isEmpty(tariffDescription) ? "" : Html.fromHtml(tariffDescription));
		textView.setVisibility(View.VISIBLE);
	}
	
	public interface TariffInfoListener extends IxroLorBaseListener {
		void onRestError(TariffInfoFragment tariffInfoFragment, ServerRequest serverRequest);
	}
}
