package de.tormetra.tafdroid;

import java.security.SecureRandom;

/**
 * Random codes of decimal digits, e.g. for activation codes sent by SMS.
 */
public final class RandomCode {

	private static final SecureRandom RANDOM = new SecureRandom();

	private RandomCode() {
	}

	/**
	 * A string of the given number of random digits 0-9; leading zeros are kept, so "004711" is a
	 * possible result for length 6. A length of 0 or less gives "".
	 */
	public static String generateRandomCode(int length) {
		StringBuilder code = new StringBuilder(Math.max(length, 0));
		for (int i = 0; i < length; i++) {
			code.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return code.toString();
	}
}
