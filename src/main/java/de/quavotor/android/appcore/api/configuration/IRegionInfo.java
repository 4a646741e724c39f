/*
 * Describes a region by ID, names, description, status and two resource URIs. It can hold further
 * IRegionInfo objects as sub-regions.
 */
package de.quavotor.android.appcore.api.configuration;

import java.util.List;

public interface IRegionInfo {

    void setResourceUri(String regionUriRaw);

    void setId(int regionId);

    void setName(String regionName);

    void setDescription(String regionDescription);

    void setShortName(String regionShortName);

    void setDisplayShortName(String displayShortName);


    /**
     * Sub-regions use this same interface, so regions nest into a tree of any depth.
     */
    void setSubRegions(List<IRegionInfo> subRegions);

    String getResourceUri();

    int getId();

    String getName();

    String getDescription();

    String getShortName();

    String getDisplayShortName();

    List<IRegionInfo> getSubRegions();

    void setStatus(String status);

    String getStatus();

    void setConfigResourceUri(String configResourceUri);

    String getConfigResourceUri();

}
