package de.ixrolor.baselib.transfer;

import de.ixrolor.baselib.transfer.modules.common.InfoMessageTransfer;

import java.util.ArrayList;
import java.util.List;

/**
 * Detailed information on a connection. Contains the departure, arrival and duration of the whole connection as
 * well as information on the sections this connection has. Categorizes the information on the connection
 * into scheduled and projected to indicate delays or updated schedule information.
 *
 * Moreover, the disabled flag can be used to specify whether a connection should be disabled or not.
 */
public class ConnectionTransfer
{
    /**
     * The id of the connection
     */
    private String id;
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * The date of the connection
     */
    private String date;

    /**
     * The sections of the connection
     */
    private List<ConnectionSectionTransfer> sections = new ArrayList<>();
    /**
     * The departure station of the connection
     */
    private StationTransfer departureStation;
    /**
     * The arrival station of the connection
     */
    private StationTransfer arrivalStation;
    /**
     * The departure address of the connection
     */
    private AddressTransfer departureAddress;
    /**
     * The arrival address of the connection
     */
    private AddressTransfer arrivalAddress;
    /**
     * The duration of the connection
     */
    private String duration;

    /**
     * The projected duration of the connection
     */
    private String projectedDuration;
    /**
     * The projected date of the connection
     */
    private String projectedDate;
    /**
     * The number of transfers of the connection
     */
    private String numberOfTransfers;
    /**
     * Indicates the fastest connection
     */
    private boolean isFastestConnection = false;
    /**
     * Indicates the connection with the least transfer
     */
    private boolean hasLeastChanges = false;

    /**
     * Context information for fetching additional connections
     */
    private String conResCtxt;

    /**
     * Link to additional connections before the one specified
     */
    private String earlierLink;
    /**
     * Link to addition connections after the one specified
     */
    private String laterLink;

    /**
     * Defines whether the query got all results (true) or reached it's endpoint (false)
     */
    private Boolean hasAllResults;

    /**
     * The id of the relation
     */
    private String relationID;
    /**
     * info messages connected to this connection
     */
    private List<InfoMessageTransfer> infoMessages;

    /**
     * The ticket list url to buy ticket for this connection
     */
    private String ticketListLink;

    /**
     * Specifies whether the connection is disabled or not (e.g. for cancelled trains)
     */
    private Boolean disabled;

    /**
     * The sort index for scheduled time
     */
    private Integer sortIndexScheduledTime;

    /**
     * The sort index for projected time
     */
    private Integer sortIndexProjectedTime;


    /**
     * Adds a section to the connection
     * @param cs an instance of {@link ConnectionSectionTransfer}
     */
    public void addSection(ConnectionSectionTransfer cs)
    {
        // Appends to whatever list is currently held. After setSections(null) this throws
        // NullPointerException, and with an unmodifiable list it throws
        // UnsupportedOperationException.
        sections.add(cs);
    }

    /**
     * Provides the sections
     * @return the list of sections this connection has
     */
    public List<ConnectionSectionTransfer> getSections()
    {
        // Returns the live list, so changes made by the caller change this connection's sections.
        return sections;
    }

    /**
     * Gets the id of the connection
     * @return the id
     */
    public String getId()
    {
        return id;
    }

    /**
     * Sets the id of the connection
     * @param id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Gets the date of the connection
     * @return the date
     */
    public String getDate()
    {
        return date;
    }

    /**
     * Sets the date of the connection
     *
     * @param date
     */
    public void setDate(String date)
    {
        this.date = date;
    }

    /**
     * Retrieves the departure station of the connection
     * @return departure station
     */
    public StationTransfer getDepartureStation()
    {
        return departureStation;
    }

    /**
     * Sets the departure station of the connection
     * @param departureStation
     */
    public void setDepartureStation(StationTransfer departureStation)
    {
        this.departureStation = departureStation;
    }

    /**
     * Retrieves the arrival station of the connection
     * @return arrival station
     */
    public StationTransfer getArrivalStation()
    {
        return arrivalStation;
    }

