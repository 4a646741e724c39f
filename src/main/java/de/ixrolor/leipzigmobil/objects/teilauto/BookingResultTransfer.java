/*
 * Extends AvailableCarTransfer with a string booking id, kept separately from the inherited
 * numeric bookingUid.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

public class BookingResultTransfer extends AvailableCarTransfer {

    private String bookingUID;

    public BookingResultTransfer() {
        super();
    }

    public String getBookingUID() {
        return bookingUID;
    }

    public void setBookingUID(String bookingUID) {
        this.bookingUID = bookingUID;
    }

}
