/*
 * Builds URLs and JSON requests against the base server for regions, region config, pages,
 * modules, subregions, updates, server time, user profiles and sharing. Fixed paths are appended
 * to the base URL given at construction, and their %s or %d slots are filled with String.format.
 * Requests are made and sent through RestHelper: createRequest sets the JSON and client headers
 * plus optional credentials and body, and sendRequest runs the call and returns the same
 * ServerRequest. The terms, imprint and privacy getters only build URL strings and make no network
 * call.
 */
package de.ixrolor.baselib.server;

import android.text.TextUtils;

import de.ixrolor.baselib.R;
import de.ixrolor.baselib.logic.BaseApp;
import de.tormetra.tafdroid.server.ServerRequest;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.message.BasicHeader;

public class RestBase extends RestHelper implements IRestBase {

	/**
	 * Prefix for every path below, joined through its toString form, so a base "B" and region "7"
	 * give "B/regions/7/agb".
	 */
	private URL baseUrl;
	private static final String BASE_URL_UPDATE = "/update";
	private static final String BASE_URL_SERVER_INFO = "/serverinfo";
	private static final String BASE_URL_REGIONS = "/regions";
	private static final String BASE_URL_USER_PROFILES= "/userprofiles";

	private final static String URL_AGB = BASE_URL_SERVER_INFO + "/agb";
	private final static String URL_IMPRINT = BASE_URL_SERVER_INFO + "/impress";
	private final static String URL_PRIVACY = BASE_URL_SERVER_INFO + "/privacy";
	private final static String URL_SERVER_TIME = BASE_URL_SERVER_INFO + "/time";
	private static final String URL_REGIONS = BASE_URL_REGIONS;
	private static final String URL_REGION_MODULES = BASE_URL_REGIONS + "/%s/modules";
	private static final String URL_REGION_AGB = BASE_URL_REGIONS +"/%s/agb";
	private static final String URL_SUBREGIONS = BASE_URL_REGIONS +"/%s/subregions";
	/**
	 * Uses %d, so it must be formatted with an integer, unlike the %s region paths.
	 */
	private static final String URL_REGION_CONFIG = BASE_URL_REGIONS +"/%d/config";
	private static final String URL_REGION_PAGE = BASE_URL_REGIONS +"/%s/regionPage";
	/**
	 * Ends in "regionID=", so getUpdates appends the region ID directly and then the optional
	 * &-parameters.
	 */
	private static final String URL_UPDATE = BASE_URL_UPDATE + "?regionID=";
    private static final String URL_GET_PROFILE = BASE_URL_USER_PROFILES;
    private static final String URL_CREATE_USER = BASE_URL_USER_PROFILES;
    private static final String URL_SET_PROFILE = BASE_URL_USER_PROFILES + "/%s";
    private static final String URL_SET_PASSWORD = BASE_URL_USER_PROFILES + "/%s/password";
    private static final String URL_DELETE_USER = BASE_URL_USER_PROFILES + "/%s";
    private static final String URL_GET_SECURITY_QUESTION = BASE_URL_USER_PROFILES + "/securityquestion?login=%s";
    private static final String URL_GET_SECURITY_QUESTIONS = BASE_URL_USER_PROFILES + "/securityquestions";
    private static final String URL_PASSWORD_RESET = BASE_URL_USER_PROFILES + "/passwordreset";

	public RestBase(URL url) {
		super();
		this.baseUrl = url;
	}
	
	@Override
	public String getUrlTermsAndConditions(String clientRegionId) {
		// A null region falls back to the global terms page under /serverinfo/agb.
		if (clientRegionId == null) {
			return getUrlTermsAndConditions();
		} else {
			return String.format(baseUrl + URL_REGION_AGB, clientRegionId);
		}
	}

	@Override
	public String getUrlTermsAndConditions() {
		return baseUrl + URL_AGB;
	}
	
	@Override
	public String getUrlImprint() {
		return baseUrl + URL_IMPRINT;
	}

	@Override
	public String getUrlPrivacy() {
		return baseUrl + URL_PRIVACY;
	}
	
	@Override
	public ServerRequest getRegions() {
		return sendRequest(baseUrl + URL_REGIONS);
	}

    @Override
    public ServerRequest getRegionConfig(int regionId, Integer timeout_connection, Integer timeout_socket) {
        String url = String.format(baseUrl + URL_REGION_CONFIG, regionId);
        // The image resolution comes from a string resource and is added after a slash, so region
        // 4 gives "B/regions/4/config/?imageResolution=" followed by the resource value.
        url = url + "/?imageResolution=" + BaseApp.getInstance().getResources().getString(R.string.rest_image_resolution);
        // Both timeouts must be non-null to take effect; if either is null, RestHelper sends with
        // the default timeouts.
        return sendRequest(url, "get", createRequest(), timeout_connection, timeout_socket);
    }

	@Override
	public ServerRequest getRegionPage(String clientRegionID) {
		return sendRequest(String.format(baseUrl + URL_REGION_PAGE, clientRegionID));
	}

