/*
 * Fetches the FAQ list and parses it with the news parser, so each FAQ becomes a NewsEntry in
 * resultList.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.logic.objects.NewsEntry;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONException;

import server.json.NewsJSONParser;

public class GetFAQTask extends ServerTask {

	/**
	 * Null until a successful, parseable response arrives, and it stays null on any failure.
	 */
	protected ArrayList<NewsEntry> resultList = null;

	public GetFAQTask(Activity act) {
		super(act);
	}

	@Override
	protected Void doInBackground(Void... params) {

		serverRequest = BaseApp.getInstance().rest().faq().getFAQs();

		// Test if server request was successfull
		if (serverRequest.isSuccesfullRequest()) {
			try {
				resultList = NewsJSONParser.getNews(serverRequest
						.getResponseAsJSONArray());

			} catch (JSONException e) {
				Log.e(ServerTask.class.getSimpleName(),
						"Failed to parse FAQs", e);
			}

		}
		return null;
	}

}
