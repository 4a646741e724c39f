/*
 * Keeps a list of time styles with one selected index, lets callers pick a style by name or cycle
 * through them, and passes on the selected style's name, time-difference flag and sort mode. The
 * no-argument constructor leaves the list null, so the readers below return defaults until
 * setStyles runs.
 */
package de.ixrolor.baselib.logic.objects;

import java.util.ArrayList;

public class TimeStyles {

	public static enum SortMode {
		SCHEDULE_TIME,
		PROJECTED_TIME;
	}

	private ArrayList<TimeStyle> styles;
	private int selectedStyle;

	public TimeStyles() {
		super();
	}

	public TimeStyles(ArrayList<TimeStyle> styles) {
		setStyles(styles);
	}

	/**
	 * Stores the caller's list itself and resets the selection; a null or empty list is replaced
	 * by, or filled with, a single HAVAG style, so afterwards hasStyles is true.
	 */
	public void setStyles(ArrayList<TimeStyle> styles) {
		this.styles = styles;
		selectedStyle = 0;
		if(this.styles == null) {this.styles = new ArrayList<TimeStyle>();}
		if(this.styles.isEmpty()) {this.styles.add(new TimeStyle(TimeStyle.Style.HAVAG));}
	}

	public boolean hasStyles() {
		return styles != null && styles.size() > 0;
	}

	public int getNumStyles() {
		return styles == null ? 0 : styles.size();
	}

	public void selectStyle(String styleName) {
		if(hasStyles()) {
			// A name that matches no style leaves the first style selected.
			selectedStyle = 0;
			for(int i = 0; i < styles.size(); i++) {
				if(styles.get(i).getName().equals(styleName)) {
					selectedStyle = i;
					return;
				}
			}
		}
	}

	public int getSelectedStyleIndex() {
		return selectedStyle;
	}

	public TimeStyle getSelectedStyle() {
		return hasStyles() ? styles.get(selectedStyle) : null;
	}

	public boolean nextStyle() {
		if(hasStyles() && styles.size() != 1) {
			// With three styles, for example, index 2 wraps to 0.
			selectedStyle = (selectedStyle + 1) % styles.size();
			return true;
		} else {
			return false;
		}
	}

	public String getName() {
		return !hasStyles() ? "" : styles.get(selectedStyle).getName();
	}

	public boolean isShowTimeDiff() {
		return !hasStyles() ? false : styles.get(selectedStyle).isShowTimeDiff();
	}

	public SortMode getSortMode() {
		return 
				!hasStyles() ? SortMode.SCHEDULE_TIME :
					styles.get(selectedStyle).getStyle().equals(TimeStyle.Style.LVB_DB) ? SortMode.SCHEDULE_TIME : SortMode.PROJECTED_TIME;
	}
}
