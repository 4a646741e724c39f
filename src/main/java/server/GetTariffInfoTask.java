/*
 * Requests tariff information for one product ID and leaves the unparsed result in serverRequest,
 * where callers read the response.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;

public class GetTariffInfoTask extends ServerTask{

	private String productId;

	public GetTariffInfoTask(Activity activity, String productId) {
		super(activity);
		this.productId = productId;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		serverRequest = BaseApp.getInstance().rest().payment().getTariff(productId);		
		
		return null;
	}
}
