/*
 * Plain holder of one taxi partner, filled field by field through its setters; the three text
 * fields and the raw JSON object are stored as passed, without checks.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import org.json.JSONObject;

/**
 * A taxi partner ("partnerEntries[{taxiPartnerId,shortName,longName}]").
 */
public class TaxiPartnerTransfer {

    /**
     * Kept as text, unlike the int ids of the car-sharing classes.
     */
    private String id;
    private String shortName;
    private String longName;

    /**
     * Raw source object as parsed, kept for TaxiPartnerTransferParser.getPartnersAsJson.
     */
    private JSONObject json;

    public void setId(String id) {
        this.id = id;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Stores the reference itself, so later changes to the passed object show up in what getJson
     * returns.
     */
    public void setJson(JSONObject json) {
        this.json = json;
    }
}
