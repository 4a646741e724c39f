package de.ixrolor.leipzigmobil.objects.taxi;

import java.util.List;

import org.json.JSONObject;

/**
 * Taxi history answer ("historyEntries"), built by TaxiHistoryResultTransferParser. json stays
 * null until set.
 */
public class TaxiHistoryResultTransfer {

    private List<AvailableTaxiTransfer> historyEntries;

    /**
     * Raw source object, read by AvailableTaxiTransferParser.getEquipmentsAsJson.
     */
    private JSONObject json;

    public void setHistoryEntries(List<AvailableTaxiTransfer> historyEntries) {
        this.historyEntries = historyEntries;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
