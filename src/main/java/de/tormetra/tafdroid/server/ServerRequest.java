package de.tormetra.tafdroid.server;

import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.LogUtil;
import de.tormetra.tafdroid.objects.ErrorMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Each instance keeps the outcome of its last sendRequest in its fields. Headers and body stay set
 * for later calls on the same instance.
 */
public class ServerRequest {

	// HTTP Result Codes
	/** NO_REQUEST_SENT. */
	public static final int NO_REQUEST_SENT = 0;
	/** REQUEST_OK. */
	public static final int REQUEST_OK = 200;
	/** REQUEST_NO_CONTENT. */
	public static final int REQUEST_NO_CONTENT = 204;
	/** REQUEST_ERROR. */
	public static final int REQUEST_ERROR = 1;
	/** REQUEST_TIMEOUT. */
	public static final int REQUEST_TIMEOUT = 2;
	/** REQUEST_SERVER_INTERNAL_ERROR. */
	public static final int REQUEST_SERVER_INTERNAL_ERROR = 500;
	/**
	 * Status code caused by UnknownHostException. No network connection
	 * available.
	 */
	public static final int REQUEST_UKNOWN_HOST = 5;
	/**
	 * The local codes 0, 1, 2, 5 and 6 are all below 100, so they never overlap a real HTTP status
	 * and never count as success.
	 */
	public static final int REQUEST_UKNOWN_ERROR = 6;

	/** requestStatus. */
	public int requestStatus = NO_REQUEST_SENT;

	/** responseString. */
	protected String responseString = null;

	/** responseData. */
	protected byte[] responseData = null;

	/** values for for REST client header */
	private ArrayList<BasicHeader> headers = null;

	/** timeout in ms used as socket timeout */
	private static int timeoutSocket = 0;

	/** timeout in ms used as connection timeout */
	private static int timeoutConnection = 0;

	public enum Mode {
		TEXT, BINARY
	}

	/** Cookie list */
	private ArrayList<BasicClientCookie> cookieList;

	/** the url for the request */
	private String url;

	/** the body for the request */
	private HttpEntity requestBody = null;

	/** response time of executed http request */
	private long responseTime = 0;

	/** request mode */
	private Mode mode = Mode.TEXT;

	/** base constructor with text mode as default */
	public ServerRequest() {
		this(Mode.TEXT);
	}

	/**
	 * The constructor setting the mode.
	 * 
	 * @param mode
	 *            request mode
	 */
	public ServerRequest(Mode mode) {
		this.mode = mode;
	}

	/**
	 * Method allowing overwriting the default timeout values for all requests.
	 * 
	 * @param _timeoutConnection
	 *            the connection timeout in ms
	 * @param _timeoutSocket
	 *            the socket timeout in ms
	 */
	public static void setDefaultTimeout(int _timeoutConnection, int _timeoutSocket) {
		// Static, so the new values apply to every later sendRequest call that does not pass its
		// own timeouts. A value of 0 means wait without limit.
		timeoutConnection = _timeoutConnection;
		timeoutSocket = _timeoutSocket;
	}

	/**
	 * Send the request.
	 * 
	 * @param url
	 *            URL for rest service
	 * @return HTTP status code
	 */
	public int sendRequest(String url) {
		// With no method given, the request is sent as GET.
		return sendRequest(url, "get");
	}

	/**
	 * Send a rest request using the method that may be passed.
	 * 
	 * @param url
	 *            URL for rest service
	 * @param method
	 *            Method used for rest call (post, get, put or delete)
	 * @return HTTP status code
	 */
	public int sendRequest(String url, String method) {
		return sendRequest(url, method, timeoutConnection, timeoutSocket);
	}

