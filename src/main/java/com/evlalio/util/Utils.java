package com.evlalio.util;

/**
 * Small number helpers.
 */
public final class Utils
{
	private Utils() {}

	/**
	 * The smallest power of two that is at least n: 100 gives 128, 128 gives 128, 1 gives 1.
	 * Values of 0 or less give 1, as 1 is the smallest power of two.
	 */
	public static int nextPow2(int n)
	{
		if (n <= 1) return 1;
		return Integer.highestOneBit(n - 1) << 1;
	}
}
