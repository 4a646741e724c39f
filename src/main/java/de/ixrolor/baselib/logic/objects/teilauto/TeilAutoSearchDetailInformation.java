/*
 * Wraps a single TeilAutoSearchDetail, which stays null until setTeilAutoDetail is called.
 */
package de.ixrolor.baselib.logic.objects.teilauto;

/**
 * Container for the teilAuto additional Summary information.
 */
public class TeilAutoSearchDetailInformation{

    private TeilAutoSearchDetail teilAutoDetail;

    public TeilAutoSearchDetail getTeilAutoDetail() {
        return teilAutoDetail;
    }

    public void setTeilAutoDetail(TeilAutoSearchDetail teilAutoDetail) {
        this.teilAutoDetail = teilAutoDetail;
    }
}
