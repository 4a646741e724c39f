package de.ixrolor.leipzigmobil.objects.nextbike;

import java.util.List;

/**
 * Wraps the booking list as it was given. bookings is null until setBookings is called, not an
 * empty list.
 */
public class NextBikeProfile {

    private List<NextBikeTransfer> bookings;


    /**
     * @return the bookings
     */
    public List<NextBikeTransfer> getBookings() {
        return bookings;
    }

    /**
     * @param bookings the bookings to set
     */
    public void setBookings(List<NextBikeTransfer> bookings) {
        this.bookings = bookings;
    }
}
