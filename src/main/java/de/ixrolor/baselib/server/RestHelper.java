/*
 * Shared request plumbing for the REST clients. createRequest builds a ServerRequest with JSON,
 * user-agent, client-ID and language headers plus optional credentials and body. sendRequest then
 * sends it with the given HTTP mode and optional timeouts.
 */
package de.ixrolor.baselib.server;

import android.text.TextUtils;

import biz.source_code.base64Coder.Base64Coder;

import de.ixrolor.baselib.R;
import de.ixrolor.baselib.logic.BaseApp;
import de.tormetra.tafdroid.server.ServerRequest;

import org.apache.http.message.BasicHeader;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class RestHelper {

    public ServerRequest createRequest() {
        return createRequest(null, null, null);
    }

    public String formatDate(DateTime time) {
        // Puts a literal "+" between date and time, so the value can go into a query string as it
        // is.
        return time.toString(DateTimeFormat.forPattern("yyyy-MM-dd+HH:mm"));
    }

    public ServerRequest createRequest(String body, String username, String password) {
        ServerRequest request = new ServerRequest();

        request.addHeader(new BasicHeader("Accept", "application/json"));
        request.addHeader(new BasicHeader("Content-type", "application/json"));
        String user_agent = BaseApp.getInstance().getUserAgent();
        request.addHeader(new BasicHeader("User-Agent", user_agent));
        String client_id = BaseApp.getInstance().getClientID();
        request.addHeader(new BasicHeader("IxroLor-Client-ID", client_id));
        // Accept-Language is read from a string resource, so it follows the resource set Android
        // picks for the current locale.
        String language = BaseApp.getInstance().getApplicationContext().getString(R.string.id_1000);
        request.addHeader(new BasicHeader("Accept-Language", language));

        // Credentials are added only when a username is given. The header value is the Base64 of
        // "user:password", or of "user:" when the password is empty.
        if (!TextUtils.isEmpty(username)) {
            String text = username + ":";
            if (!TextUtils.isEmpty(password)) {
                text += password;
            }
            String encoded = Base64Coder.encodeString(text);
            request.addHeader(new BasicHeader("Authorization", encoded));
        }

        if (body != null) {
            request.setRequestBody(body);
        }

        return request;
    }

    public ServerRequest sendRequest(String url) {
        return sendRequest(url, "get", createRequest());
    }

    public ServerRequest sendRequest(String url, String mode, ServerRequest request) {
        return sendRequest(url, mode, request, null, null);
    }

    /**
     * Timeouts apply only when both are given. The same request object is returned after sending,
     * so callers read the reply from it.
     */
    public ServerRequest sendRequest(String url, String mode, ServerRequest request, Integer timeout_connection, Integer timeout_socket) {
        if (timeout_connection != null && timeout_socket != null) {
            request.sendRequest(url, mode, timeout_connection, timeout_socket);
        } else {
            request.sendRequest(url, mode);
        }
        return request;
    }

}
