/*
 * Helpers the backend stand-in's endpoint classes share: JSON look-ups, reading a data file,
 * the region's stations, SEARCH results, distances on the earth, MD5 and plain one-colour PNGs.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Shared {

	private Shared() {
	}

	/** The value under the key as text; "" when the object or a plain value is missing. */
	static String string(JsonObject object, String key) {
		JsonElement element = object == null ? null : object.get(key);
		return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
	}

	/** The array under the key; an empty one when there is none. */
	static JsonArray array(JsonObject object, String key) {
		JsonElement element = object == null ? null : object.get(key);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}

	/** The objects of the array under the key. */
	static List<JsonObject> objects(JsonObject object, String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array(object, key)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	static JsonObject readJson(File file) {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
		}
	}

	/** The stations of the region's station packages (hafasID, shortName, city, latitude, longitude). */
	static List<JsonObject> stations(JsonObject regionEntry) {
		List<JsonObject> stations = new ArrayList<JsonObject>();
		for (JsonObject stationPackage : objects(regionEntry, "stationPackages")) {
			stations.addAll(objects(stationPackage, "stations"));
		}
		return stations;
	}

	/**
	 * A result of the SEARCH module (SearchLocationJSONParser): its type (ST, POI), id and name,
	 * and the place's values under the keys it has.
	 */
	static JsonObject searchResult(String type, String id, String name, JsonObject place, String... keys) {
		JsonObject result = new JsonObject();
		result.addProperty("resultType", type);
		result.addProperty("externalId", id);
		result.addProperty("name", name);
		for (String key : keys) {
			if (place.has(key)) {
				result.add(key, place.get(key));
			}
		}
		return result;
	}

	/** Great-circle distance in metres (sphere of the earth's mean radius). */
	static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Distance in metres from the point to the place's latitude and longitude. */
	static double meters(double latitude, double longitude, JsonObject place) {
		return meters(latitude, longitude, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A square PNG of one colour (0xRRGGBB). */
	static byte[] png(int size, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16 & 0xFF);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		Deflater deflater = new Deflater(9);
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(content);
		out.write(ByteBuffer.allocate(4).putInt(content.length).array(), 0, 4);
		out.write(typeBytes, 0, 4);
		out.write(content, 0, content.length);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}
}
