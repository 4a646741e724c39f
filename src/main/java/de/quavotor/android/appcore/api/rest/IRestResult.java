/*
 * Status code and message of a REST call result, both kept as strings rather than numbers.
 */
package de.quavotor.android.appcore.api.rest;

public interface IRestResult {

    public String getStatusCode();

    public void setStatusCode(String statusCode);

    public String getMessage();

    public void setMessage(String message);

}
