/*
 * Holds a list of taxi partners together with an accompanying text. TaxiPartnerDataTransferParser
 * fills both from JSON.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import java.util.List;

public class TaxiPartnerDataTransfer {

    private List<TaxiPartnerTransfer> partnerEntries;
    private String partnerText;

    /**
     * Returns the list stored by setPartnerEntries, even though the getter and setter names
     * differ.
     */
    public List<TaxiPartnerTransfer> getPartners() {
        return partnerEntries;
    }

    public void setPartnerEntries(List<TaxiPartnerTransfer> partnerEntries) {
        this.partnerEntries = partnerEntries;
    }

    public String getPartnerText() {
        return partnerText;
    }

    public void setPartnerText(String partnerText) {
        this.partnerText = partnerText;
    }
}
