/*
 * Mutable holder for app settings: root URL, user agent, client id, region info and a module map.
 * Values are stored as given. Region info is the exception: when unset, it is fetched from
 * AppCoreModule on its first read.
 */
package de.quavotor.android.appcore.impl.configuration;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.configuration.IAppConfiguration;
import de.quavotor.android.appcore.api.configuration.IRegionInfo;

import java.util.Map;

/**
 * app-specific configurations
 */
public class AppConfiguration implements IAppConfiguration {

    private String rootURL;

    private String userAgent;

    private String clientID;

    private IRegionInfo regionInfo;

    /**
     * The getter hands out this same map, so callers that put entries into it change this
     * configuration.
     */
    private Map<String, String> availableModules;

    @Override
    public String getRootUrl() {
        return this.rootURL;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootURL = rootUrl;
    }

    @Override
    public String getClientId() {
        return this.clientID;
    }

    @Override
    public void setClientId(String clientId) {
        this.clientID = clientId;
    }

    @Override
    public String getUserAgent() {
        return this.userAgent;
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public IRegionInfo getRegionInfo() {
        // A null region is looked up in AppCoreModule and cached. Calling setRegionInfo(null)
        // makes the next read look it up again. If no IRegionInfo is registered, the field stays
        // null and every read retries the lookup.
        if (this.regionInfo == null) {
            this.regionInfo = AppCoreModule.getInstance().get(IRegionInfo.class);
        }
        return this.regionInfo;
    }

    @Override
    public void setRegionInfo(IRegionInfo regionInfo) {
        this.regionInfo = regionInfo;
    }

    @Override
    public Map<String, String> getAvailableModules() {
        return this.availableModules;
    }

    @Override
    public void setAvailableModules(Map<String, String> availableModules) {
        this.availableModules = availableModules;
    }

}
