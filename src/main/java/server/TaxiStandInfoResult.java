/*
 * Holds the nearby taxi count parsed from a taxi stand info response.
 */
package server;

public class TaxiStandInfoResult {
    private int taxisNearby;

    public int getTaxisNearby() {
        return taxisNearby;
    }

    public void setTaxisNearby(int taxisNearby) {
        this.taxisNearby = taxisNearby;
    }
}