	@Override
	public ServerRequest getModules(String clientRegionId) {
		return sendRequest(String.format(baseUrl + URL_REGION_MODULES, clientRegionId));
	}
	
	@Override
	public ServerRequest getSubRegions(String clientRegionId) {
		return sendRequest(String.format(baseUrl + URL_SUBREGIONS, clientRegionId));
	}

	@Override
	public ServerRequest getServerTime() {
		return sendRequest(baseUrl + URL_SERVER_TIME);
	}

    @Override
    public ServerRequest createUser(String userinfo) {
        // The body is the user info JSON, and no credentials are attached.
        return sendRequest(String.format(baseUrl + URL_CREATE_USER), "post", createRequest(userinfo, null, null));
    }

    @Override
    public ServerRequest deleteUser(String userid) {
        // In release builds no request is made and null is returned, so callers must handle a null
        // result.
        if (BaseApp.getInstance().isReleaseVersion()) {
            return null;
        } else {
            return sendRequest(String.format(baseUrl + URL_DELETE_USER, userid), "delete", createRequest());
        }
    }

    @Override
    public ServerRequest getUpdates(int clientRegionId, String time, String stationPackageID, String subRegionID, int timeout_connection, int timeout_socket) {
            // Each optional parameter is added only when it is non-empty, and spaces in the time
            // become "+" for the query string.
            String timeParameter = "";
            String stationpackageIDParameter = "";
            String subRegionIDParameter ="";
            if (!TextUtils.isEmpty(time)) {
                timeParameter = "&time=" + time.replace(" ", "+");
            }
            if (!TextUtils.isEmpty(stationPackageID)) {
                stationpackageIDParameter = "&stationpackageID=" + stationPackageID;
            }
            if (!TextUtils.isEmpty(subRegionID)) {
                subRegionIDParameter = "&subRegionID=" + subRegionID;
            }
        // Region 3 with only subRegionID "5" gives "B/update?regionID=3&subRegionID=5".
        String url = baseUrl + URL_UPDATE + clientRegionId + timeParameter + stationpackageIDParameter + subRegionIDParameter;
        // The int timeouts are boxed and can't be null, so this call always uses the explicit
        // timeouts.
        return sendRequest(url, "get", createRequest(), timeout_connection, timeout_socket);
    }

    @Override
    public ServerRequest getUserProfile(String username, String password) {
        // Login and password travel only in the Authorization header, and the request has no body.
        ServerRequest request = createRequest(null, username, password);

        return sendRequest(baseUrl + URL_GET_PROFILE, "get", request);
    }

    @Override
    public ServerRequest setUserProfile(String userid, String password, String userinfos) {
        // userid serves both as the path segment and as the login for the Authorization header.
        ServerRequest request = createRequest(userinfos, userid, password);

        return sendRequest(String.format(baseUrl + URL_SET_PROFILE, userid), "put", request);
    }

    @Override
    public ServerRequest setPassword(String json, String userid, String password) {
        ServerRequest request = createRequest(json, userid, password);

        return sendRequest(String.format(baseUrl + URL_SET_PASSWORD, userid), "put", request);
    }

    @Override
    public ServerRequest getSecurityQuestion(String login) {
        String encodedLogin;
        try {
            // The login is URL-encoded so that spaces or "&" can't break the query; the raw login
            // is used if encoding throws.
            encodedLogin = URLEncoder.encode(login, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedLogin = login;
        }
        String url = String.format(baseUrl + URL_GET_SECURITY_QUESTION, encodedLogin);
        return sendRequest(url);
    }

    @Override
    public ServerRequest getSecurityQuestions() {
        return sendRequest(baseUrl + URL_GET_SECURITY_QUESTIONS);
    }

    @Override
    public ServerRequest resetPassword(String json) {
        ServerRequest request = createRequest(json, null, null);

        return sendRequest(baseUrl + URL_PASSWORD_RESET, "post", request);
    }

    @Override
    public ServerRequest getShareInfo(String url) {
        // The URL is absolute, supplied by the caller, and not relative to the base URL.
        return sendRequest(url);
    }

    @Override
    public ServerRequest sendShareStatistic(String url) {
        // A POST with the standard headers and no body.
        ServerRequest request = createRequest(null, null, null);
        return sendRequest(url, "post", request);
    }

    @Override
    public ServerRequest getData(String url) {
        // Binary mode with only User-Agent and client-ID headers, so unlike createRequest it sends
        // no JSON Accept or Content-type, no language and no credentials.
        ServerRequest request = new ServerRequest(ServerRequest.Mode.BINARY);
        String user_agent = BaseApp.getInstance().getUserAgent();
        request.addHeader(new BasicHeader("User-Agent", user_agent));
        String client_id = BaseApp.getInstance().getClientID();
        request.addHeader(new BasicHeader("IxroLor-Client-ID", client_id));

        return sendRequest(url, "get", request);
    }


}
