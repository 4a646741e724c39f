/*
 * Shortcut type built on BaseShortCut. Each constructor wraps its input in a matching
 * IShortCutData payload and passes it, with a type string, name and creation date, to init.
 * getClassForType maps a stored type string back to the data class for that type. Ticket shortcuts
 * are created without a name, and single-point shortcuts choose their data class from the
 * ConnectionPoint type.
 */
package de.ixrolor.logic.objects.shortcut;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.GeoShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.IShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.StationShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.TicketShortCutData;

public class ShortCut extends BaseShortCut
{

	/**
	 * These strings are the type values passed to init, and getClassForType matches them ignoring
	 * case.
	 */
	public static final String SHORTCUT_TYPE_TICKET = "TICKET";
	public static final String SHORTCUT_TYPE_CONNECTION = "CONNECTION";
	public static final String SHORTCUT_TYPE_GEO = "GEO";
	public static final String SHORTCUT_TYPE_POI = "POI";
	public static final String SHORTCUT_TYPE_STATION = "STATION";

	public ShortCut(String name, String type, IShortCutData data, long creationDate)
	{
		super();
		init(name, type, data, creationDate);
	}

	public ShortCut(String title, String description, String ticketURI, String productId,
			String templateId, long creationDate)
	{
		super();
		TicketShortCutData data = new TicketShortCutData(title, description, ticketURI, productId,
				templateId);
		// The name is always null for ticket shortcuts; only the ticket data is stored.
		init(null, SHORTCUT_TYPE_TICKET, data, creationDate);
	}

	public ShortCut(String name, ConnectionPoint point, long creationDate)
	{
		super();
		// Only GEO, ID and POI points call init. A point of any other type leaves the shortcut
		// uninitialized. A null type throws NullPointerException.
		if (point.getType().equals(ConnectionPoint.CONNECTION_POINT_TYPE.GEO))
		{
			// GeoShortCutData takes longitude before latitude, while the station and POI data
			// below take latitude first.
			GeoShortCutData data = new GeoShortCutData(point.getName(), point.getLongitude(), point.getLatitude());
			this.init(name, SHORTCUT_TYPE_GEO, data, creationDate);
		}
		else if (point.getType().equals(ConnectionPoint.CONNECTION_POINT_TYPE.ID))
		{
			// ID points become station shortcuts, keyed by the point's station ID.
			StationShortCutData data = new StationShortCutData(point.getStationId(), point.getName(), point.getLatitude(), point.getLongitude());
			this.init(name, SHORTCUT_TYPE_STATION, data, creationDate);
		}
		else if (point.getType().equals(ConnectionPoint.CONNECTION_POINT_TYPE.POI))
		{
			// For POI points the station ID field is passed as the POI's identifier, together with
			// its POI type.
			PoiShortCutData data = new PoiShortCutData(point.getName(), point.getStationId(), point.getPoiType(), point.getLatitude(), point.getLongitude());
			this.init(name, SHORTCUT_TYPE_POI, data, creationDate);
		}
	}

	public ShortCut(String name, ConnectionPoint originPoint, ConnectionPoint destinationPoint, long creationDate)
	{
		// Uses the data class that substitutes the id_2657 resource for missing point names.
		IxroLorConnectionShortCutData data = new IxroLorConnectionShortCutData(originPoint, destinationPoint);
		init(name, SHORTCUT_TYPE_CONNECTION, data, creationDate);
	}

	/**
	 * A null type throws NullPointerException on the first comparison.
	 */
	@Override
	protected Class<?> getClassForType(String type)
	{
		// Matching ignores case. CONNECTION always maps to IxroLorConnectionShortCutData, and an
		// unknown type yields null.
		return type.equalsIgnoreCase(SHORTCUT_TYPE_CONNECTION) ? IxroLorConnectionShortCutData.class : type
				.equalsIgnoreCase(SHORTCUT_TYPE_STATION) ? StationShortCutData.class : type
				.equalsIgnoreCase(SHORTCUT_TYPE_GEO) ? GeoShortCutData.class : type
				.equalsIgnoreCase(SHORTCUT_TYPE_TICKET) ? TicketShortCutData.class : type
				.equalsIgnoreCase(SHORTCUT_TYPE_POI) ? PoiShortCutData.class
				: null;
	}

}
