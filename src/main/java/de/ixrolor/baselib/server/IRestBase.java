package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Calls that need no module. The getUrl methods only return a URL string for the caller to open;
 * every other method returns a ServerRequest.
 */
public interface IRestBase {
	String getUrlImprint(); // there is no request (only url)
	String getUrlPrivacy(); // there is no request (only url)
	String getUrlTermsAndConditions(); // there is no request (only url)
	String getUrlTermsAndConditions(String version); // there is no request (only url)
	ServerRequest getModules(String modules);
	ServerRequest getServerTime();
	ServerRequest getRegions();
	ServerRequest getRegionPage(String pageId);
	ServerRequest getSubRegions(String pageId);
	ServerRequest getRegionConfig(int regionId, Integer configVersion, Integer configType);
	ServerRequest getUpdates(int regionId, String timestamp, String type, String modules, int id, int limit);
	ServerRequest sendShareStatistic(String region);
	ServerRequest getShareInfo(String id);
	ServerRequest getData(String type);
	ServerRequest getSecurityQuestions();
	ServerRequest getSecurityQuestion(String id);
	ServerRequest createUser(String customerName);
	ServerRequest deleteUser(String customerName);
	ServerRequest getUserProfile(String customerName, String method);
	ServerRequest setUserProfile(String customerName, String method, String profile);
	ServerRequest setPassword(String customerName, String method, String password);
	ServerRequest resetPassword(String customerName);
	ServerRequest createRequest();
	ServerRequest createRequest(String type, String mimeTypePost, String mimeTypeBody);
	/**
	 * The generic overloads take a URL path and parameters directly; the last one also takes
	 * connect and read timeouts.
	 */
	ServerRequest sendRequest(String urlPath);
	ServerRequest sendRequest(String urlPath, String parameters, ServerRequest request);
	ServerRequest sendRequest(String urlPath, String parameters, ServerRequest request, Integer connectTimeout, Integer readTimeout);
}
