package de.ixrolor.baselib.logic.objects.teilauto;

/**
 * A car-sharing city. Gson fills it from a POI's "cityTransfer" and from the city list. A null id
 * stands for no city filter.
 */
public class TeilAutoCity {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