    /**
     * Sets the arrival station of the connection
     * @param arrivalStation arrival station of the connection
     */
    public void setArrivalStation(StationTransfer arrivalStation)
    {
        this.arrivalStation = arrivalStation;
    }

    /**
     * Retrieves the departure address of the connection
     * @return departure address
     */
    public AddressTransfer getDepartureAddress()
    {
        return departureAddress;
    }

    /**
     * Sets the departure address of the connection
     * @param departureAddress
     */
    public void setDepartureAddress(AddressTransfer departureAddress)
    {
        this.departureAddress = departureAddress;
    }

    /**
     * Retrieves the arrival address of the connection
     * @return arrival address
     */
    public AddressTransfer getArrivalAddress()
    {
        return arrivalAddress;
    }

    /**
     * Sets the arrival address of the connection
     * @param arrivalAddress
     */
    public void setArrivalAddress(AddressTransfer arrivalAddress)
    {
        this.arrivalAddress = arrivalAddress;
    }

    /**
     * Gets the duration of the connection
     * @return the scheduled duration
     */
    public String getDuration()
    {
        // Scheduled duration as text. It is kept apart from the projected duration so a delay can
        // be shown by comparing the two.
        return duration;
    }

    /**
     * Sets the duration of the connection
     * @param duration
     */
    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    /**
     * Gets the projected duration of the connection
     * @return the projected duration
     */
    public String getProjectedDuration()
    {
        // Projected counterpart of the scheduled duration. It stays null when no projection was
        // set.
        return projectedDuration;
    }

    /**
     * Sets the projected duration of the connection
     * @param projectedDuration the new projected duration of the connection
     */
    public void setProjectedDuration(String projectedDuration)
    {
        this.projectedDuration = projectedDuration;
    }

    /**
     * get the number of transfers
     * @return the number of transfers
     */
    public String getNumberOfTransfers()
    {
        // The count is held as a String, so numeric comparisons or sorting need parsing by the
        // caller.
        return numberOfTransfers;
    }

    /**
     * Sets the number of transfers
     * @param numberOfTransfers the number of transfers
     */
    public void setNumberOfTransfers(String numberOfTransfers)
    {
        this.numberOfTransfers = numberOfTransfers;
    }

    /**
     * Returns true if this connection is the fastest
     * @return true or false
     */
    public boolean isFastestConnection()
    {
        return isFastestConnection;
    }

    /**
     * Together with isFastestConnection this forms the bean property "fastestConnection". The
     * field defaults to false.
     */
    public void setFastestConnection(boolean isFastestConnection)
    {
        this.isFastestConnection = isFastestConnection;
    }

    /**
     * Returns true if this connection has the least changes
     * @return true or false
     */
    public boolean getHasLeastChanges()
    {
        // For a primitive boolean, bean introspection accepts the "get" prefix here. Paired with
        // setHasLeastChanges it forms the property "hasLeastChanges".
        return hasLeastChanges;
    }

    /**
     * Sets if this connection has the least changes
     * @param hasLeastChanges
     */
    public void setHasLeastChanges(boolean hasLeastChanges)
    {
        this.hasLeastChanges = hasLeastChanges;
    }


    /**
     * Retrieves the link to the website where you can buy a ticket for this connection
     * @return the link
     */
    public String getTicketListLink()
    {
        return ticketListLink;
    }

    /**
     * Sets the ticket list link
     * @param ticketListLink the link to the site where you can buy a ticket for this connection
     */
    public void setTicketListLink(String ticketListLink)
    {
        this.ticketListLink = ticketListLink;
    }

    /**
     * Sets the list of sections
     * @param sections
     */
    public void setSections(List<ConnectionSectionTransfer> sections)
    {
        // Stores the caller's list itself. Later addSection calls append to that same list, and
        // null makes addSection fail.
        this.sections = sections;
    }

    /**
     * The context for getting additional connections
     * @return context string
     */
    public String getConResCtxt()
    {
        // Opaque context passed through unchanged. Nothing here reads or checks its contents.
        return conResCtxt;
    }

