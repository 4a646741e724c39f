/*
 * Mutable counter holder summarising a realtime data update: the number of sources, the successful
 * mappings and the sources that already had mappings. The fields are boxed, so each stays null
 * unless the three-argument constructor or a setter assigns it.
 */
package de.ixrolor.baselib.transfer.routing;

public class RealtimeDataUpdate {
	private Integer numberOfSources;
	private Integer successfulMappings;
	private Integer sourcesWithExistingMappings;

	public Integer getNumberOfSources() {
		return numberOfSources;
	}

	public void setNumberOfSources(Integer numberOfSources) {
		this.numberOfSources = numberOfSources;
	}

	public Integer getSuccessfulMappings() {
		return successfulMappings;
	}

	public void setSuccessfulMappings(Integer successfulMappings) {
		this.successfulMappings = successfulMappings;
	}

	public Integer getSourcesWithExistingMappings() {
		return sourcesWithExistingMappings;
	}

	public void setSourcesWithExistingMappings(Integer sourcesWithExistingMappings) {
		this.sourcesWithExistingMappings = sourcesWithExistingMappings;
	}

	public RealtimeDataUpdate() {
	}

	public RealtimeDataUpdate(Integer numberOfSources, Integer successfulMappings, Integer sourcesWithExistingMappings) {
		this.numberOfSources = numberOfSources;
		this.successfulMappings = successfulMappings;
		this.sourcesWithExistingMappings = sourcesWithExistingMappings;
	}

	/**
	 * Lists all three counters in field order, e.g. RealtimeDataUpdate [numberOfSources=3,
	 * successfulMappings=2, sourcesWithExistingMappings=1]; unset counters appear as null.
	 */
	@Override
	public String toString() {
		return "RealtimeDataUpdate [numberOfSources=" + numberOfSources + ", successfulMappings=" + successfulMappings
				+ ", sourcesWithExistingMappings=" + sourcesWithExistingMappings + "]";
	}

	
}
