/*
 * Builds the app's REST client: the base client is created from the root URL, then its base is
 * replaced by that URL with the app name and version path appended.
 */
package de.ixrolor.leipzigmobil.app.logic;

import de.ixrolor.baselib.server.IxroLorRest;
import de.ixrolor.baselib.server.RestBase;
import de.tormetra.tafdroid.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class LeipzigMobilRest extends IxroLorRest {

	public LeipzigMobilRest(URL restRootUrl) {
		super(restRootUrl);
		
		if (restRootUrl != null) {
			// add version
			try {
				// For example, a root of <root> becomes <root>/leipzigmobil/4.4.1. If this URL
				// fails to parse, base keeps whatever super set.
				base = new RestBase(new URL(restRootUrl.toString() + "/leipzigmobil/4.4.1"));
			} catch (MalformedURLException e) {
				Log.e("easy.GO", "failed to setup REST URL", e);
			}
		}
	}

}
