/*
 * Fetches the news categories of one sub-region by its ID and parses the returned JSON array into
 * NewsCategory objects.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.logic.objects.NewsCategory;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONException;

import server.json.NewsJSONParser;

public class GetNewsCatTask extends ServerTask {

	/**
	 * Begins empty and is replaced only on a successful parse, so failures leave an empty list
	 * instead of null.
	 */
	protected ArrayList<NewsCategory> resultList = new ArrayList<NewsCategory>();
	private SubRegion subRegion = null;

	public GetNewsCatTask(Activity act, SubRegion subRegion) {
		super(act);
		this.subRegion = subRegion;
	}

	@Override
	protected Void doInBackground(Void... params) {

		serverRequest = BaseApp.getInstance().rest().news()
				.categories(subRegion.getId());

		if (serverRequest.isSuccesfullRequest()) {
			try {
				resultList = NewsJSONParser.getCategories(serverRequest
						.getResponseAsJSONArray());

			} catch (JSONException e) {
				Log.e(ServerTask.class.getSimpleName(),
						"Failed to parse news categories", e);
			}
		}
		return null;
	}

}
