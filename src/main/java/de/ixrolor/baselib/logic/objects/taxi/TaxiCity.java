package de.ixrolor.baselib.logic.objects.taxi;

/**
 * The city of a taxi POI. Gson fills it from the POI's "cityTransfer". A null id stands for no
 * city.
 */
public class TaxiCity {

    private Long id;
    private String name;

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
