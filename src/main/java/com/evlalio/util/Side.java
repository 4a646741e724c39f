package com.evlalio.util;

/**
 * The sides of a box, in the order of Rect's fields, and its center. The ordinal of the first four
 * is used where sides are passed as int: LEFT 0, TOP 1, RIGHT 2, BOTTOM 3.
 */
public enum Side
{
	LEFT, TOP, RIGHT, BOTTOM, CENTER;

	/**
	 * The side for an int as described above; any other value gives null.
	 */
	public static Side fromInt(int side)
	{
		return side >= 0 && side < CENTER.ordinal() ? values()[side] : null;
	}

	/** <code>true</code> for TOP and BOTTOM */
	public boolean isVertical()
	{
		return this == TOP || this == BOTTOM;
	}
}
