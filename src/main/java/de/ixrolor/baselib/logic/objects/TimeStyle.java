/*
 * Wraps one Style value; getName returns the constant's name, and only LVB_DB shows the time
 * difference.
 */
package de.ixrolor.baselib.logic.objects;

public class TimeStyle {

	public static enum Style {
		HAVAG,
		LVB_DB;
	}

	private Style style;

	public TimeStyle(Style style) {
		this.style = style;
	}

	public Style getStyle() {
		return style;
	}

	public String getName() {
		return style.name();
	}

	public boolean isShowTimeDiff() {
		return style.equals(Style.LVB_DB);
	}

}
