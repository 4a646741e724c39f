package de.quavotor.android.appcore.api.rest;

/**
 * Maps Status-Codes to Error-Messages
 */
public interface IRequestStatusCodeMapper {

    /**
     * Takes an int status code, while IRestResult keeps its status code as a String.
     */
    public String buildErrorMessage(int statusCode);

}
