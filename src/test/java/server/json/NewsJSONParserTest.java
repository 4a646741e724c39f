/*
 * Checks how NewsJSONParser turns server JSON into news entries and categories, running under
 * Robolectric. The tests cover the parsed field values, the default for a missing text, an empty
 * result for a null array, and a JSONException for an entry without a title.
 */
package server.json;

import static org.junit.Assert.assertEquals;

import de.ixrolor.logic.objects.NewsCategory;
import de.ixrolor.logic.objects.NewsEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsJSONParserTest {

	@Test
	public void readsNewsOfAServerAnswer() throws JSONException {
		ArrayList<NewsEntry> news = NewsJSONParser.getNews(new JSONArray(
				"[{\"elementID\":7,\"title\":\"Baustelle\",\"text\":\"Umleitung\",\"categoryID\":3},"
						+ "{\"elementID\":8,\"title\":\"Fest\"}]"));

		assertEquals(2, news.size());
		assertEquals(7, news.get(0).getElementID());
		assertEquals("Umleitung", news.get(0).getText());
		assertEquals(3, news.get(0).getCategoryID());
		// The second entry has no "text" key, so its text must be the empty string, and a null
		// array must give an empty list rather than fail.
		assertEquals("", news.get(1).getText());
		assertEquals(0, NewsJSONParser.getNews(null).size());
	}

	@Test(expected = JSONException.class)
	public void newsWithoutTitleIsRejected() throws JSONException {
		NewsJSONParser.getNewsEntry(new JSONObject("{\"elementID\":1}"));
	}

	@Test
	public void readsCategories() throws JSONException {
		ArrayList<NewsCategory> categories = NewsJSONParser.getCategories(new JSONArray(
				"[{\"elementID\":2,\"name\":\"Aktuelles\",\"numberOfEntries\":4,\"entriesURI\":\"http://x/2\"}]"));

		assertEquals(1, categories.size());
		assertEquals("Aktuelles", categories.get(0).getName());
		assertEquals("http://x/2", categories.get(0).getEntriesURI());
	}
}
