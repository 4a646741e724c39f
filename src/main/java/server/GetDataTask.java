/*
 * Downloads the raw bytes at a URL. getData returns them after a successful request and null
 * otherwise.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;

public class GetDataTask extends ServerTask {

	private String url;
	private byte[] data;

	public GetDataTask(Activity act, String url) {
		super(act);
		this.url = url;
	}

	public byte[] getData() {
		return data;
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		serverRequest = BaseApp.getInstance().rest().base().getData(url);

		if (serverRequest.isSuccesfullRequest())
			data = serverRequest.getResponseData();

		return null;
	}
}
