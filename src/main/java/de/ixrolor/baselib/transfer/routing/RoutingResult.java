package de.ixrolor.baselib.transfer.routing;

/**
 * One point of a computed route (RoutingResultTransfer.route holds them in route order): its
 * coordinate in WGS84 degrees. Both values are boxed and stay null until set.
 */
public class RoutingResult {
	private Double latitude;
	private Double longitude;

	public RoutingResult() {
	}

	public RoutingResult(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
