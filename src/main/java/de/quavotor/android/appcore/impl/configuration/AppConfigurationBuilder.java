package de.quavotor.android.appcore.impl.configuration;

import de.quavotor.android.appcore.api.configuration.IAppConfiguration;
import de.quavotor.android.appcore.api.configuration.IRegionInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Builder for a {@link de.quavotor.android.appcore.api.configuration.IAppConfiguration}
 */
public final class AppConfigurationBuilder {

    private IAppConfiguration configuration;

    /**
     * Starts with five-character random strings, a random region info and a module map, so no
     * field is null unless a caller overrides it.
     */
    private AppConfigurationBuilder() {
        this.configuration = new AppConfiguration();
        this.configuration.setRootUrl(RandomStringUtils.randomAlphanumeric(5));
        this.configuration.setUserAgent(RandomStringUtils.randomAlphanumeric(5));
        this.configuration.setClientId(RandomStringUtils.randomAlphanumeric(5));
        this.configuration.setRegionInfo(RegionInfoBuilder.createNewRegionInfo().build());
        Map<String, String> modules = new HashMap<>();
        // The default module map always holds the keys CONNECTION and SERVICE with random values.
        modules.put("CONNECTION", RandomStringUtils.randomAlphanumeric(5));
        modules.put("SERVICE", RandomStringUtils.randomAlphanumeric(5));
        configuration.setAvailableModules(modules);
    }

    /**
     * Creates a new {@link AppConfigurationBuilder} filled with random values
     * @return new {@link AppConfigurationBuilder}
     */
    public static AppConfigurationBuilder createNewAppConfiguration() {
        // Every call yields a new configuration with fresh random values.
        return new AppConfigurationBuilder();
    }

    /**
     * Sets field rootURL
     * @param rootUrl value
     * @return {@link AppConfigurationBuilder}
     */
    public AppConfigurationBuilder withRootUrl(String rootUrl) {
        this.configuration.setRootUrl(rootUrl);
        return this;
    }

    /**
     * Sets field userAgent
     * @param userAgent value
     * @return {@link AppConfigurationBuilder}
     */
    public AppConfigurationBuilder withUserAgent(String userAgent) {
        this.configuration.setUserAgent(userAgent);
        return this;
    }

    /**
     * Sets field clientId
     * @param clientId value
     * @return {@link AppConfigurationBuilder}
     */
    public AppConfigurationBuilder withClientId(String clientId) {
        this.configuration.setClientId(clientId);
        return this;
    }

    /**
     * Sets field regionInfo
     * @param regionInfo value
     * @return {@link AppConfigurationBuilder}
     */
    public AppConfigurationBuilder withRegionInfo(IRegionInfo regionInfo) {
        this.configuration.setRegionInfo(regionInfo);
        return this;
    }

    /**
     * Sets field available modules
     * @param availableModules value
     * @return {@link AppConfigurationBuilder}
     */
    public AppConfigurationBuilder withAvailableModules(Map<String, String> availableModules) {
        // Stores the given map directly, so later withAvailableModule calls write into the
        // caller's map.
        this.configuration.setAvailableModules(availableModules);
        return  this;
    }

    /**
     * Adds a module
     * @param module name
     * @param key value
     * @return {@link AppConfigurationBuilder}
     */
    public AppConfigurationBuilder withAvailableModule(String module, String key) {
        // Empty module names and null keys are ignored, but an empty key string is accepted. The
        // map is created if withNullFields cleared it.
        if (!StringUtils.isEmpty(module) && key != null) {
            if (this.configuration.getAvailableModules() == null) {
                this.configuration.setAvailableModules(new HashMap<String, String>());
            }
            this.configuration.getAvailableModules().put(module, key);
        }
        return this;
    }

    /**
     * Sets all fields null
     * @return {@link AppConfigurationBuilder}
     */
    public AppConfigurationBuilder withNullFields() {
        this.configuration.setRootUrl(null);
        this.configuration.setUserAgent(null);
        this.configuration.setClientId(null);
        // A null regionInfo does not stay null for readers, because AppConfiguration.getRegionInfo
        // then loads one from AppCoreModule.
        this.configuration.setRegionInfo(null);
        this.configuration.setAvailableModules(null);
        return this;
    }

    /**
     * Sets all fields except the region info empty
     * @return {@link AppConfigurationBuilder}
     */
    public AppConfigurationBuilder withEmptyFields() {
        // Region info is left as it was here, unlike in withNullFields.
        this.configuration.setRootUrl("");
        this.configuration.setUserAgent("");
        this.configuration.setClientId("");
        this.configuration.setAvailableModules(new HashMap<String, String>());
        return this;
    }

    /**
     * Returns the configuration
     * @return configuration
     */
    public IAppConfiguration build() {
        // Returns the same instance on every call, so with-calls made after build still change the
        // returned configuration.
        return this.configuration;
    }

}
