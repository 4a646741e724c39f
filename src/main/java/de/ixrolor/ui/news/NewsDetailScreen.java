package de.ixrolor.ui.news;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.objects.NewsEntry;
import de.ixrolor.uilib.R;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import server.GetNewsItemTask;

/**
 * Screen shows current selected news full view
 *
 */
public class NewsDetailScreen extends IxroLorActionBarActivity {

	/**
	 * The URL for the Server from which the news entry will be fetched.
	 */
	public static final String PARAM_URL = "URL";
	/**
	 * Contains the selected news item
	 */

	private NewsEntry mNewsItem = null;
	/**
	 * Reference to the last task, i.e. if user navigates to another screen from this screen.
	 */
	private GetNewsItemTask mServerTask = null;
	private DateFormat dateFormat= null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_detail_web);

		dateFormat = DateFormat.getDateInstance(DateFormat.FULL);

		getApp().getClientStatistics().countPrefs("newsCounter");

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetch only while no entry is cached; coming back from another screen shows the stored
		// entry again without a new request.
		if (mNewsItem==null){
			initServerTask();
		} else {
			showNewsEntry();
		}
	}

	@Override
	protected void  onStop() {
		super.onStop();
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		mServerTask.detachTaskActivity();
		return mServerTask;
	}

	/**
	 * Init mServerTask
	 */
	private void initServerTask() {
		// Cancel any earlier task first, so only the newest request can deliver a result.
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		String url = getIntent().getStringExtra(PARAM_URL);
		// When the task finishes, the result is kept in mNewsItem so later onStart calls can reuse
		// it.
		mServerTask = new GetNewsItemTask(this, url) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mNewsItem = newsResult;
				showNewsEntry();
			}
		};
		mServerTask.execute();
	}

	/**
	 * Show NewsEntry object in View
	 */
	public void showNewsEntry() {
		// The entry is shown only if the request returned HTTP 200 and produced an entry; anything
		// else leads to the error dialog.
		if (mServerTask != null && mServerTask.getServerRequest().getRequestStatus()== HttpURLConnection.HTTP_OK &&  mNewsItem != null) {
			String title = mNewsItem.getTitle();
			String validFrom = mNewsItem.getValidFrom();
			String text = mNewsItem.getText();

			// A non-empty validFrom must begin with "yyyy-MM-dd" and be at least ten characters
			// long. The year is read from characters 0-3, the month from 5-6 and the day from 8-9.
			// An empty value leaves the date field unchanged.
			if (validFrom.length()>0){
				String year = validFrom.substring(0,4);
				String month = validFrom.substring(5,7);
				String day = validFrom.substring(8,10);
				Calendar cal=new GregorianCalendar(Integer.valueOf(year),
						Integer.valueOf(month)-1,// Calendar months are zero-based
						Integer.valueOf(day) );
				TextView tv_validFrom = (TextView) findViewById(R.id.news_detail_date);
				tv_validFrom.setText(dateFormat.format(cal.getTime()));
			}

			TextView tv_title = (TextView) findViewById(R.id.news_detail_headline);
			WebView wv_text = (WebView) findViewById(R.id.news_detail_text);

			tv_title.setText(title);

			if (mNewsItem.getLink().length()>=1){
				String html = "<br /><br />------------------<br /><br /><br /><br /><a href=" + mNewsItem.getLink() + ">"+ getString(R.string.id_3211) +"</a>";
				text = text + html;
			}

			// This replaces only the tags, so both <strong> (with or without attributes) and
			// </strong> turn into <b> tags.
			text = text.replaceAll("<(/?)strong\\b", "<$1b");

			wv_text.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

			// The default is -1 when the extra is missing; only type 0 changes the action bar
			// title.
			int news_type = getIntent().getIntExtra("news_type", -1);

			if (news_type== 0) {
				getSupportActionBar().setTitle(R.string.title_about_ixrolor);
            }
		} else {
			showErrorDialog(mServerTask.getErrorMessage(), 0);
		}
	}
}
