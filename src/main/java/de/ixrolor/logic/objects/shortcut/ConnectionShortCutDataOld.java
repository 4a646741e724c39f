/*
 * Holds the start and end of a connection shortcut as ID, name and type strings, and turns them
 * into display text, a key, and a two-element list of ConnectionPoint objects. When a name is
 * null, the matching ID is read as two colon-separated numbers and formatted by
 * getStringFromCoordinate into degree, minute and second text with localized direction prefixes.
 * That formatting needs the application context from BaseApp. createObject writes any generated
 * names back into startName and endName, so later calls to the name methods reuse them instead of
 * formatting again.
 */
package de.ixrolor.logic.objects.shortcut;

import android.content.Context;

import de.ixrolor.baselib.R;
import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.shortcut.IShortCutData;
import de.tormetra.tafdroid.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Deprecated connection shortcut data, please don't use it anymore!
 * 
 */
@Deprecated
public class ConnectionShortCutDataOld implements IShortCutData
{

	/**
	 * Type values that createObject compares against startType and endType, ignoring case.
	 */
	public static final String CONNECTION_CONNECTIONPOINT_TYPE_ID = "ID";
	public static final String CONNECTION_CONNECTIONPOINT_TYPE_GEO = "GEO";
	public static final String CONNECTION_CONNECTIONPOINT_TYPE_POI = "POI";

	private String startID;
	private String startName;
	private String startType;
	private String endID;
	private String endName;
	private String endType;

	/**
	 * Leaves every field null, so isValid returns false until both types are set.
	 */
	public ConnectionShortCutDataOld()
	{
	}

	public ConnectionShortCutDataOld(String startID, String startName, String startType, String endID,
			String endName, String endType)
	{
		super();
		this.startID = startID;
		this.startName = startName;
		this.startType = startType;
		this.endID = endID;
		this.endName = endName;
		this.endType = endType;
	}

	public String getStartID()
	{
		return startID;
	}

	public void setStartID(String startID)
	{
		this.startID = startID;
	}

	public String getStartName()
	{
		return startName;
	}

	public void setStartName(String startName)
	{
		this.startName = startName;
	}

	public String getStartType()
	{
		return startType;
	}

	public void setStartType(String startType)
	{
		this.startType = startType;
	}

	public String getEndID()
	{
		return endID;
	}

	public void setEndID(String endID)
	{
		this.endID = endID;
	}

	public String getEndName()
	{
		return endName;
	}

	public void setEndName(String endName)
	{
		this.endName = endName;
	}

	public String getEndType()
	{
		return endType;
	}

	public void setEndType(String endType)
	{
		this.endType = endType;
	}

	@Override
	public String createName()
	{
		// With no stored name, startID must hold "first:second", where the first part is read as
		// longitude and the second as latitude. Fewer than two parts throw
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException. The
		// label puts latitude before longitude.
		String tmpStartName = startName;
		if (startName == null)
		{
			String[] startCoordinate = startID.split(":");
			Double longitude = Double.valueOf(startCoordinate[0]);
			Double latitude = Double.valueOf(startCoordinate[1]);
			tmpStartName = getStringFromCoordinate(latitude, false, BaseApp.getInstance()
					.getApplicationContext())
					+ " "
					+ getStringFromCoordinate(longitude, true, BaseApp.getInstance()
							.getApplicationContext());
		}

		// Same fallback for the end point, read from endID. Unlike createObject, these name
		// methods never store the generated label.
		String tmpEndName = endName;
		if (endName == null)
		{
			String[] endCoordinate = endID.split(":");
			Double longitude = Double.valueOf(endCoordinate[0]);
			Double latitude = Double.valueOf(endCoordinate[1]);
			tmpEndName = getStringFromCoordinate(latitude, false, BaseApp.getInstance()
					.getApplicationContext())
					+ " "
					+ getStringFromCoordinate(longitude, true, BaseApp.getInstance()
							.getApplicationContext());
		}
		// The result has two lines, for example "Von: A" and "Nach: B", joined by a newline.
		return "Von: " + tmpStartName + "\nNach: " + tmpEndName;
	}

	/**
	 * Gives the same start label as createName, without the end part.
	 */
	public String createStartName()
	{
		String tmpStartName = startName;
		if (startName == null)
		{
			String[] startCoordinate = startID.split(":");
			Double longitude = Double.valueOf(startCoordinate[0]);
			Double latitude = Double.valueOf(startCoordinate[1]);
			tmpStartName = getStringFromCoordinate(latitude, false, BaseApp.getInstance()
					.getApplicationContext())
					+ " "
					+ getStringFromCoordinate(longitude, true, BaseApp.getInstance()
							.getApplicationContext());
		}
		return tmpStartName;
	}

	public String createEndName()
	{
		String tmpEndName = endName;
		if (endName == null)
		{
			String[] endCoordinate = endID.split(":");
			Double longitude = Double.valueOf(endCoordinate[0]);
			Double latitude = Double.valueOf(endCoordinate[1]);
			tmpEndName = getStringFromCoordinate(latitude, false, BaseApp.getInstance()
					.getApplicationContext())
					+ " "
					+ getStringFromCoordinate(longitude, true, BaseApp.getInstance()
							.getApplicationContext());
		}
		return tmpEndName;
	}

