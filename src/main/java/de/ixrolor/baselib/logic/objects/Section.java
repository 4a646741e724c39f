/*
 * Holds the data of one section: departure and arrival stations, the stations and routing points
 * passed, attributes, info messages, a description, walking figures and a position. Nearly every
 * member is a plain getter or setter with no checks, and only hasMessage and hasInfoMessages
 * derive a value. Lists and the JSON object are stored and returned by reference, so a caller that
 * changes a returned list changes this section's state.
 */
package de.ixrolor.baselib.logic.objects;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Section {

	private Station departureStation;
	private Station arrivalStation;
	private String	sectionDescription;
	private InfoMessages infoMessages;
	private ArrayList<Attribute> attributes;
	private ArrayList<Station>passlist;
	private String sectionType;
	private String walkDuration;
	/**
	 * walkDuration and walkDistance are kept as text as given, while this is a separate nullable
	 * count; no setter keeps the two duration fields in step.
	 */
	private Integer walkDurationMinutes; // number of minutes
	private String walkDistance;
	
	private ArrayList<RoutingPoint> routingPassList;
	
	private int position;
	
	/**
	 * Starts false, and only setDisabled changes it.
	 */
	private boolean disabled = false;
	
	/**
	 * Kept as passed to setJsonObject; nothing here reads from it or fills other fields from it.
	 */
	private JSONObject jsonObject;

	public boolean hasMessage() {
		// True only for a non-null, non-empty description; a string of spaces still counts, since
		// TextUtils.isEmpty checks only null and length.
		return !TextUtils.isEmpty(sectionDescription);
	}
	/**
	 * @return the sectionDescription
	 */
	public String getSectionDescription() {
		return sectionDescription;
	}
	/**
	 * @param sectionDescription the sectionDescription to set
	 */
	public void setSectionDescription(String sectionDescription) {
		this.sectionDescription = sectionDescription;
	}
	/**
	 * @return the infoMessages
	 */
	public InfoMessages getInfoMessages() {
		return infoMessages;
	}
	/**
	 * @param infoMessages the infoMessages to set
	 */
	public void setInfoMessages(InfoMessages infoMessages) {
		this.infoMessages = infoMessages;
	}
	
	public boolean hasInfoMessages() {
		// Needs both a non-null holder and at least one entry in its list, so an InfoMessages with
		// an empty list gives false.
		return ( (infoMessages != null) && (infoMessages.getInfoMessages().size() > 0));
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public Station getArrivalStation() {
		return arrivalStation;
	}

	public void setArrivalStation(Station arrivalStation) {
		this.arrivalStation = arrivalStation;
	}

	public Station getDepartureStation() {
		return departureStation;
	}

	public void setDepartureStation(Station departureStation) {
		this.departureStation = departureStation;
	}

	public ArrayList<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList<Attribute> attributes) {
		this.attributes = attributes;
	}

	public ArrayList<Station> getPasslist() {
		return passlist;
	}

	public void setPasslist(ArrayList<Station> passlist) {
		this.passlist = passlist;
	}
	public String getSectionType() {
		return sectionType;
	}
	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}
	public String getWalkDuration() {
		return walkDuration;
	}
	public void setWalkDuration(String walkDuration) {
		this.walkDuration = walkDuration;
	}
	
	public Integer getWalkDurationMinutes() {
		return walkDurationMinutes;
	}
	
	public void setWalkDurationMinutes(Integer walkDurationMinutes) {
		this.walkDurationMinutes = walkDurationMinutes;
	}
	
	public String getWalkDistance() {
		return walkDistance;
	}
	public void setWalkDistance(String walkDistance) {
		this.walkDistance = walkDistance;
	}
	public int getPosition() {
		return position;
	}
	/**
	 * Stored as given; nothing here checks it against other sections.
	 */
	public void setPosition(int sectionPosition) {
		this.position = sectionPosition;
	}
	/**
	 * @return the jsonObject
	 */
	public JSONObject getJsonObject() {
		return jsonObject;
	}
	/**
	 * @param jsonObject the jsonObject to set
	 */
	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	public ArrayList<RoutingPoint> getRoutingPassList() {
		return routingPassList;
	}
	
	public void setRoutingPassList(ArrayList<RoutingPoint> routingPassList) {
		this.routingPassList = routingPassList;
	}

}
