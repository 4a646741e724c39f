/*
 * Holds a station's long name, which StationTransferParser fills from the JSON key name.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

public class StationTransfer {

    private String longName;

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

}
