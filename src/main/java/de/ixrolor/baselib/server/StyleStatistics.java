/*
 * Holds four style-switch counters and the current style, and renders them as query parameters
 * that are appended to request URLs.
 */
package de.ixrolor.baselib.server;

public class StyleStatistics {
	
	public static final String STATISTIC_COUNT_STYLE_SWITCH_STATION_MONITOR_01 = "sm01";
	public static final String STATISTIC_COUNT_STYLE_SWITCH_STATION_MONITOR_10 = "sm10";
	public static final String STATISTIC_COUNT_STYLE_SWITCH_CONNECTION_01 = "con01";
	public static final String STATISTIC_COUNT_STYLE_SWITCH_CONNECTION_10 = "con10";
	
	private int sm01;
	private int sm10;
	private int con01;
	private int con10;
	private int cStyle;
	
	/**
	 * @param cStyle current style as integer
	 */
	public StyleStatistics(int con01, int con10, int sm01, int sm10, int cStyle) {
		this.con01 = con01;
		this.con10 = con10;
		this.sm01 = sm01;
		this.sm10 = sm10;
		this.cStyle = cStyle;
	}
	
	/**
	 * The constructor takes the counters in con-then-sm order, but they are written in sm-then-con
	 * order. For example, (1,2,3,4,0) gives "&sm01=3&sm10=4&con01=1&con10=2&cStyle=0".
	 */
	public String getRequestParameter() {
		return "&" + STATISTIC_COUNT_STYLE_SWITCH_STATION_MONITOR_01 + "=" + sm01
				+ "&" + STATISTIC_COUNT_STYLE_SWITCH_STATION_MONITOR_10 + "=" + sm10
				+ "&" + STATISTIC_COUNT_STYLE_SWITCH_CONNECTION_01 + "=" + con01
				+ "&" + STATISTIC_COUNT_STYLE_SWITCH_CONNECTION_10 + "=" + con10
				+ "&cStyle" + "=" + cStyle;
	}
}
