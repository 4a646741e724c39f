/*
 * Fetches the payment providers the server supports and builds a Provider from each JSON array
 * element. Each Provider is added to the list held by a SupportedProviders object created with the
 * task. After a successful request, that object is published to BaseApp, even if the list is
 * empty.
 */
package de.ixrolor.payment.logic;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.payment.Provider;
import de.ixrolor.baselib.payment.SupportedProviders;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONArray;

import server.ServerTask;

public class GetSupportedProviderTask extends ServerTask
{
	protected SupportedProviders supportedProviders = new SupportedProviders();

	public GetSupportedProviderTask(Activity activity)
	{
		super(activity);
	}

	@Override
	protected Void doInBackground(Void... params)
	{

		serverRequest = BaseApp.getInstance().rest().payment().getSupportedProviders();
		if (serverRequest.isSuccesfullRequest())
		{
			JSONArray jArrayProvider = serverRequest.getResponseAsJSONArray();
			// A successful request with no array body adds no providers, and an empty
			// SupportedProviders object is still published.
			if (jArrayProvider != null)
			{

				ArrayList<Provider> providerList = supportedProviders.getProviderList();
				for (int i = 0; i < jArrayProvider.length(); i++)
				{
					// Each element is caught separately, so a malformed entry is logged and
					// skipped while the rest are still added.
					try
					{
						Provider provider = new Provider();
						provider.init(jArrayProvider.getJSONObject(i));
						providerList.add(provider);
					}
					catch (Exception e)
					{
						Log.i("JSON FEHLER", "PROVIDER");
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// Publishing depends only on request success, not on how many providers were parsed.
		if (serverRequest.isSuccesfullRequest())
		{
			BaseApp.getInstance().setSupportedProviderList(supportedProviders);
		}
	}

}
