/*
 * Holds the data of one region in mutable fields: a numeric id, several names, a description, a
 * status, two resource URIs and a list of sub regions that are themselves IRegionInfo, so regions
 * can nest into a tree. Each setter stores its value unchecked and the matching getter returns it
 * unchanged. Fields never set stay null, and the id stays 0.
 */
package de.quavotor.android.appcore.impl.configuration;

import de.quavotor.android.appcore.api.configuration.IRegionInfo;

import java.util.List;

/**
 * Impl. of {@link IRegionInfo}: one region with its sub regions. AppCoreModule creates a new one
 * for every get(), so it needs the no-argument constructor.
 */
public class RegionInfo implements IRegionInfo {

    private String resourceUri;

    /**
     * Stays 0 until setId is called, since int fields default to 0, so 0 cannot be told apart from
     * an unset id.
     */
    private int id;

    private String name;

    private String description;

    private String shortName;

    private String displayShortName;

    /**
     * Null until setSubRegions is called, so callers walking the tree must check for null as well
     * as for an empty list.
     */
    private List<IRegionInfo> subRegions;

    private String status;

    /**
     * Kept apart from resourceUri; neither URI is parsed or checked here.
     */
    private String configResourceUri;

    @Override
    public void setResourceUri(String regionUriRaw) {
        this.resourceUri = regionUriRaw;
    }

    @Override
    public void setId(int regionId) {
        this.id = regionId;
    }

    @Override
    public void setName(String regionName) {
        this.name = regionName;
    }

    @Override
    public void setDescription(String regionDescription) {
        this.description = regionDescription;
    }

    @Override
    public void setShortName(String regionShortName) {
        this.shortName = regionShortName;
    }

    @Override
    public void setDisplayShortName(String displayShortName) {
        this.displayShortName = displayShortName;
    }

    /**
     * Keeps the given list itself, so later changes to it show here.
     */
    @Override
    public void setSubRegions(List<IRegionInfo> subRegions) {
        this.subRegions = subRegions;
    }

    @Override
    public String getResourceUri() {
        return resourceUri;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public String getDisplayShortName() {
        return displayShortName;
    }

    @Override
    public List<IRegionInfo> getSubRegions() {
        // Returns the stored list object itself, so adding to or removing from it changes this
        // region's sub regions.
        return subRegions;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setConfigResourceUri(String configResourceUri) {
        this.configResourceUri = configResourceUri;
    }

    @Override
    public String getConfigResourceUri() {
        return configResourceUri;
    }

    @Override
    public String toString() {
        // Only id, short name and name are printed, and sub regions are left out, so a large tree
        // is not walked; a null field prints as "null".
        return "RegionInfo{id=" + id + ", shortName=" + shortName + ", name=" + name + "}";
    }
}
