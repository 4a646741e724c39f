package de.ixrolor.baselib.logic.objects;

import org.joda.time.DateTime;

/**
 * A stop of a connection: a station, or an address or individual stop (type "GEO"), with its
 * scheduled and projected arrival and departure and the platform. The id of a station is its
 * HAFAS id, so a ConnectionPoint built from a Station (which takes getId()) can ask the station
 * monitor for it.
 */
public class Station implements IStation {

	/**
	 * "ID" for stations, "GEO" for addresses and individual stops.
	 */
	private String type;
	private String name;
	private String hafasID;
	private Double latitude;
	private Double longitude;
	private String platform;

	/**
	 * Scheduled times as display text ("n/a" when the server sent none).
	 */
	private String arrival;
	private String departure;
	private DateTime arrivalDate;
	private DateTime departureDate;
	/**
	 * Delays in minutes, null when unknown.
	 */
	private Integer arrivalDelay;
	private Integer departureDelay;

	private boolean hasProjectedArrival;
	private boolean hasProjectedDeparture;
	private String projectedArrival;
	private String projectedDeparture;

	/**
	 * Raw JSON of the additional information of bike, car and taxi stops.
	 */
	private String additionalInfo;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The same value as {@link #getHafasID()}.
	 */
	@Override
	public String getId() {
		return hafasID;
	}

	/**
	 * Sets the HAFAS id.
	 */
	@Override
	public void setId(String id) {
		this.hafasID = id;
	}

	public String getHafasID() {
		return hafasID;
	}

	public void setHafasID(String hafasID) {
		this.hafasID = hafasID;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Double getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	@Override
	public Double getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getArrival() {
		return arrival;
	}

	public void setArrival(String arrival) {
		this.arrival = arrival;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public DateTime getArrivalDate() {
		return arrivalDate;
	}

	public void setArrivalDate(DateTime arrivalDate) {
		this.arrivalDate = arrivalDate;
	}

	public DateTime getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(DateTime departureDate) {
		this.departureDate = departureDate;
	}

	/**
	 * The time this stop is left, or reached when it is not left (the last stop): the
	 * departure date if there is one, else the arrival date, else null.
	 */
	public DateTime getDate() {
		return departureDate != null ? departureDate : arrivalDate;
	}

	public Integer getArrivalDelay() {
		return arrivalDelay;
	}

	public void setArrivalDelay(Integer arrivalDelay) {
		this.arrivalDelay = arrivalDelay;
	}

	public Integer getDepartureDelay() {
		return departureDelay;
	}

	public void setDepartureDelay(Integer departureDelay) {
		this.departureDelay = departureDelay;
	}

	public boolean isHasProjectedArrival() {
		return hasProjectedArrival;
	}

	public void setHasProjectedArrival(boolean hasProjectedArrival) {
		this.hasProjectedArrival = hasProjectedArrival;
	}

	public boolean isHasProjectedDeparture() {
		return hasProjectedDeparture;
	}

	public void setHasProjectedDeparture(boolean hasProjectedDeparture) {
		this.hasProjectedDeparture = hasProjectedDeparture;
	}

	public String getProjectedArrival() {
		return projectedArrival;
	}

	public void setProjectedArrival(String projectedArrival) {
		this.projectedArrival = projectedArrival;
	}

	public String getProjectedDeparture() {
		return projectedDeparture;
	}

	public void setProjectedDeparture(String projectedDeparture) {
		this.projectedDeparture = projectedDeparture;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
}
