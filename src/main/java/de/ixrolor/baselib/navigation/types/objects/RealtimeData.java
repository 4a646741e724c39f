package de.ixrolor.baselib.navigation.types.objects;

/**
 * Container for delay information
 */
public class RealtimeData {

	/**
	 * The station the information is meant for.
	 */
	private String stationId;

	/**
	 * Unix time stamp when to show the information.
	 */
	private long time;

	/**
	 * Delay of the train.
	 */
	private long delay;

	/**
	 * Creates a new RealtimeData instance.
	 * 
	 * @param stationId the station the information is meant for.
	 * @param time Unix time stamp when to show the information.
	 * @param delay the delay of the train for the station.
	 */
	public RealtimeData(String stationId, long time, long delay) {
		// Values are stored as given; delay is not scaled here, so its unit is set by the caller.
		this.stationId = stationId;
		this.time = time;
		this.delay = delay;
	}

	/**
	 * The station id getter.
	 * 
	 * @return the stationId.
	 */
	public String getStationId() {
		return stationId;
	}

	/**
	 * The time getter.
	 * 
	 * @return the time.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * The delay getter.
	 * 
	 * @return the delay.
	 */
	public long getDelay() {
		return delay;
	}

}
