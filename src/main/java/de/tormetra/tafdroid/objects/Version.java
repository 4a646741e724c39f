package de.tormetra.tafdroid.objects;

import java.util.StringTokenizer;

/**
 * Version is a object that represents the requested TAF version
 * as string. A version string has the format major.minor.bugfix
 * (e.g. 8.1.0). 
 * 
 */
public class Version {

	private String major = null;
	private String minor = null;
	private String bugfix = null;

	private static final String SEPARATOR = ".";

	/**
	 * Instantiates a new version.
	 *
	 * @param strVersion the str version
	 */
	public Version(String strVersion) {

		// StringTokenizer skips empty tokens, so "8..1" gives major "8" and minor "1". Any tokens
		// after the third are ignored.
		StringTokenizer stringTokenizer = new StringTokenizer(strVersion, SEPARATOR);

		// Throws NoSuchElementException when the string is empty or holds only dots.
		this.major = stringTokenizer.nextToken();

		if (stringTokenizer.hasMoreTokens()) {
			this.minor = stringTokenizer.nextToken();
		}

		if (stringTokenizer.hasMoreTokens()) {
			this.bugfix = stringTokenizer.nextToken();
		}

	}

	/**
	 * Gets the major.
	 *
	 * @return the major
	 */
	public String getMajor() {
		return this.major;
	}

	/**
	 * Gets the minor.
	 *
	 * @return the minor
	 */
	public String getMinor() {
		return this.minor;
	}

	/**
	 * Gets the bugfix.
	 *
	 * @return the bugfix
	 */
	public String getBugfix() {
		return this.bugfix;
	}
	
	/**
	 * Throws NumberFormatException when major is not a decimal integer, for example "8a".
	 */
	public int getMajorNumber() throws NumberFormatException {
		return Integer.parseInt(this.major);
	}
}
