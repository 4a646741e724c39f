/*
 * Style preset that uses left alignment, sets timesPerLine to -1 and turns off both
 * time-difference flags.
 */
package de.ixrolor.baselib.transfer.modules.stationmonitor.transfer;

import java.io.Serializable;

public class HavagLvbStyle extends Style implements Serializable {

	private static final long serialVersionUID = 1L;

	public HavagLvbStyle() {
		align = ALIGN_LEFT;
		timesPerLine = -1;
		showTimeDiff = false;
		showOtherTimeDiff = false;
	}

}
