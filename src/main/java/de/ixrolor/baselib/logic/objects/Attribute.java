/*
 * Mutable holder for a set of display strings, each exposed through a plain getter and setter.
 * Nothing is validated or derived, so every field is null until set and returns exactly what was
 * last stored.
 */
package de.ixrolor.baselib.logic.objects;

/**
 * Has only the implicit no-argument constructor, so callers fill an instance field by field
 * through the setters.
 */
public class Attribute {
    private String icon;
    private String vehicleName;
    private String label;
    private String color;
    private String shortLabel;
    private String category;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getShortLabel() {
        return shortLabel;
    }

    public void setShortLabel(String shortLabel) {
        this.shortLabel = shortLabel;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