	/**
	 * Send a rest request using the method that may be passed.
	 * 
	 * @param url
	 *            URL for rest service
	 * @param method
	 *            Method used for rest call (post, get, put or delete)
	 * @param timeout_connection
	 *            connection timeout
	 * @param timeout_socket
	 *            socket timeout
	 * @return HTTP status code
	 */
	public int sendRequest(String url, String method, int timeout_connection, int timeout_socket) {
		LogUtil.log("REST", "URL: " + url);

		// If url is missing, return
		if (url == null) {
			return REQUEST_ERROR;
		}
		this.url = url;

		HttpRequestBase httpMethod = null;
		try {
			// Matching ignores case. A null method or a URL the request classes reject is caught
			// below and reported as REQUEST_ERROR.
			if (method.equalsIgnoreCase("post")) {
				httpMethod = new HttpPost(url);
			} else if (method.equalsIgnoreCase("get")) {
				httpMethod = new HttpGet(url);
			} else if (method.equalsIgnoreCase("put")) {
				httpMethod = new HttpPut(url);
			} else if (method.equalsIgnoreCase("delete")) {
				httpMethod = new HttpDelete(url);
			} else {
				throw new IllegalArgumentException("Unknown method " + method);
			}

		} catch (Exception e) {
			LogUtil.log("REST", "Exception", e);
			requestStatus = REQUEST_ERROR;
			return requestStatus;
		}

		// set the parameter for the http method
		HttpParams httpParams = new BasicHttpParams();

		// Values are in milliseconds. 0 disables the timeout.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout_connection);
		HttpConnectionParams.setSoTimeout(httpParams, timeout_socket);

		// add the headers
		if (this.headers != null) {
			for (BasicHeader header : this.headers) {
				httpMethod.addHeader(header);
			}
		}

		// add the body if the request method is 'post' or 'put'
		if (this.requestBody != null) {
			// The cast is valid only for POST and PUT, which carry an entity. A body set for GET
			// or DELETE is silently not sent.
			if (method.equalsIgnoreCase("post") || method.equalsIgnoreCase("put")) {
				((HttpEntityEnclosingRequestBase) httpMethod).setEntity(this.requestBody);

				try {
					// Reading the body here does not consume it, because a StringEntity can be
					// read repeatedly.
					LogUtil.log("REST", "RequestBody: " + EntityUtils.toString(this.requestBody));
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		// A new client is built for every call, so connections are not reused between requests.
		DefaultHttpClient client = new DefaultHttpClient(httpParams);

		if ((cookieList != null) && (cookieList.size() > 0)) {
			CookieStore cookieStore = new BasicCookieStore();
			for (BasicClientCookie tmpCookie : cookieList) {
				cookieStore.addCookie(tmpCookie);
			}

			client.setCookieStore(cookieStore);
		}

		HttpResponse response;

		long sendTime = System.currentTimeMillis();

		// The specific catches below must stay ahead of the IOException catch, because
		// UnknownHostException, SocketTimeoutException, ConnectTimeoutException and
		// ClientProtocolException are all IOException subclasses.
		try {

			response = client.execute(httpMethod);
			Header[] responseHeaders = response.getAllHeaders();
			for (Header rHeader : responseHeaders) {
				LogUtil.log("REST", "Response-Header: " + rHeader.getName() + " " + rHeader.getValue());

			}

			Header[] headers = httpMethod.getAllHeaders();
			for (Header rHeader : headers) {
				LogUtil.log("REST", "Request-Header: " + rHeader.getName() + " " + rHeader.getValue());
			}

			// The measured time includes the header logging above.
			responseTime = System.currentTimeMillis() - sendTime;

			HttpEntity responseBody = response.getEntity();
			if (response.getStatusLine() != null) {
				requestStatus = response.getStatusLine().getStatusCode();

				// Handle no response with status code 204 - no content in body
				if ((requestStatus == REQUEST_NO_CONTENT) && (responseBody == null)) {
					// For a 204 with no body, the response becomes an empty string rather than
					// null, so text callers can treat it as empty content.
					this.responseString = "";
					this.responseData = null;
				}

			}

			// Without a body, the call returns here, still passing through the finally block.
			if (responseBody == null) {
				return requestStatus;
			}

			// Only the field for the current mode is filled. The other one keeps its previous
			// value.
			if(mode.equals(Mode.TEXT)) {
				// UTF-8 is used only when the response does not declare its own charset.
				this.responseString = EntityUtils.toString(responseBody, "UTF-8");
				LogUtil.log("REST", "Response: " + this.responseString);
			}else {
				this.responseData = EntityUtils.toByteArray(responseBody);
				LogUtil.log("REST", "Response: " + this.responseData.length + " bytes received");
				
			}

		} catch (ClientProtocolException e) {
			LogUtil.log("REST", "ClientProtocolException", e);
			requestStatus = REQUEST_ERROR;
			return requestStatus;
		} catch (UnknownHostException e) {
			LogUtil.log("REST", "UnknownHostException", e);
			requestStatus = REQUEST_UKNOWN_HOST;
			return requestStatus;
		} catch (SocketTimeoutException e) {
			LogUtil.log("REST", "SocketTimeoutException", e);
			requestStatus = REQUEST_TIMEOUT;
			return requestStatus;
		} catch (ConnectTimeoutException e) {
			LogUtil.log("REST", "ConnectTimeoutException", e);
			requestStatus = REQUEST_TIMEOUT;
			return requestStatus;
		} catch (IOException e) {
			LogUtil.log("REST", "IOException", e);
			requestStatus = REQUEST_ERROR;
			return requestStatus;
		} catch (Exception e) {
			LogUtil.log("REST", "Exception", e);
			requestStatus = REQUEST_UKNOWN_ERROR;
			return requestStatus;
		} finally {
			// Zero means the timing line was not reached, so the time until the failure is
			// recorded instead.
			if (responseTime == 0) {
				// time not set due to an exception.
				responseTime = System.currentTimeMillis() - sendTime;
			}

			// Runs on every exit path and releases the connection held by the request.
			httpMethod.abort();
		}

		// Reached only when a response with a body was read without error.
		LogUtil.log("REST", "requestStatus: " + requestStatus);
		return requestStatus;
	}

	/**
	 * Return response.
	 * 
	 * @return RestResponse
	 */
	public JSONArray getResponseAsJSONArray() {
		// In BINARY mode responseString is normally null, so this parses nothing useful.
		return JSONUtil.stringToJSONArray(this.responseString);
	}

	/**
	 * Return response.
	 * 
	 * @return RestResponse
	 */
	public String getResponse() {
		if(!mode.equals(Mode.TEXT)) {
			// Because of this check, getResponseErrorMessage also throws for BINARY requests.
			throw	new RuntimeException("Response is in binary format");
		}
		
		return this.responseString;
	}

	/**
	 * Return response data.
	 * 
	 * @return byte array representing response data
	 */
	public byte[] getResponseData() {
		return this.responseData;

	}

	
	/**
	 * Return error string from request response.
	 * 
	 * @return message string
	 */
	public String getResponseErrorMessage() {
		String message = "";
		ErrorMessage errorMessage = new ErrorMessage();
		// Returns "" unless the body is a JSON object that holds both "message" and "statusCode".
		if (errorMessage.init(JSONUtil.stringToJSONObject(this.getResponse()))) {
			message = errorMessage.getMessage();
		}

		return message;
	}

	/**
	 * Return request status.
	 * 
	 * @return requestStatus
	 */
	public int getRequestStatus() {
		return this.requestStatus;
	}

	/**
	 * if the request was succesfull
	 * 
	 * @return true if the request was succesfull
	 */
	public boolean isSuccesfullRequest() {
		// Integer division maps 200–299 to 2, for example 204 / 100 = 2. The local codes 0–6 give
		// 0.
		return ((this.getRequestStatus() / 100) == 2);
	}

	/**
	 * add a header for the request
	 * 
	 * @param header
	 *            the header
	 */
	public void addHeader(BasicHeader header) {
		if (this.headers == null) {
			this.headers = new ArrayList<BasicHeader>();
		}

		// Headers build up across calls. Duplicates are kept and sent again on every later
		// request.
		this.headers.add(header);
	}

	/**
	 * set the body for the request
	 * 
	 * @param requestBody
	 *            the body
	 */
	public void setRequestBody(String requestBody) {
		try {
			// Replaces any earlier body, which is then sent on all later POST and PUT calls.
			this.requestBody = new StringEntity(requestBody, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public String getUrl() {
		return url;
	}

}