	@Override
	public String createKey()
	{
		// Joins the two IDs with an underscore, so "1:2" and "3:4" give "1:2_3:4". Null IDs appear
		// as the text "null".
		return startID + "_" + endID;
	}

	@Override
	public ArrayList<ConnectionPoint> createObject()
	{
		ConnectionPoint start = new ConnectionPoint();
		// A null startType throws NullPointerException here, so isValid should hold first. Only
		// GEO and ID are handled. Any other type, POI included, keeps the no-argument
		// ConnectionPoint created above.
		if (startType.equalsIgnoreCase(CONNECTION_CONNECTIONPOINT_TYPE_GEO))
		{
			Log.d("CONN", startID);
			String[] coordinates = startID.split(":");
			Log.d("CONN", coordinates[0] + " " + coordinates[1]);
			// Stores the generated label in the field, changing the result of later createName and
			// createStartName calls.
			if (startName == null)
			{
				startName = this.getStringFromCoordinate(Double.valueOf(coordinates[1]), false,
						BaseApp.getInstance().getApplicationContext())
						+ " "
						+ this.getStringFromCoordinate(Double.valueOf(coordinates[0]), true,
								BaseApp.getInstance().getApplicationContext());
			}
			// The second ID part is passed before the first, the same latitude-then-longitude
			// order used for the label.
			start = new ConnectionPoint(startName, Double.valueOf(coordinates[1]),
					Double.valueOf(coordinates[0]));
		}
		else if (startType.equalsIgnoreCase(CONNECTION_CONNECTIONPOINT_TYPE_ID))
		{
			// For ID points the raw ID goes into the point unchanged, and startName may still be
			// null.
			start = new ConnectionPoint(startName, startID);
		}

		ConnectionPoint end = new ConnectionPoint();
		// Mirrors the start handling for the end point; a null endType also throws here.
		if (endType.equalsIgnoreCase(CONNECTION_CONNECTIONPOINT_TYPE_GEO))
		{
			String[] coordinates = endID.split(":");
			if (endName == null)
			{
				endName = this.getStringFromCoordinate(Double.valueOf(coordinates[1]), false,
						BaseApp.getInstance().getApplicationContext())
						+ " "
						+ this.getStringFromCoordinate(Double.valueOf(coordinates[0]), true,
								BaseApp.getInstance().getApplicationContext());
			}
			end = new ConnectionPoint(endName, Double.valueOf(coordinates[1]),
					Double.valueOf(coordinates[0]));
		}
		else if (endType.equalsIgnoreCase(CONNECTION_CONNECTIONPOINT_TYPE_ID))
		{
			end = new ConnectionPoint(endName, endID);
		}

		// The list always has two elements in fixed order: start first, then end.
		ArrayList<ConnectionPoint> returnObject = new ArrayList<ConnectionPoint>();
		returnObject.add(start);
		returnObject.add(end);

		return returnObject;
	}

	/**
	 * Format a degree value (e.g. 11.988) to a string (e.g. N11°59'16.8''). It formats a value to
	 * (#°#'#.#'') and adds the direction prefix (north, south, east, west) from the resources.
	 * 
	 * @param degree
	 *            The longitude or latitude as decimal degrees (ddd.ddd)
	 * @param isLongitude
	 *            true if the first param is a longitude; false if it is a latitude
	 * @param ctx
	 *            The Android Context
	 * 
	 * @return the formatted coordinate with its direction prefix
	 */
	private String getStringFromCoordinate(double degree, Boolean isLongitude, Context ctx)
	{
		// The sign only picks the prefix. The value is then made positive so the degree, minute
		// and second parts are never negative.
		Boolean degreeIsNegative = degree < 0;
		String prefix_north = ctx.getResources().getString(R.string.geo_prefix_north);
		String prefix_east = ctx.getResources().getString(R.string.geo_prefix_east);
		String prefix_south = ctx.getResources().getString(R.string.geo_prefix_south);
		String prefix_west = ctx.getResources().getString(R.string.geo_prefix_west);

		if (degreeIsNegative)
		{
			degree *= -1;
		}

		String s;
		// Negative longitude gives west and negative latitude gives south. Zero or positive values
		// give east or north.
		if (degreeIsNegative)
			if (isLongitude)
				s = prefix_west;
			else
				s = prefix_south;
		else if (isLongitude)
			s = prefix_east;
		else
			s = prefix_north;

		// Truncation splits the value. For example, longitude -0.5 becomes 0.5, so deg is 0, min
		// is (int) 30.0 = 30 and sec is 0. The result is the west prefix followed by "0°30'0''".
		int deg = (int) degree;
		int min = (int) ((degree - deg) * 60);
		double sec = (((degree - deg) * 60) - min) * 60;
		// The pattern "#.#" keeps at most one fractional digit and drops a trailing zero. It uses
		// the default locale's decimal separator.
		DecimalFormat df = new DecimalFormat("#.#");

		return s + String.valueOf(deg) + "°" + String.valueOf(min) + "'" + df.format(sec) + "''";
	}

	public boolean isValid()
	{
		// Only the two types are checked. IDs and names may still be null, and they are only
		// needed when a name must be generated.
		return !(startType == null || endType == null);
	}

}
