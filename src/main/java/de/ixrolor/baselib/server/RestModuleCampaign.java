/*
 * Requests campaign pages for display, passing the first-install date and an optional subregion.
 */
package de.ixrolor.baselib.server;

import android.text.TextUtils;

import de.tormetra.tafdroid.server.ServerRequest;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class RestModuleCampaign extends RestModule implements IRestModuleCampaign {
	
	private final static String PAGES = "pages?displayAt=BOTH&freshInstall=%s";

	public RestModuleCampaign(ServerModules.ServerModule serverModule) {
		super(serverModule);
	}

	@Override
	public ServerRequest getPages(String clientSubRegionId, long firstInstallDate) {
		// The install time in epoch milliseconds becomes yyyy-MM-dd in the device's default time
		// zone and fills freshInstall.
		SimpleDateFormat firstInstallDateTimeFormat = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.US);
		firstInstallDateTimeFormat.setTimeZone(TimeZone.getDefault());
		String firstInstallDateString = firstInstallDateTimeFormat.format(firstInstallDate);

		String requestUrl = String.format(module.getResourceURI() + PAGES, firstInstallDateString);

		// An empty ID or "-1" means no subregion, so the parameter is left out, while "12" adds
		// "&subregion=12".
		if (!TextUtils.isEmpty(clientSubRegionId) && !clientSubRegionId.equalsIgnoreCase("-1")) {
			requestUrl += "&subregion=" + clientSubRegionId;
		}
		return sendRequest(requestUrl);
	}

}
