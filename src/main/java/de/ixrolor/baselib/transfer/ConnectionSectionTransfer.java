package de.ixrolor.baselib.transfer;

import de.ixrolor.baselib.transfer.modules.common.InfoMessageTransfer;
import de.ixrolor.baselib.transfer.modules.connection.common.ConnectionSectionType;
import de.ixrolor.baselib.transfer.modules.stationmonitor.transfer.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a section of a connection containing the departing and arriving station,
 * transport information, and an ordered list of passed stops. Conveys the duration and
 * distance for foot and bicycle sections.
 */
public class ConnectionSectionTransfer
{
    /**
     * The list of stops in this section
     */
    private List<AbstractStopInformationTransfer> passList = new ArrayList<>();

    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
    /**
     * A textual description of the section
     */
    private String sectionDescription = "";

    /**
     * Returns the passList
     *
     * @return list of stops
     */
    public List<AbstractStopInformationTransfer> getPassList()
    {
        // The stored list itself is returned, not a copy, so stops added or removed through it
        // change this section directly.
        return passList;
    }

    /**
     * Departure station of the section
     */
    private StationTransfer departureStation;
    /**
     * The arrival station of the section
     */
    private StationTransfer arrivalStation;
    /**
     * The departure address of the section
     */
    private AddressTransfer departureAddress;
    /**
     * The arrival address of the section
     */
    private AddressTransfer arrivalAddress;
    /**
     * The style of the section, used to show the type of the section in form of pictures and names in the GUI
     */
    private Style style;
    /**
     * The type of the section transport
     */
    private ConnectionSectionType sectionType;
    /**
     * The duration of walking sections
     */
    private String walkDuration;
    /**
     * The distance of the walking section
     */
    private String walkDistance;
    /**
     * The info messages of the section
     */
    private List<InfoMessageTransfer> infoMessages;
    /**
     * Specifies whether the section is disabled or not (e.g. for cancelled trains)
     */
    private Boolean disabled;
    /**
     * Connection section attributes which are specific for one section and describe it more specifically
     */
    private List<ConnectionSectionAttributeTransfer> connectionSectionAttributes;

    /**
     * Returns the departure station
     *
     * @return departure station
     */
    public StationTransfer getDepartureStation()
    {
        return departureStation;
    }

    /**
     * Sets the departure station
     *
     * @param departureStation the departure station
     */
    public void setDepartureStation(StationTransfer departureStation)
    {
        this.departureStation = departureStation;
    }

    /**
     * Returns the arrival station
     *
     * @return arrival station
     */
    public StationTransfer getArrivalStation()
    {
        return arrivalStation;
    }

    /**
     * Sets the arrival station
     *
     * @param arrivalStation the arrival station
     */
    public void setArrivalStation(StationTransfer arrivalStation)
    {
        this.arrivalStation = arrivalStation;
    }

    /**
     * Returns the departure address
     *
     * @return departure address
     */
    public AddressTransfer getDepartureAddress()
    {
        return departureAddress;
    }

    /**
     * Sets the departure address
     * @param departureAddress the departure address
     */
    public void setDepartureAddress(AddressTransfer departureAddress)
    {
        this.departureAddress = departureAddress;
    }

    /**
     * Returns the arrival address
     *
     * @return arrival address
     */
    public AddressTransfer getArrivalAddress()
    {
        return arrivalAddress;
    }

    /**
     * Sets the arrival address
     *
     * @param arrivalAddress the arrival address
     */
    public void setArrivalAddress(AddressTransfer arrivalAddress)
    {
        this.arrivalAddress = arrivalAddress;
    }

    /**
     * Returns the section style
     *
     * @return section style
     */
    public Style getStyle()
    {
        return style;
    }

    /**
     * Sets the section style
     *
     * @param style the section style
     */
    public void setStyle(Style style)
    {
        this.style = style;
    }

    /**
     * Returns the connection section type
     *
     * @return connection section type
     */
    public ConnectionSectionType getSectionType()
    {
        return sectionType;
    }

    /**
     * Sets the connection section type
     *
     * @param sectionType type of the section
     */
    public void setSectionType(ConnectionSectionType sectionType)
    {
        this.sectionType = sectionType;
    }

    /**
     * Return the walk duration
     *
     * @return walk duration
     */
    public String getWalkDuration()
    {
        return walkDuration;
    }

    /**
     * Sets the walk duration
     *
     * @param walkDuration the walk duration
     */
    public void setWalkDuration(String walkDuration)
    {
        // Stored as text with no parsing or unit handling, so the value keeps whatever format the
        // caller used.
        this.walkDuration = walkDuration;
    }

    /**
     * Returns the walk distance
     *
     * @return walk distance
     */
    public String getWalkDistance()
    {
        // Like the walk duration, this is free text. Callers that need a number must parse it
        // themselves.
        return walkDistance;
    }

    /**
     * Sets the walk distance
     *
     * @param walkDistance the walk distance
     */
    public void setWalkDistance(String walkDistance)
    {
        this.walkDistance = walkDistance;
    }

    /**
     * Returns the section description
     *
     * @return section description
     */
    public String getSectionDescription()
    {
        return sectionDescription;
    }

    /**
     * Sets the section description
     *
     * @param sectionDescription of the section
     */
    public void setSectionDescription(String sectionDescription)
    {
        // The description starts as a non-null value. Passing null here replaces that default with
        // null.
        this.sectionDescription = sectionDescription;
    }

    /**
     * Sets the list of stops of the section
     *
     * @param passList list of stops
     */
    public void setPassList(List<AbstractStopInformationTransfer> passList)
    {
        // Replaces the list reference. Passing null drops the empty-list default, and getPassList
        // then returns null.
        this.passList = passList;
    }

    /**
     * get connected infoMessages
     *
     * @return info messages from transfer object
     */
    public List<InfoMessageTransfer> getInfoMessages()
    {
        // No default list is assigned, so this returns null, not an empty list, until a list is
        // set.
        return infoMessages;
    }

    /**
     * Sets the infomessages
     *
     * @param infoMessages list of messages
     */
    public void setInfoMessages(List<InfoMessageTransfer> infoMessages)
    {
        this.infoMessages = infoMessages;
    }

    /**
     * check whether {@link ConnectionSectionTransfer} is disabled or not.
     *
     * @return disabled
     */
    public Boolean getDisabled()
    {
        // Boxed flag that stays null until set. Unboxing it into a boolean without a null check
        // throws NullPointerException.
        return disabled;
    }

    /**
     * Specify whether {@link ConnectionSectionTransfer} should be disabled or not.
     *
     * @param disabled
     */
    public void setDisabled(Boolean disabled)
    {
        this.disabled = disabled;
    }

    /**
     * Provides the connection section attributes
     * @return a list of connection specific attributes
     */
    public List<ConnectionSectionAttributeTransfer> getConnectionSectionAttributes()
    {
        // Null until set, since no default list is created for the attributes.
        return connectionSectionAttributes;
    }

    /**
     * Sets the connection section attributes
     * @param connectionSectionAttributes a list of connection section specific attributes
     */
    public void setConnectionSectionAttributes(List<ConnectionSectionAttributeTransfer> connectionSectionAttributes)
    {
        this.connectionSectionAttributes = connectionSectionAttributes;
    }
}
