package de.ixrolor.baselib.transfer;

/**
 * Stop carrying a textual instruction and a way geometry. Both are stored as plain strings without
 * parsing.
 */
public class IndividualStopTransfer extends AbstractStopInformationTransfer
{
    private static final long serialVersionUID = 7341919022930838049L;
    private String instruction;
    private String wayGeometry;

    /**
     * @param name     of the station
     * @param latitude of the station
     * @param longitude of the station
     */
    public IndividualStopTransfer(String name, String latitude, String longitude) {
        // Name and coordinates are handed to the superclass unchanged, still as strings.
        super(name, latitude, longitude);
    }

    /**
     * Without longitude and latitude
     */
    public IndividualStopTransfer() {
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getWayGeometry() {
        return wayGeometry;
    }

    public void setWayGeometry(String wayGeometry) {
        this.wayGeometry = wayGeometry;
    }

}
