package de.ixrolor.baselib.transfer;

/**
 * An attribute of a single connection section (one entry of connectionSectionAttributes): the
 * line label and short label, the transport vehicle, its category, the colour and the icon name.
 * All values are kept as the strings the server sent.
 */
public class ConnectionSectionAttributeTransfer
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    private String icon;
    private String transportVehicle;
    private String label;
    private String shortLabel;
    private String color;
    private String category;

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getTransportVehicle()
    {
        return transportVehicle;
    }

    public void setTransportVehicle(String transportVehicle)
    {
        this.transportVehicle = transportVehicle;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getShortLabel()
    {
        return shortLabel;
    }

    public void setShortLabel(String shortLabel)
    {
        this.shortLabel = shortLabel;
    }

    public String getColor()
    {
        return color;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }
}
