/*
 * Keeps a per-region selection of transport types as a string of '0' and '1' characters, along
 * with each type's display name and icon resource ID loaded from app resources. A region whose
 * short name equals "SWBV" (any case) gets the nine-type resource arrays, order and default
 * filters; every other region gets the eight-type ones. Position i in the filter, the names array
 * and the icon array all refer to the same type. After construction, setEnabled and isEnabled edit
 * and read single positions, and toString turns the current filter into a readable summary.
 */
package de.ixrolor.logic;

import android.content.Context;
import android.content.res.TypedArray;

import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.uilib.R;

/**
 * Enthaelt Informationen und Hilfsmethoden fuer die Transportfarten
 */
@Deprecated
public class OldTransportType {

	/**
	 * Sized from the names array, so names and icons always have the same length.
	 */
	private int[] transportTypeIcons;
	private String[] transportTypeNames;
	private Context context;
	private Region region;
	/**
	 * Each character position is the same index used by getName and getIconResId.
	 */
	private String transportFilter; // String aus Nullen und Einsen (z.B.
									// fuer
									// Fernverkehrsmittel
									// verwenden: 11111111 oder
									// 00011111 für nur Nahverkehrsmittel).
	private Integer[] transportTypesOrder;

	/**
	 * Display order of type indices: a permutation of 0..7 here and of 0..8 in the SWBV variant
	 * below.
	 */
	private static final Integer[] TRANSPORT_TYPES_ORDER = { 5, 6, 4, 3, 7,
			2, 1, 0 };
	private static final Integer[] TRANSPORT_TYPES_ORDER_SWBV = { 5, 6, 4, 3,
			7, 8, 2, 1, 0 };

	/**
	 * toString compares the whole filter against these constants to pick a short label instead of
	 * listing every name.
	 */
	private static final String ALL_TYPES = "11111111";
	private static final String ALL_TYPES_SWBV = "111111111";

	private static final String LOCAL_TYPES = "00011111";
	private static final String LOCAL_TYPES_SWBV = "000111111";

	/**
	 * ein neuer Transport Type, Standardauswahl je nach Region
	 * @param context
	 * @param region
	 */
	public OldTransportType(Context context, Region region) {
		// Without an explicit filter, the region's local-types default applies.
		this(context, (region.getShortName().equalsIgnoreCase("SWBV")) ? LOCAL_TYPES_SWBV : LOCAL_TYPES, region);
	}
	
	/**
	 * ein neuer Transport Type, initialisiert mit der angegeben Filterauswahl
	 * @param context
	 * @param filter
	 * @param region
	 */
	public OldTransportType(Context context, String filter, Region region) {
		this.context = context;
		this.transportFilter = filter;
		// A null filter gets the same region default as the two-argument constructor.
		if (transportFilter == null) {
			transportFilter = (region.getShortName().equalsIgnoreCase("SWBV")) ? LOCAL_TYPES_SWBV : LOCAL_TYPES;
		}

		this.region = region;

		TypedArray iconArray;
		if (region.getShortName().equalsIgnoreCase("SWBV")) {
			transportTypeNames = context.getResources().getStringArray(
					R.array.transport_type_name_array_swbv);
			iconArray = context.getResources().obtainTypedArray(
					R.array.transport_type_icon_array_swbv);
			transportTypesOrder = TRANSPORT_TYPES_ORDER_SWBV;
		} else {
			transportTypeNames = context.getResources().getStringArray(
					R.array.transport_type_name_array);
			iconArray = context.getResources().obtainTypedArray(
					R.array.transport_type_icon_array);
			transportTypesOrder = TRANSPORT_TYPES_ORDER;
		}

		// Each ID is copied into a plain int array, so the TypedArray can be recycled before the
		// loop's results are used.
		transportTypeIcons = new int[transportTypeNames.length];
		for (int i = 0; i < transportTypeIcons.length; i++) {
			transportTypeIcons[i] = iconArray.getResourceId(i, 0);
		}

		// Recycling hands the TypedArray back to the resources system; it must not be read after
		// this point.
		iconArray.recycle();
	}

	public String getTransportFilter() {
		return transportFilter;
	}

	public void setTransportFilter(String transportFilter) {
		this.transportFilter = transportFilter;
	}

	public Integer[] getTransportTypesOrder() {
		return transportTypesOrder;
	}

	/**
	 * Despite its name, this overload replaces the display order returned by
	 * getTransportTypesOrder and leaves the filter string unchanged.
	 */
	public void setTransportFilter(Integer[] transportTypesOrder) {
		this.transportTypesOrder = transportTypesOrder;
	}

	public int getIconResId(int index) {
		return transportTypeIcons[index];
	}

	public String getName(int index) {
		return transportTypeNames[index];
	}

	public void setEnabled(int index, boolean enable) {
		StringBuilder sb = new StringBuilder(transportFilter);
		// Only '0' or '1' is written, so the filter keeps its format; an index at or beyond the
		// filter length makes setCharAt throw.
		sb.setCharAt(index, enable ? '1' : '0');
		transportFilter = sb.toString();
	}

	public boolean isEnabled(int index) {
		return transportFilter.charAt(index) == '1';
	}

	public boolean isEmpty() {
		// Returns true when no position is '1', for example "00000000".
		return transportFilter.contains("1") ? false : true;
	}

	@Override
	public String toString() {
		String transportStr = "";
		String compareAllFilter = (region.getShortName()
				.equalsIgnoreCase("SWBV")) ? ALL_TYPES_SWBV : ALL_TYPES;
		String compareLocalFilter = (region.getShortName()
				.equalsIgnoreCase("SWBV")) ? LOCAL_TYPES_SWBV : LOCAL_TYPES;
		// A full match takes precedence over a local match, and any other pattern falls through to
		// the name list.
		if (compareAllFilter.equals(transportFilter)) {
			transportStr = context.getString(R.string.id_2716);
		} else if (compareLocalFilter.equals(transportFilter)) {
			transportStr = context.getString(R.string.id_2725);
		} else {
			// Names are joined in index order, not display order; for example, "10100000" yields
			// name 0 followed by ", " and name 2.
			char[] transportTypeArr = transportFilter.toCharArray();

			for (int i = 0; i < transportFilter.length(); i++) {
				if (transportTypeArr[i] == '1') {
					if (transportStr.length() == 0) {
						transportStr = transportTypeNames[i];
					} else {
						transportStr += ", " + transportTypeNames[i];
					}
				}
			}
		}

		return transportStr;
	}
}
