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
	String getUrlTermsAndConditions(String clientRegionId); // there is no request (only url)
	ServerRequest getModules(String clientRegionId);
	ServerRequest getServerTime();
	ServerRequest getRegions();
	ServerRequest getRegionPage(String clientRegionId);
	ServerRequest getSubRegions(String clientRegionId);
	ServerRequest getRegionConfig(int regionId, Integer timeoutConnection, Integer timeoutSocket);
	ServerRequest getUpdates(int clientRegionId, String time, String stationPackageID, String subRegionID, int timeoutConnection, int timeoutSocket);
	ServerRequest sendShareStatistic(String url);
	ServerRequest getShareInfo(String url);
	ServerRequest getData(String url);
	ServerRequest getSecurityQuestions();
	ServerRequest getSecurityQuestion(String login);
	ServerRequest createUser(String userinfo);
	ServerRequest deleteUser(String userId);
	ServerRequest getUserProfile(String username, String password);
	ServerRequest setUserProfile(String userId, String password, String userinfos);
	ServerRequest setPassword(String json, String userId, String password);
	ServerRequest resetPassword(String json);
	ServerRequest createRequest();
	ServerRequest createRequest(String body, String username, String password);
	/**
	 * The generic overloads take a URL path and an HTTP mode such as "get" directly; the last one
	 * also takes connect and read timeouts.
	 */
	ServerRequest sendRequest(String urlPath);
	ServerRequest sendRequest(String urlPath, String mode, ServerRequest request);
	ServerRequest sendRequest(String urlPath, String mode, ServerRequest request, Integer connectTimeout, Integer readTimeout);
}
