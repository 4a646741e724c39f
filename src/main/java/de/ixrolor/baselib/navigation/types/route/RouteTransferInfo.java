/*
 * Immutable record of the next transfer on a route: how many stations remain, the stop where the
 * current ride ends, the stop where the next ride begins, and a route iterator. The iterator is
 * wrapped in a new RouteIterator both on construction from another instance and on every read, so
 * each caller gets its own iterator object. A null departure stop marks leaving the journey
 * instead of transferring, which isExit reports.
 */
package de.ixrolor.baselib.navigation.types.route;

public class RouteTransferInfo {

	private final int numStationsTillTransfer;
	private final RouteIterator iterator;
    private final RouteStop arrivalStop;
	private final RouteStop departureStop;
    public RouteTransferInfo(int numStationsTillTransfer, RouteIterator iterator, RouteStop arrivalStop, RouteStop departureStop) {
        this.numStationsTillTransfer = numStationsTillTransfer;
		this.iterator = iterator;
        this.arrivalStop = arrivalStop;
		this.departureStop = departureStop; // set to null if user wants to exit her journey
    }

    public RouteTransferInfo(RouteTransferInfo transferInfo) {
        this.numStationsTillTransfer = transferInfo.numStationsTillTransfer;
		this.iterator = new RouteIterator(transferInfo.iterator);
        this.arrivalStop = transferInfo.arrivalStop;
		this.departureStop = transferInfo.departureStop;
    }

	public final int getNumStationsTillTransfer() {
		return this.numStationsTillTransfer;
	}
	public final RouteIterator getIterator(){
		return new RouteIterator(this.iterator);
	}

	public final boolean isExit() {
		return (this.departureStop == null);
	}
	
	public final RouteStop getArrivalStop(){
		return this.arrivalStop;
	}

	public final RouteStop getDepartureStop(){
		return this.departureStop;
	}
}
