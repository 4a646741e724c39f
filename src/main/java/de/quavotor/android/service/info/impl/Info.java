package de.quavotor.android.service.info.impl;

import de.quavotor.android.appcore.impl.rest.RestResult;
import de.quavotor.android.service.info.api.IInfo;

/**
 * Reference implementation of {@link IInfo}. It is the type Gson fills from the info service's
 * JSON (field names as in the JSON) and the event InfoPresenter subscribes to; a failed call
 * arrives as an Info with only status code and message set.
 */
public class Info extends RestResult implements IInfo {

    private String elementId;

    private String key;

    private String title;

    private String text;

    private String fragmentTitle;

    private String url;

    @Override
    public String getElementId() {
        return elementId;
    }

    @Override
    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getFragmentTitle() {
        return fragmentTitle;
    }

    @Override
    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }
}
