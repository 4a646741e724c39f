/*
 * Collects string keys for customizable colors and drawables, grouped by screen, on top of the
 * keys inherited from BaseCustomColors. Interface fields are implicitly public static final, so
 * callers read them as constants. The values are lookup names rather than colors;
 * CONNECTION_LIST_BUY_ICON equals the name ConnectionListAdapter passes to DrawableConverter for
 * the buy icon.
 */
package de.ixrolor.logic;

import de.ixrolor.baselib.logic.BaseCustomColors;

public interface CustomColors extends BaseCustomColors {

	// Start Screen:
	public static final String START_SCREEN_INDICATOR = "startscreen_indicator";
	
	// Connection List:
	public static final String CONNECTION_LIST_HEADER_BACKGROUND = "connection_list_header_background";
	public static final String CONNECTION_LIST_HEADER_TEXT = "connection_list_header_text";
	public static final String CONNECTION_LIST_HEADER_STROKE = "connection_list_header_stroke";
		public static final String CONNECTION_LIST_BUY_ICON = "list_buy";

	// Action Buttons:
	public static final String ACTION_BUTTON_TEXT_COLOR = "action_button_text_color";
	public static final String ACTION_BUTTON_STROKE = "action_button_stroke";
	public static final String ACTION_BUTTON_PRESSED = "action_button_pressed";
	public static final String ACTION_BUTTON_DEFAULT = "action_button_default";
	
	// Favorites:
	public static final String FAVORITE_COLOR_ACTIVE = "favorit_aktiv";
	public static final String FAVORITE_COLOR_INACTIVE = "favorit_inaktiv";
	
	// Circle Arrow:
	public static final String CIRCLE_ARROW = "circle_arrow";

	// My Tickets:
	public static final String MYTICKETS_OVERLAY_COLOR = "MyTicketsOverlayColor";
	public static final String MYTICKETS_OVERLAY_COLOR2 = "MyTicketsOverlayColor2";
	public static final String MYTICKETS_TICKET_COLOR = "ticket_oepnv";

	// STM Alarm colors
	public static final String STM_ALARM_COLOR_ACTIVE = "stm_alarm_active";
	public static final String STM_ALARM_COLOR_SELECTED = "stm_alarm_selected";
	
}
