/*
 * Holds a list of taxi history entries in a mutable holder that is filled and read only through
 * its getter and setter.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import java.util.List;

public class TaxiHistoryDataTransfer {

    private List<TaxiHistoryResultTransfer> historyEntries;

    public List<TaxiHistoryResultTransfer> getHistoryEntries() {
        return historyEntries;
    }

    public void setHistoryEntries(List<TaxiHistoryResultTransfer> historyEntries) {
        this.historyEntries = historyEntries;
    }

}
