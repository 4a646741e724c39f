package de.ixrolor.baselib.logic;

/**
 * VIA_WIDGET and WIDGET differ only in whose widget was the origin.
 */
public enum SourceParam
{
	ALARM,
	CONNECTION,
	DIRECT,
	FAVORITE,
	FROM_HERE,
	HISTORY,
	INTERACTIVE_MAP,
	LINK,
	MAP,
	QR,

	/**
	 * from own widget to IxroLor
	 */
	VIA_WIDGET,

	/**
	 * from other widgets to IxroLor
	 */
	WIDGET,

	SURROUND,

	UNKNOWN;
}
