/*
 * Fetches the companies of one sub-region by its ID and parses the returned JSON array into
 * Company objects held in resultList.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.logic.objects.Company;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONException;

import server.json.CompanyJSONParser;

public class GetCompaniesTask extends ServerTask {

	/**
	 * Stays null when the request fails or the array cannot be parsed, so readers must check for
	 * null before use.
	 */
	protected ArrayList<Company> resultList = null;
	private SubRegion subRegion = null;

	public GetCompaniesTask(Activity act, SubRegion subRegion) {
		super(act);
		this.subRegion = subRegion;
	}

	@Override
	protected Void doInBackground(Void... params) {

		serverRequest = BaseApp.getInstance().rest().service()
				.getCompanies(subRegion.getId());

		if (serverRequest.isSuccesfullRequest()) {
			try {
				resultList = CompanyJSONParser.getCompanies(serverRequest
						.getResponseAsJSONArray());

			} catch (JSONException e) {
				Log.e(ServerTask.class.getSimpleName(),
						"Failed to parse service points");
			}
		}
		return null;
	}

}
