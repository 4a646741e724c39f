package de.quavotor.android.appcore.impl.rest;

import de.quavotor.android.appcore.api.rest.IRestResult;

/**
 * Plain implementation of {@link IRestResult}: the status code and message of one rest call.
 * Result types of the modules extend it, so Gson fills their own fields and these two alike.
 * AppCoreModule creates a new one for every get(), so it needs the no-argument constructor.
 */
public class RestResult implements IRestResult {

    private String statusCode;

    private String message;

    @Override
    public String getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{statusCode=" + statusCode + ", message=" + message + "}";
    }
}
