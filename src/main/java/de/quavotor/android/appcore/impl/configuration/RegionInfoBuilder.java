package de.quavotor.android.appcore.impl.configuration;

import de.quavotor.android.appcore.api.configuration.IRegionInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RandomUtils;

/**
 * Builder for a {@link de.quavotor.android.appcore.api.configuration.IRegionInfo}
 */
public final class RegionInfoBuilder {

    private IRegionInfo regionInfo;

    /**
     * Fills every field except subRegions with random values. The id lies between 0 and
     * Integer.MAX_VALUE - 1 because the upper bound is exclusive.
     */
    private RegionInfoBuilder() {
        this.regionInfo = new RegionInfo();
        this.regionInfo.setId(RandomUtils.nextInt(0, Integer.MAX_VALUE));
        this.regionInfo.setName(RandomStringUtils.randomAlphanumeric(5));
        this.regionInfo.setShortName(RandomStringUtils.randomAlphanumeric(5));
        this.regionInfo.setDisplayShortName(RandomStringUtils.randomAlphanumeric(5));
        this.regionInfo.setDescription(RandomStringUtils.randomAlphanumeric(5));
        this.regionInfo.setStatus(RandomStringUtils.randomAlphanumeric(5));
        this.regionInfo.setConfigResourceUri(RandomStringUtils.randomAlphanumeric(5));
        this.regionInfo.setResourceUri(RandomStringUtils.randomAlphanumeric(5));
    }

    /**
     * Creates a new {@link RegionInfoBuilder} filled with random values
     * @return new {@link RegionInfoBuilder}
     */
    public static RegionInfoBuilder createNewRegionInfo() {
        // Each call creates a new RegionInfo with fresh random values.
        return new RegionInfoBuilder();
    }

    /**
     * Sets field id
     * @param id value
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withId(int id) {
        this.regionInfo.setId(id);
        return this;
    }

    /**
     * Sets field name
     * @param name value
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withName(String name) {
        this.regionInfo.setName(name);
        return this;
    }

    /**
     * Sets field short name
     * @param shortName value
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withShortName(String shortName) {
        this.regionInfo.setShortName(shortName);
        return this;
    }

    /**
     * Sets field display short name
     * @param displayShortName value
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withDisplayShortName(String displayShortName) {
        this.regionInfo.setDisplayShortName(displayShortName);
        return this;
    }

    /**
     * Sets field description
     * @param description value
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withDescription(String description) {
        this.regionInfo.setDescription(description);
        return this;
    }

    /**
     * Sets field status
     * @param status value
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withStatus(String status) {
        this.regionInfo.setStatus(status);
        return this;
    }

    /**
     * Sets field config resource uri
     * @param configUri value
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withConfigResourceUri(String configUri) {
        this.regionInfo.setConfigResourceUri(configUri);
        return this;
    }

    /**
     * Sets field resource uri
     * @param resourceUri value
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withResourceUri(String resourceUri) {
        this.regionInfo.setResourceUri(resourceUri);
        return this;
    }

    /**
     * Sets field sub regions
     * @param subRegions value
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withSubRegions(List<IRegionInfo> subRegions) {
        // Stores the given list itself, so later withSubRegion calls add to the caller's list.
        this.regionInfo.setSubRegions(subRegions);
        return this;
    }

    /**
     * Adds a sub-region to list of sub-regions (initialized if needed)
     * @param subRegion region
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withSubRegion(IRegionInfo subRegion) {
        // A null sub-region is skipped. The list is created only when none is set yet.
        if (subRegion != null) {
            if (this.regionInfo.getSubRegions() == null) {
                this.regionInfo.setSubRegions(new ArrayList<IRegionInfo>());
            }
            this.regionInfo.getSubRegions().add(subRegion);
        }
        return this;
    }

    /**
     * Sets all fields null
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withNullFields() {
        // The id keeps its value because it is an int and cannot be null. Only the object fields
        // are cleared.
        this.regionInfo.setName(null);
        this.regionInfo.setShortName(null);
        this.regionInfo.setDisplayShortName(null);
        this.regionInfo.setDescription(null);
        this.regionInfo.setStatus(null);
        this.regionInfo.setConfigResourceUri(null);
        this.regionInfo.setResourceUri(null);
        this.regionInfo.setSubRegions(null);
        return this;
    }

    /**
     * Sets all fields empty
     * @return {@link RegionInfoBuilder}
     */
    public RegionInfoBuilder withEmptyFields() {
        // Sub-regions become an empty list rather than null, so withSubRegion adds to this list
        // directly.
        this.regionInfo.setName("");
        this.regionInfo.setShortName("");
        this.regionInfo.setDisplayShortName("");
        this.regionInfo.setDescription("");
        this.regionInfo.setStatus("");
        this.regionInfo.setConfigResourceUri("");
        this.regionInfo.setResourceUri("");
        this.regionInfo.setSubRegions(new ArrayList<IRegionInfo>());
        return this;
    }

    /**
     * Gets the region from builder
     * @return region
     */
    public IRegionInfo build() {
        // Returns the builder's own instance, so with-calls made after build still change it.
        return this.regionInfo;
    }

}
