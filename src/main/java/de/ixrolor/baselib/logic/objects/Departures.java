/*
 * Holds one station's departure board: the station id and name, the departure list, earlier and
 * later links, refresh interval, info messages, line names, line objects, a disabled flag and the
 * requested time. Callers fill it through setters. copy() builds a snapshot with new list
 * containers that hold the same element objects. Adding or removing entries in the copy therefore
 * leaves the original's lists unchanged, but changes to a shared Departure or Line show in both.
 */
package de.ixrolor.baselib.logic.objects;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;

public class Departures {
	private String stationId;
	private String stationName;
	/**
	 * Starts as an empty list, so getDepartureList returns null only if a caller has set null.
	 */
	private List<Departure> departureList = new ArrayList<Departure>();
	private int refreshInterval;
	private String pastRequestText;
	private String earlierLink;
	private String laterLink;
	private InfoMessages infoMessages;
	private List<String> lines;
	private List<Line> lineTransfers;
	private boolean disabled=false;
	private DateTime requestedTimeStamp;
	

	public Departures() {
	}
	
	public String getStationId() {
		return stationId;
	}
	
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	
	public List<Departure> getDepartureList() {
		return departureList;
	}
	
	public void setDepartureList(List<Departure> departureList) {
		this.departureList = departureList;
	}
	
	public int getRefreshInterval() {
		return refreshInterval;
	}
	
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	
	public String getPastRequestText() {
		return pastRequestText;
	}

	public void setPastRequestText(String pastRequestText) {
		this.pastRequestText = pastRequestText;
	}

	public String getEarlierLink() {
		return earlierLink;
	}
	
	public void setEarlierLink(String earlierLink) {
		this.earlierLink = earlierLink;
	}
	
	public String getLaterLink() {
		return laterLink;
	}
	
	public void setLaterLink(String laterLink) {
		this.laterLink = laterLink;
	}

	public InfoMessages getInfoMessages() {
		return infoMessages;
	}

	public void setInfoMessages(InfoMessages infoMessages) {
		this.infoMessages = infoMessages;
	}
	
	public List<String> getLines() {
		return lines;
	}
	
	public void setLines(List<String> lines) {
		this.lines = lines;
	}
	
	public DateTime getRequestedTimeStamp() {
		return requestedTimeStamp;
	}

	public void setRequestedTimeStamp(DateTime requestedTimeStamp) {
		this.requestedTimeStamp = requestedTimeStamp;
	}
	
	
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	
	public List<Line> getLineObjects() {
		return lineTransfers;
	}

	public void setLineObjects(List<Line> lineTransfers) {
		this.lineTransfers = lineTransfers;
	}
	
	public Departures copy(){
		Departures d = new Departures();
		// A new list of the same Departure references; the departures themselves are not cloned.
		d.departureList = new ArrayList<Departure>(departureList);
		d.refreshInterval = refreshInterval;
		d.pastRequestText = pastRequestText;
		d.earlierLink = earlierLink;
		d.laterLink = laterLink;
		// InfoMessages.clone gives the copy its own message list, while the message objects and
		// the JSON array stay shared.
		d.infoMessages = infoMessages==null ? null : infoMessages.clone();
		// A null or empty source list becomes an empty list in the copy, never null.
		d.lines =  new ArrayList<String>();
		if (CollectionUtils.isNotEmpty(lines)) {
			d.lines .addAll(lines);
		}
		d.lineTransfers = new ArrayList<Line>();
		if (CollectionUtils.isNotEmpty(lineTransfers)) {
			d.lineTransfers.addAll(lineTransfers);
		}
		// A source without a requested timestamp gets the current time in the copy, so the copy
		// always has a non-null timestamp.
		d.requestedTimeStamp = new DateTime();
		if (requestedTimeStamp != null) {
			d.requestedTimeStamp = new DateTime(requestedTimeStamp);
		}
		d.disabled = disabled;
		d.stationName = stationName;
		d.stationId = stationId;
		return d;
	}
}
