/*
 * Builds a Route from GPX-style XML by walking pull-parser events through one track, its segments
 * (each a RouteStep), their track points, their departure and arrival stops, and each segment's
 * means of transportation. The current route, step and point live in locals. Start tags open them
 * and end tags attach them to their parent, so a trkpt must sit inside an open trkseg, and neither
 * segments nor points may nest. Any exception inside parse(String) surfaces as a
 * RouteFileParserException, and the finished route is validated before it is returned.
 */
package de.ixrolor.baselib.navigation.types.route;

import de.tormetra.tafdroid.file.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class parses a GPX file and creates a route from the contents.
 */

public class RouteFileParser {
	private static final String DIRECTION = "direction"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String LINE = "line"; //$NON-NLS-1$
	private static final String MEANS_OF_TRANSPORTATION = "mot"; //$NON-NLS-1$
	private static final String TRANSFER = "transfer"; //$NON-NLS-1$
	private static final String TIME = "time"; //$NON-NLS-1$
	private static final String ACTUAL = "actual"; //$NON-NLS-1$
	private static final String ARRIVAL = "arrival"; //$NON-NLS-1$
	private static final String DEPARTURE = "departure"; //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$
	private static final String LONGITUDE = "lon"; //$NON-NLS-1$
	private static final String LATITUDE = "lat"; //$NON-NLS-1$
	private static final String POINT = "trkpt"; //$NON-NLS-1$
	private static final String SEGMENT = "trkseg"; //$NON-NLS-1$
	private static final String STATION = "station"; //$NON-NLS-1$
	private static final String TRACK = "trk"; //$NON-NLS-1$
	/**
	 * The trailing Z is a quoted literal, so the pattern only accepts timestamps to the second
	 * that end in Z.
	 */
	private static final String gpsDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'"; //$NON-NLS-1$

	public RouteFileParser() {
	}

	/**
	 * Reads the whole file as text and hands it to parse(String); failures while reading propagate
	 * unwrapped, as the declared Exception.
	 */
	public Route parse(File f) throws Exception {
		String xml = FileUtils.readUnicodeFile(f);
		return parse(xml);
	}

