package de.ixrolor.baselib.logic.objects.taxi;

/**
 * Container for the taxi additional Summary information.
 */
public class TaxiSearchDetailInformation{

    /**
     * Holds a single detail, null until set.
     */
    private TaxiSearchDetail taxiDetail;

    public TaxiSearchDetail getTaxiDetail() {
        return taxiDetail;
    }

    public void setTaxiDetail(TaxiSearchDetail taxiDetail) {
        this.taxiDetail = taxiDetail;
    }
}
