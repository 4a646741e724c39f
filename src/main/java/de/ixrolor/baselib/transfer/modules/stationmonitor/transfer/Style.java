package de.ixrolor.baselib.transfer.modules.stationmonitor.transfer;

import java.io.Serializable;

/**
 * Display style settings for the station monitor.
 * 
 * @deprecated Do not use this Class.
 */

@Deprecated
public class Style implements Serializable {

	/**
	 * Alignment values are plain strings, and setAlign accepts any string, including null.
	 */
	public static final String ALIGN_CENTER = "center";
	public static final String ALIGN_LEFT = "left";

	public static final String ALIGN_RIGHT = "right";

	private static final long serialVersionUID = 1L;

	/**
	 * DEFAULT and HAVAG_LVB are shared mutable instances, so calling a setter on either affects
	 * every holder of that constant.
	 */
	public static final Style DEFAULT = new Style();

	/**
	 * The subclass is built during Style's own static initialisation, and Style's field
	 * initialisers run before the HavagLvbStyle constructor body overrides them.
	 */
	public static final Style HAVAG_LVB = new HavagLvbStyle();

	/**
	 * Text alignment inside Stationmonitor table.
	 */
	protected String align = ALIGN_LEFT;

	/**
	 * Maximum of departure times per line in the timetable.
	 */
	protected int timesPerLine = 1;

	/**
	 * Flag whether to show the time difference as signed integer being added to
	 * the scheduled time.
	 */
	protected boolean showTimeDiff = true;

	/**
	 * Flag whether to show additional departure times as signed integer being
	 * added to the first departure time.
	 */
	protected boolean showOtherTimeDiff = true;

	public String getAlign() {
		return align;
	}

	public int getTimesPerLine() {
		return timesPerLine;
	}

	public boolean isShowOtherTimeDiff() {
		return showOtherTimeDiff;
	}

	public boolean isShowTimeDiff() {
		return showTimeDiff;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public void setShowOtherTimeDiff(boolean showOtherTimeDiff) {
		this.showOtherTimeDiff = showOtherTimeDiff;
	}

	public void setShowTimeDiff(boolean showTimeDiff) {
		this.showTimeDiff = showTimeDiff;
	}

	/**
	 * There is no range check, so negative values are stored as given, as HavagLvbStyle does.
	 */
	public void setTimesPerLine(int timesPerLine) {
		this.timesPerLine = timesPerLine;
	}

}
