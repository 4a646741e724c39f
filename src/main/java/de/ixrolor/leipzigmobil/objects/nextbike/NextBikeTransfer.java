/*
 * Represents one booking or trip as a mutable bean that NextBikeTransferParser fills from JSON
 * through Gson and reads back when it builds a request body. Gson binds JSON keys to fields by
 * field name, not through these accessors, so the field names decide what is filled. Trips are
 * comparable by start instant.
 */
package de.ixrolor.leipzigmobil.objects.nextbike;

import android.support.annotation.NonNull;

import java.util.List;

import org.joda.time.DateTime;

public class NextBikeTransfer implements Comparable<NextBikeTransfer> {

    /**
     * An int, so it reads 0 when the JSON has no bookingID key. The accessors spell it Id, but
     * Gson maps the key by this field name.
     */
    private int bookingID;
    private String code;
    private String bikeID;
    private String cityId;
    private String city;
    /**
     * Both price values are kept as the strings received and are passed into the request body
     * unchanged.
     */
    private String price;
    private String priceService;
    /**
     * Boxed so that null can mean no position, which createRequestBody checks before writing
     * either coordinate.
     */
    private Double latitude;
    private Double longitude;
    private String startPlace;
    private String endPlace;
    /**
     * Gson does not fill this from JSON because its name differs from the startDate key.
     * NextBikeTransferParser parses that key with the shared date formatter and sets it
     * afterwards.
     */
    private DateTime startDateTime;
    /**
     * Filled the same way as the start date, from the endDate key.
     */
    private DateTime endDateTime;
    private String boardcomputer;
    private String bikeType;
    /**
     * Gson fills this from a JSON array of strings under the lockTypes key. It stays null when
     * that key is absent.
     */
    private List<String> lockTypes;
    private String tripType;
    private boolean showCloseLockInfo;
    private boolean invalid;
    private boolean returnToOfficialOnly;
    private boolean electricLock;
    private boolean returnViaApp;
    private boolean breaking;
    private boolean parkable;
    private boolean showCode;
    private boolean openable;
    /**
     * Of the two place names, only endPlaceName goes into a request body, where it is sent as
     * placeName together with the latitude.
     */
    private String startPlaceName;
    private String endPlaceName;

    public int getBookingId() {
        return bookingID;
    }

    public void setBookingId(int bookingId) {
        this.bookingID = bookingId;
    }

    public String getBikeID() {
        return bikeID;
    }

    public void setBikeID(String bikeID) {
        this.bikeID = bikeID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceService() {
        return priceService;
    }

    public void setPriceService(String priceService) {
        this.priceService = priceService;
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

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public DateTime getStartDate() {
        return startDateTime;
    }

    public void setStartDate(DateTime startDate) {
        this.startDateTime = startDate;
    }

    public String getStartPlaceName() {
        return startPlaceName;
    }

    public void setStartPlaceName(String mStartPlaceName) {
        this.startPlaceName = mStartPlaceName;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public DateTime getEndDate() {
        return endDateTime;
    }

    public void setEndDate(DateTime endDate) {
        this.endDateTime = endDate;
    }

    public String getEndPlaceName() {
        return endPlaceName;
    }

    public void setEndPlaceName(String mEndPlaceName) {
        this.endPlaceName = mEndPlaceName;
    }

    public String getBoardcomputer() {
        return boardcomputer;
    }

    public void setBoardcomputer(String boardcomputer) {
        this.boardcomputer = boardcomputer;
    }

    public String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    public List<String> getLockTypes() {
        return lockTypes;
    }

    public void setLockTypes(List<String> lockTypes) {
        this.lockTypes = lockTypes;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public boolean isShowCloseLockInfo() {
        return showCloseLockInfo;
    }

    public void setShowCloseLockInfo(boolean showCloseLockInfo) {
        this.showCloseLockInfo = showCloseLockInfo;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public boolean isReturnToOfficialOnly() {
        return returnToOfficialOnly;
    }

    public void setReturnToOfficialOnly(boolean returnToOfficialOnly) {
        this.returnToOfficialOnly = returnToOfficialOnly;
    }

    public boolean isElectricLock() {
        return electricLock;
    }

    public void setElectricLock(boolean electricLock) {
        this.electricLock = electricLock;
    }

    public boolean isReturnViaApp() {
        return returnViaApp;
    }

    public void setReturnViaApp(boolean returnViaApp) {
        this.returnViaApp = returnViaApp;
    }

    public boolean isBreaking() {
        return breaking;
    }

    public void setBreaking(boolean breaking) {
        this.breaking = breaking;
    }

    public boolean isParkable() {
        return parkable;
    }

    public void setParkable(boolean parkable) {
        this.parkable = parkable;
    }

    public boolean isShowCode() {
        return showCode;
    }

    public void setShowCode(boolean showCode) {
        this.showCode = showCode;
    }

    public boolean isOpenable() {
        return openable;
    }

    public void setOpenable(boolean openable) {
        this.openable = openable;
    }

    /**
     * Orders by start date, latest first. For example, if this trip starts at 10:00 and another at
     * 09:00, this returns -1 and this trip sorts first. Trips without a start date sort before
     * trips with one, and two trips without a start date compare as equal.
     */
    @Override
    public int compareTo(@NonNull NextBikeTransfer another) {
        // If either side lacks a start date, the two cannot be compared by millis, so every null
        // case is settled here first.
        if (another.getStartDate() == null || getStartDate() == null) {
            if (another.getStartDate() == null && getStartDate() == null) {
                return 0;
            }
            // Exactly one side is null here. For example, a trip with no start date compared
            // against one starting at 09:00 gives -1, and the reverse gives 1.
            return getStartDate() == null ? -1 : 1;
        }
        // Milliseconds compare instants, so two DateTimes for the same moment in different time
        // zones count as equal.
        if (another.getStartDate().getMillis() > getStartDate().getMillis()) {
            return 1;
        } else if (another.getStartDate().getMillis() == getStartDate().getMillis()) {
            return 0;
        }
        // Reached only when this trip starts later than the other one.
        return -1;
    }
}
