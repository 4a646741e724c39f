/*
 * Kinds of transit line; Line.getDisplayLabel chooses the label format for each constant.
 */
package de.ixrolor.baselib.logic.objects;

public enum LineType {
	BUS,
	STRB,
	S,
	U,
	RE,
	UNKNOWN;

}