    /**
     * The context for getting additional connections
     * @param conResCtxt
     */
    public void setConResCtxt(String conResCtxt)
    {
        this.conResCtxt = conResCtxt;
    }

    /**
     * Provides the link to the additional connection before the current one
     * @return the link
     */
    public String getEarlierLink()
    {
        return earlierLink;
    }

    /**
     * Sets the link to the additional connection before the current one
     * @param earlierLink
     */
    public void setEarlierLink(String earlierLink)
    {
        this.earlierLink = earlierLink;
    }

    /**
     * Provides the link to the additional connection after the current one
     * @return the link
     */
    public String getLaterLink()
    {
        return laterLink;
    }

    /**
     * Set the link to the additional connection after the current one
     * @param laterLink
     */
    public void setLaterLink(String laterLink)
    {
        this.laterLink = laterLink;
    }

    /**
     * Checks whether the query got all results (true) or reached it's endpoint (false)
     * @return whether all results were fetched
     */
    public Boolean getHasAllResults()
    {
        // Boxed, so null means "not reported" and is distinct from false. Unboxing without a check
        // throws NullPointerException.
        return hasAllResults;
    }

    /**
     * Sets whether the query got all results (true) or reached it's endpoint (false)
     * @param hasAllResults
     */
    public void setHasAllResults(Boolean hasAllResults)
    {
        this.hasAllResults = hasAllResults;
    }

    /**
     * Get the relation id
     *
     * @return the id
     */
    public String getRelationID()
    {
        return relationID;
    }

    /**
     * Set the relationId
     *
     * @param relationID
     */
    public void setRelationID(String relationID)
    {
        this.relationID = relationID;
    }

    /**
     * Returns the infoMessages
     * @return the list of info messages
     */
    public List<InfoMessageTransfer> getInfoMessages()
    {
        // Null until set, not an empty list.
        return infoMessages;
    }

    /**
     * Sets the infoMessages
     *
     * @param infoMessages
     */
    public void setInfoMessages(List<InfoMessageTransfer> infoMessages)
    {
        this.infoMessages = infoMessages;
    }

    /**
     * check whether {@link ConnectionTransfer} is disabled or not.
     *
     * @return disabled
     */
    public Boolean getDisabled()
    {
        // Null until set. Treat null separately from false before unboxing.
        return disabled;
    }

    /**
     * Specify whether {@link ConnectionTransfer} should be disabled or not.
     *
     * @param disabled
     */
    public void setDisabled(Boolean disabled)
    {
        this.disabled = disabled;
    }

    /**
     * Returns the sort index for scheduled time
     * @return the sort index for scheduled time
     */
    public Integer getSortIndexScheduledTime()
    {
        // Null until set. Comparing connections by this index after unboxing throws
        // NullPointerException on an unset value.
        return sortIndexScheduledTime;
    }

    /**
     * Set the sort index for scheduled time
     * @param sortIndexScheduledTime the sort index for scheduled time
     */
    public void setSortIndexScheduledTime(Integer sortIndexScheduledTime)
    {
        this.sortIndexScheduledTime = sortIndexScheduledTime;
    }

    /**
     * Returns the sort index for projected time
     * @return the sort index for projected time
     */
    public Integer getSortIndexProjectedTime()
    {
        // Kept separate from the scheduled index so connections can be ordered by either the
        // timetable or the projected times.
        return sortIndexProjectedTime;
    }

    /**
     * Set the sort index for projected time
     * @param sortIndexProjectedTime the sort index for projected time
     */
    public void setSortIndexProjectedTime(Integer sortIndexProjectedTime)
    {
        this.sortIndexProjectedTime = sortIndexProjectedTime;
    }

    /**
     * Returns the projected date of the connection
     * @return the projected date of connection
     */
    public String getProjectedDate() {
        // Projected counterpart of getDate. It stays null when no projection was set.
        return projectedDate;
    }

    /**
     * Sets the projected date of the connection
     * @param projectedDate the projected date of connection
     */
    public void setProjectedDate(String projectedDate) {
        this.projectedDate = projectedDate;
    }
}