	public Route parse(String xml) throws RouteFileParserException {
		Route r = null;
		RouteStep s = null;
		RouteStepPoint pt = null;

		try {

			// Locale.US keeps digit parsing independent of the device's default locale.
			SimpleDateFormat df = new SimpleDateFormat(gpsDateFormat, Locale.US);
			// 'Z' is matched as a literal, so the time zone is set to UTC explicitly.
			df.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$

			// These values are shared across three events: a departure or arrival start tag, an
			// optional nested time tag, and the matching end tag that builds the RouteStop.
			String position = null;
			boolean actual = false;
			long time = 0;
			String text = null;

			XmlPullParserFactory pullMaker = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullMaker.newPullParser();
			// The XML is handed over as UTF-8 bytes, and the null encoding lets the parser take
			// the encoding from the input.
			parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), null); //$NON-NLS-1$
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Clearing text here means an empty time tag finds null instead of text left
					// over from an earlier element.
					text = null;
					if (parser.getName().compareTo(TRACK) == 0) {
						if (r != null) {
							// r stays set after the trk end tag, so a second trk anywhere in the
							// document is rejected here.
							throw new RouteFileParserException("Multiple tracks in one file is not supported"); //$NON-NLS-1$
						}
						r = new Route();
					} else if (parser.getName().compareTo(SEGMENT) == 0) {
						// s is cleared only at the segment end tag, so a trkseg opened inside
						// another one fails here.
						if (s != null) {
							throw new RouteFileParserException("Route segment not closed"); //$NON-NLS-1$
						}
						s = new RouteStep();
						String transfer = parser.getAttributeValue(null, TRANSFER);
						// Only the exact value "true" marks a transfer; a missing or differently
						// cased attribute gives false.
						s.setTransfer(transfer != null && transfer.equals(TRUE));
					} else if (parser.getName().compareTo(DEPARTURE) == 0) {
						// The station attribute may be absent, giving a null position.
						position = parser.getAttributeValue(null, STATION);
						time = 0;
						actual = false;
					} else if (parser.getName().compareTo(ARRIVAL) == 0) {
						position = parser.getAttributeValue(null, STATION);
						time = 0;
						actual = false;
					} else if (parser.getName().compareTo(TIME) == 0) {
						String sactual = parser.getAttributeValue(null, ACTUAL);
						if (sactual != null && sactual.equals(TRUE)) {
							actual = true;
						} else {
							actual = false;
						}
						// time is also reset at each departure and arrival, so a stop without its
						// own time tag has none.
						time = 0;
					} else if (parser.getName().compareTo(MEANS_OF_TRANSPORTATION) == 0) {
						if (s == null) {
							throw new RouteFileParserException("'mot' outside of a segment"); //$NON-NLS-1$
						}
						String type = parser.getAttributeValue(null, TYPE);
						if (type == null) {
							throw new RouteFileParserException("'mot' not specified for a segment"); //$NON-NLS-1$
						}
						s.setMeansOfTransportation(type);
						s.setLine(parser.getAttributeValue(null, LINE));
						s.setDirection(parser.getAttributeValue(null, DIRECTION));
					} else if (parser.getName().compareTo(POINT) == 0) {
						// A non-null pt means a trkpt was opened and not yet closed, so track
						// points cannot nest.
						if (pt != null) {
							throw new RouteFileParserException("track point not closed"); //$NON-NLS-1$
						}
						if (s == null) {
							throw new RouteFileParserException("track point outside of a segment"); //$NON-NLS-1$
						}
						String lats = parser.getAttributeValue(null, LATITUDE);
						String lons = parser.getAttributeValue(null, LONGITUDE);
						if (lats == null || lons == null) {
							throw new RouteFileParserException("missing latitude or longitude for track point"); //$NON-NLS-1$
						}

						// An unparseable coordinate throws NumberFormatException, which reaches
						// the generic catch and is reported as a parser exception.
						double lat = Double.parseDouble(lats);
						double lon = Double.parseDouble(lons);
						pt = new RouteStepPoint(lat, lon);
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals(TRACK)) {
						if (r == null) {
							throw new RouteFileParserException("unmatched track end tag"); //$NON-NLS-1$
						}
					} else if (parser.getName().equals(SEGMENT)) {
						if (s == null) {
							throw new RouteFileParserException("unmatched segment end tag"); //$NON-NLS-1$
						}
						// A trkseg outside any trk leaves r null here, and the resulting
						// NullPointerException is reported through the generic catch.
						r.appendStep(s);
						s = null;
					} else if (parser.getName().equals(DEPARTURE)) {
						if (s == null) {
							throw new RouteFileParserException("unmatched segment end tag"); //$NON-NLS-1$
						}
						// Stop values come from the matching start tag and any time tag in
						// between; time stays 0 when no time tag appeared.
						s.setDeparture(new RouteStop(position, "", time, actual)); //$NON-NLS-1$
					} else if (parser.getName().equals(ARRIVAL)) {
						if (s == null) {
							throw new RouteFileParserException("unmatched segment end tag"); //$NON-NLS-1$
						}
						s.setArrival(new RouteStop(position, "", time, actual)); //$NON-NLS-1$
					} else if (parser.getName().equals(TIME)) {
						// Only the most recent text event is kept, so the time tag needs its own
						// text content.
						if (text == null) {
							throw new RouteFileParserException("no text for time tag"); //$NON-NLS-1$
						}
						try {
							// Because the format's zone is UTC, getTime yields milliseconds since
							// the epoch in UTC, which the enclosing departure or arrival then
							// stores.
							Date d = df.parse(text);
							time = d.getTime();
						} catch (ParseException e) {
							throw new RouteFileParserException("failed to parse time tag"); //$NON-NLS-1$
						}
					} else if (parser.getName().equals(POINT)) {
						if (pt == null) {
							throw new RouteFileParserException("unmatched trackpoint end tag"); //$NON-NLS-1$
						}
						if (s == null) {
							throw new RouteFileParserException("trackpoint end tag outside of a segment"); //$NON-NLS-1$
						}
						// A point joins its segment only on its end tag, so each point is appended
						// exactly once.
						s.appendPoint(pt);
						pt = null;
					}
					break;
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;
				}
				eventType = parser.next();
			}

			// With no trk tag, r is null and the NullPointerException ends up in the final catch
			// as a parser exception.
			r.validate();
			return r;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RouteFileParserException("File not found" +  e.getMessage()); //$NON-NLS-1$
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new RouteFileParserException("Parser exception: " + e.getMessage()); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
			throw new RouteFileParserException("I/O exception: " + e.getMessage()); //$NON-NLS-1$
		} catch (RouteFileParserException e) {
			e.printStackTrace();
			throw new RouteFileParserException("Parser exception: " + e.getMessage()); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
			throw new RouteFileParserException("Parser exception: " + e.getMessage()); //$NON-NLS-1$
		}
	}
}
