/*
 * Loads a news list from a URL and branches on the HTTP status of the response.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.logic.objects.NewsEntry;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;

import server.json.NewsJSONParser;

public class GetNewsListTask extends ServerTask {

	protected ArrayList<NewsEntry> resultList = null;
	protected String url = null;

	public GetNewsListTask(Activity act, String url) {
		super(act);
		this.url = url;
	}

	@Override
	protected Void doInBackground(Void... params) {

		serverRequest = BaseApp.getInstance().rest().news().getNews(url);

		switch (serverRequest.getRequestStatus()) {
		// A 200 response carries a JSON array of entries. A parse error is logged and resultList
		// stays null.
		case HttpURLConnection.HTTP_OK:
			try {
				resultList = NewsJSONParser.getNews(serverRequest
						.getResponseAsJSONArray());
			} catch (JSONException e) {
				Log.e(ServerTask.class.getSimpleName(),
						"Failed to parse news", e);
			}
			break;

		// A 204 response means there is no news, so the inherited errorMessage gets a localized
		// text instead of a list. Any other status sets neither field, leaving both as they were.
		case HttpURLConnection.HTTP_NO_CONTENT:
			errorMessage = activity.getString(R.string.text_no_ixrolor_news);
			break;
		}
		return null;
	}

}
