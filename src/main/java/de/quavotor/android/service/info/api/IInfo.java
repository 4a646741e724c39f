/*
 * Readable and writable data for one info page: its key and element id, display texts and a URL.
 * It extends IRestResult and is the type IInfoRestClient returns.
 */
package de.quavotor.android.service.info.api;

import de.quavotor.android.appcore.api.rest.IRestResult;

public interface IInfo extends IRestResult {

    String getElementId();

    void setElementId(String elementId);

    String getKey();

    void setKey(String key);

    String getTitle();

    void setTitle(String title);

    String getText();

    void setText(String text);

    String getFragmentTitle();

    void setFragmentTitle(String fragmentTitle);

    String getUrl();

    void setUrl(String url);
}
