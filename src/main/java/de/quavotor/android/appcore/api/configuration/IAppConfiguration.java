/*
 * Contract for app-wide settings: root URL, user agent, client ID, region info, and the available
 * modules as a map from code to module name, each with a setter and a getter.
 */
package de.quavotor.android.appcore.api.configuration;

import java.util.Map;

public interface IAppConfiguration {

    void setRootUrl(String rootUrl);

    void setUserAgent(String userAgent);

    void setClientId(String clientId);

    /**
     * configuration for modules
     * 
     * @param modules
     *            map<code, module-name>
     */
    void setAvailableModules(Map<String, String> modules);

    Map<String, String> getAvailableModules();

    String getRootUrl();

    void setRegionInfo(IRegionInfo info);

    IRegionInfo getRegionInfo();

    String getUserAgent();

    String getClientId();

}
