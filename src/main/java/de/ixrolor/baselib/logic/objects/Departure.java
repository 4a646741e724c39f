/*
 * Holds one entry of a departure list, mostly through plain accessors. setTimeStamp stores the raw
 * timestamp and at once parses it in the device time zone into timeDate, which getMonthAndDay then
 * formats as day and month. getMonthAndDay therefore needs a timestamp that parsed, or a date set
 * directly. isHasProjectedTime checks the stored flag against the projected time text, and
 * getAlarmId builds a key by joining several fields.
 */
package de.ixrolor.baselib.logic.objects;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wrapper für ein Element einer Abfahrtsliste.
 *
 */
public class Departure {
    private String time;
    private String projectedTime;
    private String vehicleName;
    private String via;
    private String icon;
    private String color;

    private String shortName;
    private String platform;
    private String label;
    private Line line;

    /**
     * timeStamp and timeDate are kept in step by setTimeStamp; calling setTimeDate alone lets them
     * differ.
     */
    private String timeStamp;
    private Date timeDate;
    private Integer timeDiffValue;
    private String timeDiff;
    private ArrayList<String> otherTimes;
    private ArrayList<String> otherProjectedTimes;
    private ArrayList<String> otherTimesDiff;
    private InfoMessages infoMessages;
    private boolean hasProjectedTime;
    private boolean disabled = false;
    private int sortIndexScheduledTime = 0;
    private int sortIndexProjectedTime = 0;

    /**
     * Returns null when the text does not match the pattern, after printing the stack trace; a
     * null argument is not caught and throws from parse.
     */
    public static Date getDateFromDepartureTime(String time) {
        Date date = null;
        try {
            // The pattern expects the date, a literal plus sign, then 24-hour time, so text with a
            // space or T in place of the plus fails to parse.
            SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
            df.setTimeZone(TimeZone.getDefault()); // The time zone of the device
            date = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getProjectedTime() {
        return projectedTime;
    }

    public void setProjectedTime(String projectedTime) {
        this.projectedTime = projectedTime;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public ArrayList<String> getOtherProjectedTimes() {
        return otherProjectedTimes;
    }

    public void setOtherProjectedTimes(ArrayList<String> otherProjectedTimes) {
        this.otherProjectedTimes = otherProjectedTimes;
    }

    public ArrayList<String> getOtherTimes() {
        return otherTimes;
    }

    public void setOtherTimes(ArrayList<String> otherTimes) {
        this.otherTimes = otherTimes;
    }

    public ArrayList<String> getOtherTimesDiff() {
        return otherTimesDiff;
    }

    public void setOtherTimesDiff(ArrayList<String> otherTimesDiff) {
        this.otherTimesDiff = otherTimesDiff;
    }

    public boolean isHasProjectedTime() {
        // True only when the flag is set and projectedTime is non-empty and not n/a in any letter
        // case; for example, the flag true with N/A yields false.
        return hasProjectedTime && !TextUtils.isEmpty(projectedTime) && !projectedTime.equalsIgnoreCase("n/a");
    }

    public void setHasProjectedTime(boolean hasProjectedTime) {
        this.hasProjectedTime = hasProjectedTime;
    }

    public String getTimeDiff() {
        return timeDiff;
    }

    /**
     * Stores into timeDiff despite the parameter name.
     */
    public void setTimeDiff(String otherTime) {
        this.timeDiff = otherTime;
    }

    public Integer getTimeDiffValue() {
        return timeDiffValue;
    }

    public void setTimeDiffValue(Integer timeDiffValue) {
        this.timeDiffValue = timeDiffValue;
    }

    public InfoMessages getInfoMessages() {
        return infoMessages;
    }

    public void setInfoMessages(InfoMessages infoMessages) {
        this.infoMessages = infoMessages;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public int getSortIndexScheduledTime() {
        return sortIndexScheduledTime;
    }

    public void setSortIndexScheduledTime(int sortIndexScheduledTime) {
        this.sortIndexScheduledTime = sortIndexScheduledTime;
    }

    public int getSortIndexProjectedTime() {
        return sortIndexProjectedTime;
    }

    public void setSortIndexProjectedTime(int sortIndexProjectedTime) {
        this.sortIndexProjectedTime = sortIndexProjectedTime;
    }

    public Date getTimeDate() {
        return timeDate;
    }

    public void setTimeDate(Date timeDate) {
        this.timeDate = timeDate;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        // Parses right away, so a malformed timestamp leaves timeStamp set but timeDate null.
        setTimeDate(getDateFromDepartureTime(timeStamp));
    }

    // ddMM

    static final String dateFormat_ddMM = "dd.MM.";

    /**
     * Formats timeDate as two-digit day and month, each followed by a dot; a null timeDate, left
     * by a missing or unparsable timestamp, makes format throw.
     */
    public String getMonthAndDay() {
        SimpleDateFormat df = new SimpleDateFormat(dateFormat_ddMM, Locale.US);
        // Same zone as the parse in getDateFromDepartureTime, so the day shown is the day that was
        // parsed.
        df.setTimeZone(TimeZone.getDefault()); // The time zone of the device
        return df.format(getTimeDate());
    }

    // Departure

    static final String dateFormat = "yyyy-MM-dd+HH:mm";

    public String getAlarmId() {
        // Plain concatenation, so a null field adds the text null and adjacent values run together
        // without separators; trim only strips whitespace at both ends.
        String id = this.timeStamp + this.label + this.shortName + this.icon;
        return id.trim();
    }

    public Line getLine() {
        return line;
    }

    public void setLine(Line line) {
        this.line = line;
    }
}
