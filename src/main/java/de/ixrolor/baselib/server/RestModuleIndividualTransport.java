/*
 * Builds and sends the REST calls for three transport providers, each rooted at a provider URI
 * taken from the module's configuration. The constructor looks up the three providers once and
 * keeps them in fields. Each method appends a fixed path to its provider's URI, creates a
 * ServerRequest through the inherited createRequest, sends it and returns it to the caller. Most
 * calls log in with the user ID and password read from the BaseApp singleton's user profile;
 * teilAutoData, taxiFeatures and taxiPartner send no credentials. JSON bodies go out as
 * requestBody.toString().
 */
package de.ixrolor.baselib.server;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.IVProvider;
import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RestModuleIndividualTransport extends RestModule implements IRestModuleIndividualTransport {

    /* rest resources */
    private IVProvider teilAutoProvider;
    private IVProvider nextbikeProvider;
    private IVProvider taxiProvider;

    /**
     * The module configuration is cast to IndiviualTransportModuleConfiguration, so any other
     * configuration type fails here with a ClassCastException. A null provider would only surface
     * later, as a NullPointerException in the first method that calls getRecourceURI on it.
     */
    public RestModuleIndividualTransport(ServerModules.ServerModule module) {
        super(module);
        teilAutoProvider = ((IndiviualTransportModuleConfiguration)module.getConfiguration()).getProvider(IndiviualTransportModuleConfiguration.IV_TYPE.TEILAUTO);
        nextbikeProvider = ((IndiviualTransportModuleConfiguration)module.getConfiguration()).getProvider(IndiviualTransportModuleConfiguration.IV_TYPE.NEXTBIKE);
        taxiProvider = ((IndiviualTransportModuleConfiguration)module.getConfiguration()).getProvider(IndiviualTransportModuleConfiguration.IV_TYPE.FMS);
    }

    /**
     * Path suffixes are joined to getRecourceURI with no separator, so the provider URI must end
     * in '/' for 'book' to become its own path segment: a base ending in 'x/' gives 'x/book'. A
     * null requestBody throws before any request is created.
     */
    @Override
    public ServerRequest teilAutoBook(JSONObject requestBody) {
        String url = teilAutoProvider.getRecourceURI();
        url = url + "book";

        // Credentials are fetched from the profile on each call rather than stored in the module.
        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString() , userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

    /**
     * Unlike the other teilAuto calls, this one uses the no-argument createRequest, so it carries
     * no login, and it uses the one-argument sendRequest with no explicit verb.
     */
    @Override
    public ServerRequest teilAutoData() {

        String url = teilAutoProvider.getRecourceURI();
        url = url + "data";

        ServerRequest request = this.createRequest();
        request.sendRequest(url);
        return request;
    }

    @Override
    public ServerRequest teilAutoSearch(JSONObject requestBody) {

        String url = teilAutoProvider.getRecourceURI();
        url = url + "search";

        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString() , userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

    /**
     * Targets the same 'book' path as teilAutoBook, but with a null body and the one-argument
     * sendRequest instead of an explicit 'post'.
     */
    @Override
    public ServerRequest teilAutoBookings() {

    	String url = teilAutoProvider.getRecourceURI();
        url = url + "book";

		String userId = BaseApp.getInstance().getUserProfile().getUserID();
		String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(null , userId, pwd);
        request.sendRequest(url);
        return request;
    }

    @Override
    public ServerRequest teilAutoCancelBooking(JSONObject requestBody) {

    	String url = teilAutoProvider.getRecourceURI();
        url = url + "cancel";

		String userId = BaseApp.getInstance().getUserProfile().getUserID();
		String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString() , userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

    /**
     * The booking UID becomes the last path segment: bookinguid 4711 gives '<base>book/4711',
     * posted with the new booking data as body.
     */
    @Override
    public ServerRequest teilAutoChangeBooking(JSONObject requestBody, long bookinguid) {

    	String url = teilAutoProvider.getRecourceURI();
        url = url + "book/";
        url = url + String.valueOf(bookinguid);

		String userId = BaseApp.getInstance().getUserProfile().getUserID();
		String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString() , userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

    /**
     * Wraps the bike ID in a one-field JSON object, so 'B12' posts {"bikeId":"B12"} to the same
     * 'book' path as nextBikeBookWithStation; the two calls differ only in that field name.
     */
    @Override
    public ServerRequest nextBikeBookWithBike(String bikeId) {

    	String url = nextbikeProvider.getRecourceURI();
    	url = url + "book";


    	JSONObject json = new JSONObject();
    	// With org.json, put throws only for a null key, which a literal key rules out. A null
    	// bikeId removes the key instead, so '{}' is posted.
    	try {
    		json.put("bikeId", bikeId);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}

        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();
        ServerRequest request = this.createRequest(json.toString(), userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

	@Override
	public ServerRequest nextBikeBookWithStation(String stationId) {

		String url = nextbikeProvider.getRecourceURI();
		url = url + "book";

		JSONObject json = new JSONObject();
    	try {
    		json.put("stationId", stationId);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}

        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(json.toString(), userId, pwd);
        request.sendRequest(url, "post");
        return request;
	}

	/**
	 * Reads the 'account' path with an explicit 'get' and no body.
	 */
	@Override
	public ServerRequest nextBikeGetCurrentRentals() {
		String url = nextbikeProvider.getRecourceURI();
		url = url + "account";

		String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(null, userId, pwd);
        request.sendRequest(url, "get");
        return request;
	}

	/**
	 * bookingId is appended raw, without URL encoding, so it must already be a valid path segment;
	 * a '/' or '?' inside it would change the path or the query.
	 */
	@Override
	public ServerRequest nextBikeStartBreak(String bookingId) {

		String url = nextbikeProvider.getRecourceURI();
		url = url + "break/" + bookingId;

		String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(null, userId, pwd);
        request.sendRequest(url, "get");
        return request;
	}

	/**
	 * Same path as nextBikeStartBreak plus the query '?stopBreak=true': bookingId 17 gives
	 * '<base>break/17?stopBreak=true'. Both calls use 'get', so only this flag separates them.
	 */
	@Override
	public ServerRequest nextBikeStopBreak(String bookingId) {
		String url = nextbikeProvider.getRecourceURI();
		url = url + "break/" + bookingId;
		url = url + "?stopBreak=true";

		String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(null, userId, pwd);
        request.sendRequest(url, "get");
        return request;
	}

	/**
	 * bookingId goes unencoded after 'openlock/', as in the break calls.
	 */
	@Override
	public ServerRequest nextBikeOpen(String bookingId) {
		String url = nextbikeProvider.getRecourceURI();
		url = url + "openlock/" + bookingId;

		String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(null, userId, pwd);
        request.sendRequest(url, "get");
        return request;
	}

	/**
	 * The caller supplies the whole return body, which is posted unchanged.
	 */
	@Override
	public ServerRequest nextBikeReturnBike(JSONObject requestBody) {
		String url = nextbikeProvider.getRecourceURI();
		url = url + "return";

		String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString(), userId, pwd);
        request.sendRequest(url, "post");
        return request;
	}

    /**
     * The taxi calls all use the provider looked up under IV_TYPE.FMS.
     */
    @Override
    public ServerRequest taxiBook(JSONObject requestBody) {
        String url = taxiProvider.getRecourceURI();
        url = url + "book";

        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString(), userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

    /**
     * Posts to the 'preview' path, not 'search' as teilAutoSearch does.
     */
    @Override
    public ServerRequest taxiSearch(JSONObject requestBody) {
        String url = taxiProvider.getRecourceURI();
        url = url + "preview";

        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString(), userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

    /**
     * No login and an explicit 'get'; taxiPartner follows the same pattern.
     */
    @Override
    public ServerRequest taxiFeatures() {
        String url = taxiProvider.getRecourceURI();
        url = url + "features";

        ServerRequest request = this.createRequest();
        request.sendRequest(url, "get");
        return request;
    }


    /**
     * History is read with 'get' and a null body, but still with the user's login.
     */
    @Override
    public ServerRequest taxiHistory() {

        String url = taxiProvider.getRecourceURI();
        url = url + "history";

        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(null, userId, pwd);
        request.sendRequest(url, "get");
        return request;
    }

    @Override
    public ServerRequest taxiCancelBooking(JSONObject requestBody) {
        String url = taxiProvider.getRecourceURI();
        url = url + "cancel";

        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString(), userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

    @Override
    public ServerRequest taxiStatus(JSONObject requestBody) {
        String url = taxiProvider.getRecourceURI();
        url = url + "status";

        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString(), userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

    @Override
    public ServerRequest taxiMessage(JSONObject requestBody) {
        String url = taxiProvider.getRecourceURI();
        url = url + "message";

        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString(), userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

    /**
     * Posts the caller's body with the login like the other taxi calls; only the path
     * 'taxistandinfo' differs.
     */
    @Override
    public ServerRequest taxiStandInfo(JSONObject requestBody) {
        String url = taxiProvider.getRecourceURI();
        url = url + "taxistandinfo";

        String userId = BaseApp.getInstance().getUserProfile().getUserID();
        String pwd = BaseApp.getInstance().getUserProfile().getPassword();

        ServerRequest request = this.createRequest(requestBody.toString(), userId, pwd);
        request.sendRequest(url, "post");
        return request;
    }

    @Override
    public ServerRequest taxiPartner() {
        String url = taxiProvider.getRecourceURI();
        url = url + "taxipartner";

        ServerRequest request = this.createRequest();
        request.sendRequest(url, "get");
        return request;
    }
}
