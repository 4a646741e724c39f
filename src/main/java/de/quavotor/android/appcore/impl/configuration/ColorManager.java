/*
 * Keeps named colour values in a map. setDefaultColor only fills keys that are missing, while
 * setColor overwrites. Both ignore empty or null keys.
 */
package de.quavotor.android.appcore.impl.configuration;

import de.quavotor.android.appcore.api.configuration.IColorManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Impl. of {@link de.quavotor.android.appcore.api.configuration.IColorManager}
 */
public class ColorManager implements IColorManager {

    private Map<String, Integer> colors = new HashMap<>();

    @Override
    public Map<String, Integer> getColors() {
        return this.colors;
    }

    @Override
    public void setColors(Map<String, Integer> colors) {
        this.colors = colors;
    }

    @Override
    public Integer getColor(String key) {
        // Returns null for an unknown key and also when the map is null or empty.
        return MapUtils.isEmpty(this.colors) ? null : this.colors.get(key);
    }

    @Override
    public void setDefaultColor(String key, int color) {
        if (!StringUtils.isEmpty(key)) {
            // A null map, or an empty one passed in through setColors, is replaced by a fresh map.
            // Later additions then no longer reach the caller's empty map.
            if (MapUtils.isEmpty(this.colors)) {
                this.colors = new HashMap<>();
            }
            // A colour set earlier wins: calling setDefaultColor with red after setColor with blue
            // for the same key keeps blue.
            if (!this.colors.containsKey(key)) {
                this.colors.put(key, color);
            }
        }
    }

    @Override
    public void setColor(String key, int color) {
        if (!StringUtils.isEmpty(key)) {
            if (MapUtils.isEmpty(this.colors)) {
                this.colors = new HashMap<>();
            }
            this.colors.put(key, color);
        }
    }

}
