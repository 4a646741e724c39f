/*
 * Turns a request status code into a user-facing English message, never null. Named codes of
 * RequestConstants are matched first, and any other number falls back to its HTTP range.
 * BaseRetrofit2Callback.buildErrorResult passes codes both from statusCodeFor and from HTTP
 * responses, then stores the result as the message.
 */
package de.quavotor.android.appcore.impl.rest;

import de.quavotor.android.appcore.api.rest.IRequestStatusCodeMapper;
import de.quavotor.android.appcore.api.rest.RequestConstants;

/**
 * Impl. of {@link IRequestStatusCodeMapper}. Knows the app's own request states of
 * {@link RequestConstants} and the HTTP status codes; the success codes give an empty message.
 */
public class RequestStatusCodeMapper implements IRequestStatusCodeMapper {

    @Override
    public String buildErrorMessage(int statusCode) {
        String message;
        // Case labels must be compile-time constants, and duplicate values would not compile, so
        // every constant listed here has its own value.
        switch (statusCode) {
            // Grouped cases fall through to share one message; success codes get "" rather than
            // null.
            case RequestConstants.REQUEST_OK:
            case RequestConstants.REQUEST_CREATED:
            case RequestConstants.REQUEST_NO_CONTENT:
                message = "";
                break;
            case RequestConstants.NO_REQUEST_SENT:
                message = "No request has been sent.";
                break;
            case RequestConstants.REQUEST_TIMEOUT:
                message = "The server did not answer in time. Please try again later.";
                break;
            case RequestConstants.REQUEST_JSON_ERROR:
                message = "The answer of the server could not be read.";
                break;
            case RequestConstants.REQUEST_EMPTY_RESPONSE:
                message = "The server sent an empty answer.";
                break;
            case RequestConstants.REQUEST_UNKNOWN_HOST:
                message = "The server could not be reached. Please check your internet connection.";
                break;
            case RequestConstants.REQUEST_SERVER_ERROR:
            case RequestConstants.REQUEST_SERVER_INTERNAL_ERROR:
                message = "The server reported an error. Please try again later.";
                break;
            case RequestConstants.REQUEST_SERVER_CONNECTION_ERROR:
                message = "The server or the requested service could not be reached.";
                break;
            case RequestConstants.REQUEST_ERROR:
            case RequestConstants.REQUEST_UNKNOWN_ERROR:
            case RequestConstants.REQUEST_UNDEFINED:
                message = "The request failed.";
                break;
            // A code matched by any case above never reaches these ranges, whatever its number.
            default:
                // Any other HTTP status: client errors and server errors are told apart by range.
                if (statusCode >= 500 && statusCode < 600) {
                    message = "The server reported an error (HTTP " + statusCode + "). Please try again later.";
                } else if (statusCode >= 400 && statusCode < 500) {
                    message = "The server refused the request (HTTP " + statusCode + ").";
                } else if (statusCode >= 200 && statusCode < 300) {
                    // Any 2xx code not named above is treated as success, too.
                    message = "";
                } else {
                    // Reached by 3xx codes and by numbers outside 200 to 599 that are not named
                    // above, e.g. 302 gives "The request failed (status 302).".
                    message = "The request failed (status " + statusCode + ").";
                }
                break;
        }
        return message;
    }
}
