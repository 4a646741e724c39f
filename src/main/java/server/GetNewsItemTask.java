/*
 * Loads a single news entry from a URL and parses the response as one JSON object into newsResult.
 */
package server;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.logic.objects.NewsEntry;
import de.ixrolor.ui.news.NewsDetailScreen;
import de.tormetra.tafdroid.JSONUtil;

import java.net.HttpURLConnection;

import org.json.JSONException;

import server.json.NewsJSONParser;

public class GetNewsItemTask extends ServerTask {

	protected NewsEntry newsResult = null;
	protected String url = null;

	public GetNewsItemTask(NewsDetailScreen act, String url) {
		super(act);
		this.url = url;
	}

	@Override
	protected Void doInBackground(Void... params) {

		serverRequest = BaseApp.getInstance().rest().news().getNews(url);

		// Tests the HTTP status directly: only 200 is parsed. Any other status leaves newsResult
		// null, and so does bad JSON.
		if (serverRequest.getRequestStatus() == HttpURLConnection.HTTP_OK) {
			try {
				newsResult = NewsJSONParser.getNewsEntry(JSONUtil
						.stringToJSONObject(serverRequest.getResponse()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
