/*
 * Starts fetching info data from a URL. The method itself returns nothing.
 */
package de.quavotor.android.service.info.api;

public interface IInfoRestDataProvider {

    void callGetInfo(String url);
}
