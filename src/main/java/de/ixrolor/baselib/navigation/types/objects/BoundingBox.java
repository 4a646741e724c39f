package de.ixrolor.baselib.navigation.types.objects;

import org.osmdroid.util.BoundingBoxE6;

/**
 * Rectangle representing the bounding box (rectangular region) of a Geo-Area. Extended so
 * merging with another bounding box is possible.
 */
public class BoundingBox extends BoundingBoxE6 {

	private static final long serialVersionUID = 1L;

	/**
	 * BoundingBox initialized with coordinates given in degrees.
	 *
	 * @param north the north border coordinate in degrees.
	 * @param east the east border coordinate in degrees.
	 * @param south the south border coordinate in degrees.
	 * @param west the west border coordinate in degrees.
	 */
	public BoundingBox(double north, double east, double south, double west) {
		// The superclass converts degrees to microdegrees, so 52.5 is kept as 52500000.
		super(north,east,south,west);
	}

	/**
	 * BoundingBox initialized with coordinates given in microdegrees.
	 *
	 * @param north the north border coordinate in microdegrees.
	 * @param east the east border coordinate in microdegrees.
	 * @param south the south border coordinate in microdegrees.
	 * @param west the west border coordinate in microdegrees.
	 */
	public BoundingBox(int north, int east, int south, int west) {
		// Keep these parameters int: union passes microdegree ints here, and doubles would select
		// the degree constructor and scale the values a second time.
		super(north, east, south, west);
	}

	/**
	 * Creates a new BoundingBox representing the union of this bounding box and the passed
	 * bounding box. That is the smallest bounding box containing both original bounding
	 * boxes.
	 *
	 * @param other the BoundingBox to merge with.
	 * @return the merged BoundingBox instance.
	 */
	public BoundingBox union(BoundingBox other){
		// Takes the larger north and east and the smaller south and west, all in microdegrees;
		// north borders 52500000 and 53000000 give 53000000.
		int north = Math.max(this.mLatNorthE6, other.mLatNorthE6);
		int east = Math.max(this.mLonEastE6, other.mLonEastE6);
		int south = Math.min(this.mLatSouthE6, other.mLatSouthE6);
		int west = Math.min(this.mLonWestE6, other.mLonWestE6);
		return new BoundingBox(north,east,south,west);
	}
}
