/*
 * Stand-in of the app's transit backend (the REST server behind LeipzigMobilApp.getRootUrl()),
 * which can't be had here. It replaces that server for runs and tests on this machine: a small
 * HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 that answers the paths the app's
 * REST code builds (de.ixrolor.baselib.server.RestBase and the RestModule* classes) from a plain
 * data file (data.json beside this file). Every answer is computed from the request and the data.
 *
 * Paths:
 * - base calls below root + BASE_PATH (IxroLorRest appends "/leipzigmobil/" + REST_API to the root);
 * - module calls below the resourceURI of a region's module. The data holds these URIs relative
 *   to the root ("/modules/stations/"); answers carry them absolute, pointing back at this server.
 *
 * Adding an endpoint: write one handler method (Call in, Answer out) and register it in
 * registerRoutes() with get(...) for a base path or module(...) for a path below a module. An
 * area's own data file lies beside data.json (areaData); the helpers the areas share are in
 * Shared.java and Call (body, values, credentials).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Shared.array;
import static backend.Shared.objects;
import static backend.Shared.string;

public final class BackendStandIn {

	/**
	 * Path of the base calls below the root (IxroLorRest: ROOT_URL_BASE_PATH + REST_API).
	 */
	public static final String BASE_PATH = "/leipzigmobil/4.4.1";

	/**
	 * Data file main() uses when no path is given (relative to the project directory).
	 */
	public static final String DEFAULT_DATA_FILE = "stubs/backend/data.json";

	/**
	 * Placeholder in data URIs that the answers replace by the requested image resolution.
	 */
	private static final String IMAGE_RESOLUTION_PLACEHOLDER = "{imageResolution}";
	private static final List<String> IMAGE_RESOLUTIONS = Arrays.asList("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi",
			"xxxhdpi");
	private static final String DEFAULT_IMAGE_RESOLUTION = "mdpi";

	/**
	 * Keys of the region object that only the config answer carries; the region list names the
	 * regions and leaves them out.
	 */
	private static final List<String> CONFIG_ONLY_KEYS = Arrays.asList("modules", "regionColors", "poiContainer");

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * Answer of one request: HTTP status and JSON body.
	 */
	static final class Answer {
		final int status;
		final JsonElement body;
		/** Bytes of a non-JSON answer (an image, a PDF, a page) and their type; null for JSON. */
		byte[] raw;
		String contentType;

		Answer(int status, JsonElement body) {
			this.status = status;
			this.body = body;
		}

		static Answer ok(JsonElement body) {
			return new Answer(200, body);
		}

		static Answer raw(String contentType, byte[] bytes) {
			Answer answer = new Answer(200, null);
			answer.raw = bytes;
			answer.contentType = contentType;
			return answer;
		}

		/**
		 * Error body in the form the app reads it (tafdroid ErrorMessage: "message" and
		 * "statusCode").
		 */
		static Answer error(int status, String message) {
			JsonObject body = new JsonObject();
			body.addProperty("message", message);
			body.addProperty("statusCode", status);
			return new Answer(status, body);
		}
	}

	/**
	 * One request as the handlers see it.
	 */
	static final class Call {
		final String method;
		/** Values of the {name} parts of the matched path, decoded. */
		final Map<String, String> params;
		/** Query parameters, decoded; the first value of a repeated name. */
		final Map<String, String> query;
		/** Every value of each query parameter, decoded. */
		private final Map<String, List<String>> queryValues;
		final HttpExchange exchange;
		/** Root URL the client used to reach this server (from its Host header). */
		final String root;
		/** For module paths: the region entry of data.json and the module the path lies below. */
		final JsonObject regionEntry;
		final JsonObject module;
		/** The request body once read (the routes tried for one request share it: it can be read once). */
		private final JsonObject[] body;

		Call(String method, Map<String, String> params, Map<String, List<String>> queryValues, JsonObject[] body,
				HttpExchange exchange, String root, JsonObject regionEntry, JsonObject module) {
			this.method = method;
			this.params = params;
			this.queryValues = queryValues;
			this.query = new LinkedHashMap<String, String>();
			for (Map.Entry<String, List<String>> e : queryValues.entrySet()) {
				query.put(e.getKey(), e.getValue().get(0));
			}
			this.body = body;
			this.exchange = exchange;
			this.root = root;
			this.regionEntry = regionEntry;
			this.module = module;
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** Every value of a repeated query parameter (query keeps only the first). */
		List<String> values(String name) {
			return queryValues.getOrDefault(name, Collections.<String>emptyList());
		}

		/** The JSON object of the request body; an empty one when the body holds none. */
		JsonObject body() {
			synchronized (body) {
				if (body[0] == null) {
					try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
						JsonElement parsed = JsonParser.parseReader(reader);
						body[0] = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
					} catch (IOException | RuntimeException e) {
						body[0] = new JsonObject();
					}
				}
				return body[0];
			}
		}

		/**
		 * The Authorization header, Base64 of "name:password" (RestHelper; a "Basic " scheme is
		 * taken too), as {name, password}; null without one.
		 */
		String[] credentials() {
			String header = header("Authorization");
			if (header == null || header.isEmpty()) {
				return null;
			}
			try {
				String text = new String(Base64.getDecoder().decode(header.replace("Basic ", "").trim()),
						StandardCharsets.UTF_8);
				int colon = text.indexOf(':');
				return colon < 0 ? null : new String[] { text.substring(0, colon), text.substring(colon + 1) };
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	interface Handler {
		/** The answer, or null when the request is not this handler's (another route may take it). */
		Answer handle(Call call);
	}

	/**
	 * A path template ("/a/{name}/b") with its method and handler. For module routes the
	 * template is relative to the module's resourceURI and moduleType names the module.
	 */
	private static final class Route {
		final String method;
		final String moduleType;
		final Pattern pattern;
		final List<String> names;
		final Handler handler;

		Route(String method, String moduleType, String template, Handler handler) {
			this.method = method;
			this.moduleType = moduleType;
			this.handler = handler;
			this.names = new ArrayList<String>();
			StringBuilder regex = new StringBuilder();
			Matcher m = Pattern.compile("\\{([A-Za-z]+)\\}").matcher(template);
			int last = 0;
			while (m.find()) {
				regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
				names.add(m.group(1));
				last = m.end();
			}
			regex.append(Pattern.quote(template.substring(last)));
			this.pattern = Pattern.compile(regex.toString());
		}

		/**
		 * The decoded {name} values when the path fits the template, else null.
		 */
		Map<String, String> match(String path) {
			Matcher m = pattern.matcher(path);
			if (!m.matches()) {
				return null;
			}
			Map<String, String> values = new HashMap<String, String>();
			for (int i = 0; i < names.size(); i++) {
				values.put(names.get(i), decodePathSegment(m.group(i + 1)));
			}
			return values;
		}
	}

	/** Path of the data file; the areas' own data files lie next to it. */
	final String dataFile;
	private final JsonObject data;
	private final HttpServer server;
	private final ExecutorService executor;
	private final List<Route> routes = new ArrayList<Route>();

	private BackendStandIn(String dataFile, JsonObject data, HttpServer server, ExecutorService executor) {
		this.dataFile = dataFile;
		this.data = data;
		this.server = server;
		this.executor = executor;
		registerRoutes();
		server.createContext("/", this::dispatch);
	}

	/**
	 * Reads the data file and starts the server on 127.0.0.1 on a free port.
	 */
	public static BackendStandIn start(String dataFile) throws IOException {
		return start(dataFile, 0);
	}

	/**
	 * Reads the data file and starts the server on 127.0.0.1 on the given port (0: a free one).
	 */
	public static BackendStandIn start(String dataFile, int port) throws IOException {
		JsonObject data = readData(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "backend-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		BackendStandIn backend = new BackendStandIn(dataFile, data, server, executor);
		server.start();
		return backend;
	}

	/**
	 * Root URL of this server, e.g. http://127.0.0.1:PORT (what LeipzigMobilApp.getRootUrl()
	 * stands for).
	 */
	public String rootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * URL of the base calls: root + BASE_PATH.
	 */
	public String baseUrl() {
		return rootUrl() + BASE_PATH;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Starts the server and prints its root URL. Arguments: [dataFile [port]].
	 */
	public static void main(String[] args) throws Exception {
		String dataFile = args.length > 0 ? args[0] : DEFAULT_DATA_FILE;
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		final BackendStandIn backend = start(dataFile, port);
		final CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			backend.stop();
			stopped.countDown();
		}));
		System.out.println(backend.rootUrl());
		System.out.flush();
		stopped.await();
	}

	/*
	 * ********************************************************************
	 * endpoints
	 * ********************************************************************
	 */

	private void registerRoutes() {
		// RestBase
		get(BASE_PATH + "/regions", this::regions);
		get(BASE_PATH + "/regions/{elementID}/config", this::regionConfig);
		get(BASE_PATH + "/regions/{region}/subregions", this::subRegions);
		get(BASE_PATH + "/regions/{region}/modules", this::modules);
		get(BASE_PATH + "/regions/{region}/regionPage", this::regionPage);
		// RestModuleStations
		module("GET", "STATIONS", "packages", this::stationPackages);
		module("GET", "STATIONS", "packages/{packageID}", this::stationPackage);
		// the sign-in service (the sharing and taxi stand-ins know some of its users as their customers)
		TicketsAccountsEndpoints.register(this);
		new SettingsInfoEndpoints(this).register();
		// the SEARCH module's root is shared: the handlers for one kind of place come before the
		// general search, and leave other requests to the next route
		SharingEndpoints sharing = SharingEndpoints.register(this);
		new MapsEndpoints(this, sharing).register();
		JourneyEndpoints.register(this, sharing);
		new DeparturesEndpoints(this).register();
		new TaxiEndpoints(this).register();
	}

	/**
	 * GET base/regions: every region, named (RegionJSONParser.getRegions); the modules, colours
	 * and POIs come with the config.
	 */
	private Answer regions(Call call) {
		JsonArray result = new JsonArray();
		for (JsonObject entry : regionEntries()) {
			JsonObject region = regionAnswer(entry);
			for (String key : CONFIG_ONLY_KEYS) {
				region.remove(key);
			}
			result.add(region);
		}
		return Answer.ok(resolve(result, call.root, DEFAULT_IMAGE_RESOLUTION));
	}

	/**
	 * GET base/regions/{elementID}/config/?imageResolution=R: the whole region
	 * (RegionJSONParser.getRegion); image links are those of resolution R.
	 */
	private Answer regionConfig(Call call) {
		JsonObject entry = regionById(call.params.get("elementID"));
		if (entry == null) {
			return Answer.error(404, "Unknown region " + call.params.get("elementID"));
		}
		String resolution = call.query.get("imageResolution");
		if (resolution == null || resolution.isEmpty()) {
			resolution = DEFAULT_IMAGE_RESOLUTION;
		} else if (!IMAGE_RESOLUTIONS.contains(resolution)) {
			return Answer.error(400, "Unknown imageResolution " + resolution + ", expected one of " + IMAGE_RESOLUTIONS);
		}
		return Answer.ok(resolve(regionAnswer(entry), call.root, resolution));
	}

	/**
	 * GET base/regions/{shortName}/subregions (SubRegionJSONParser).
	 */
	private Answer subRegions(Call call) {
		JsonObject entry = regionByName(call.params.get("region"));
		if (entry == null) {
			return Answer.error(404, "Unknown region " + call.params.get("region"));
		}
		return Answer.ok(resolve(array(entry, "subRegions"), call.root, DEFAULT_IMAGE_RESOLUTION));
	}

	/**
	 * GET base/regions/{shortName}/modules: the region's modules (ServerModulesJSONParser).
	 */
	private Answer modules(Call call) {
		JsonObject entry = regionByName(call.params.get("region"));
		if (entry == null) {
			return Answer.error(404, "Unknown region " + call.params.get("region"));
		}
		return Answer.ok(resolve(array(region(entry), "modules"), call.root, DEFAULT_IMAGE_RESOLUTION));
	}

	/**
	 * GET base/regions/{shortName}/regionPage (GetRegionPageTask: "pageContent", optional
	 * "pageImageURI"), in the language of the Accept-Language header, else in the first language
	 * the data has.
	 */
	private Answer regionPage(Call call) {
		JsonObject entry = regionByName(call.params.get("region"));
		if (entry == null) {
			return Answer.error(404, "Unknown region " + call.params.get("region"));
		}
		JsonObject pages = entry.has("regionPage") && entry.get("regionPage").isJsonObject()
				? entry.getAsJsonObject("regionPage") : new JsonObject();
		if (pages.size() == 0) {
			return Answer.error(404, "Region " + call.params.get("region") + " has no region page");
		}
		JsonElement page = null;
		for (String language : languages(call.header("Accept-Language"))) {
			if (pages.has(language)) {
				page = pages.get(language);
				break;
			}
		}
		if (page == null) {
			page = pages.entrySet().iterator().next().getValue();
		}
		return Answer.ok(resolve(page, call.root, DEFAULT_IMAGE_RESOLUTION));
	}

	/**
	 * GET {STATIONS}packages: the region's station packages (StationsJSONParser: name,
	 * resourceURI); a package's URI ends with its id (StationPackage.getId).
	 */
	private Answer stationPackages(Call call) {
		JsonArray result = new JsonArray();
		for (JsonElement element : array(call.regionEntry, "stationPackages")) {
			JsonObject stationPackage = element.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.add("elementID", stationPackage.get("elementID"));
			item.add("name", stationPackage.get("name"));
			item.addProperty("resourceURI",
					string(call.module, "resourceURI") + "packages/" + string(stationPackage, "elementID"));
			result.add(item);
		}
		return Answer.ok(resolve(result, call.root, DEFAULT_IMAGE_RESOLUTION));
	}

	/**
	 * GET {STATIONS}packages/{id}: the package in a one-element array whose "stations" the app
	 * stores (LoadStationPackageTask, IxroLorDataBaseHelper.saveStations: hafasID, shortName, city,
	 * latitude, longitude).
	 */
	private Answer stationPackage(Call call) {
		String id = call.params.get("packageID");
		for (JsonElement element : array(call.regionEntry, "stationPackages")) {
			JsonObject stationPackage = element.getAsJsonObject();
			if (id.equals(string(stationPackage, "elementID"))) {
				JsonArray result = new JsonArray();
				result.add(stationPackage.deepCopy());
				return Answer.ok(resolve(result, call.root, DEFAULT_IMAGE_RESOLUTION));
			}
		}
		return Answer.error(404, "Unknown station package " + id);
	}

	/*
	 * ********************************************************************
	 * data look-ups
	 * ********************************************************************
	 */

	List<JsonObject> regionEntries() {
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (JsonElement element : array(data, "regions")) {
			entries.add(element.getAsJsonObject());
		}
		return entries;
	}

	private static JsonObject region(JsonObject entry) {
		return entry.getAsJsonObject("region");
	}

	/**
	 * Copy of the entry's region with its configResourceURI (the path of its config).
	 */
	private static JsonObject regionAnswer(JsonObject entry) {
		JsonObject region = region(entry).deepCopy();
		region.addProperty("configResourceURI", BASE_PATH + "/regions/" + string(region, "elementID") + "/config/");
		return region;
	}

	private JsonObject regionById(String elementId) {
		for (JsonObject entry : regionEntries()) {
			if (string(region(entry), "elementID").equals(elementId)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The region with this shortName (the app's callers pass it); an elementID is taken too.
	 */
	JsonObject regionByName(String shortName) {
		for (JsonObject entry : regionEntries()) {
			if (string(region(entry), "shortName").equals(shortName)) {
				return entry;
			}
		}
		return regionById(shortName);
	}

	/**
	 * Copy of the element in which every relative URI (a string starting with '/' under a key
	 * ending in "URI", or under "link") gets the root prepended, and the image resolution
	 * placeholder in it is filled.
	 */
	private static JsonElement resolve(JsonElement element, String root, String imageResolution) {
		if (element.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement item : element.getAsJsonArray()) {
				copy.add(resolve(item, root, imageResolution));
			}
			return copy;
		}
		if (element.isJsonObject()) {
			JsonObject copy = new JsonObject();
			for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
				JsonElement value = e.getValue();
				boolean uriKey = e.getKey().endsWith("URI") || e.getKey().equals("link");
				if (uriKey && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
						&& value.getAsString().startsWith("/")) {
					String uri = root + value.getAsString().replace(IMAGE_RESOLUTION_PLACEHOLDER, imageResolution);
					copy.add(e.getKey(), new JsonPrimitive(uri));
				} else {
					copy.add(e.getKey(), resolve(value, root, imageResolution));
				}
			}
			return copy;
		}
		return element.deepCopy();
	}

	/**
	 * Primary language tags of an Accept-Language header in the order given ("de-DE,en;q=0.5"
	 * gives de, en).
	 */
	private static List<String> languages(String acceptLanguage) {
		if (acceptLanguage == null) {
			return Collections.emptyList();
		}
		List<String> result = new ArrayList<String>();
		for (String part : acceptLanguage.split(",")) {
			String tag = part.split(";")[0].trim().toLowerCase(Locale.ROOT);
			int dash = tag.indexOf('-');
			if (dash > 0) {
				tag = tag.substring(0, dash);
			}
			if (!tag.isEmpty()) {
				result.add(tag);
			}
		}
		return result;
	}

	/** An area's own data file, read from next to the main data file. */
	JsonObject areaData(String fileName) {
		return Shared.readJson(new File(new File(dataFile).getAbsoluteFile().getParentFile(), fileName));
	}

	private static JsonObject readData(String dataFile) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			JsonElement root = JsonParser.parseReader(reader);
			if (!root.isJsonObject() || !root.getAsJsonObject().has("regions")) {
				throw new IOException(dataFile + " holds no object with \"regions\"");
			}
			return root.getAsJsonObject();
		} catch (RuntimeException e) {
			throw new IOException("Cannot read " + dataFile + ": " + e.getMessage(), e);
		}
	}

	/*
	 * ********************************************************************
	 * routing
	 * ********************************************************************
	 */

	void get(String template, Handler handler) {
		routes.add(new Route("GET", null, template, handler));
	}

	/**
	 * Route of a base path (full path) for the given method.
	 */
	void base(String method, String template, Handler handler) {
		routes.add(new Route(method, null, template, handler));
	}

	/**
	 * Route below the resourceURI of every module of this type (template relative to it, without
	 * leading '/').
	 */
	void module(String method, String moduleType, String template, Handler handler) {
		routes.add(new Route(method, moduleType, template, handler));
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			answer = answer(exchange);
		} catch (RuntimeException e) {
			answer = Answer.error(500, "Stand-in backend failed: " + e);
		}
		byte[] bytes = answer.raw != null ? answer.raw : GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
		try {
			exchange.getResponseHeaders().set("Content-Type",
					answer.raw != null ? answer.contentType : "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(answer.status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} finally {
			exchange.close();
		}
	}

	private Answer answer(HttpExchange exchange) {
		String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
		String path = exchange.getRequestURI().getRawPath();
		// A trailing '/' does not change the resource (the config URL is ".../config/?...").
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
		JsonObject[] body = new JsonObject[1];
		String host = exchange.getRequestHeaders().getFirst("Host");
		String root = host != null && !host.isEmpty() ? "http://" + host : rootUrl();

		boolean pathKnown = false;
		List<JsonObject> none = Collections.singletonList(null);
		for (Route route : routes) {
			// a base route matches the whole path, a module route the rest below each module of its type
			for (JsonObject entry : route.moduleType == null ? none : regionEntries()) {
				for (JsonObject module : route.moduleType == null ? none : objects(region(entry), "modules")) {
					String rest = module == null ? path : below(path, route.moduleType, module);
					Map<String, String> params = rest == null ? null : route.match(rest);
					if (params != null) {
						pathKnown = true;
						Answer answer = route.method.equals(method)
								? route.handler.handle(new Call(method, params, query, body, exchange, root, entry, module)) : null;
						if (answer != null) { // null: the handler leaves this request to the next route
							return answer;
						}
					}
				}
			}
		}
		if (pathKnown) {
			return Answer.error(405, "Method " + method + " not allowed on " + path);
		}
		return Answer.error(404, "No resource at " + path);
	}

	/**
	 * The path below the module's resourceURI (without the slashes around it) when the module is of
	 * the type and the path lies below it; else null.
	 */
	private static String below(String path, String type, JsonObject module) {
		String moduleUri = string(module, "resourceURI");
		if (!type.equals(string(module, "type")) || !moduleUri.startsWith("/")) {
			return null;
		}
		if (!moduleUri.endsWith("/")) {
			moduleUri = moduleUri + "/";
		}
		String withSlash = path + "/";
		if (!withSlash.startsWith(moduleUri)) {
			return null;
		}
		String rest = withSlash.substring(moduleUri.length());
		return rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
	}

	private static Map<String, List<String>> parseQuery(String rawQuery) {
		Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			query.computeIfAbsent(name, key -> new ArrayList<String>()).add(value);
		}
		return query;
	}

	/**
	 * Decodes a path segment: %XX escapes only ('+' stays '+', unlike in a query).
	 */
	private static String decodePathSegment(String segment) {
		return decode(segment.replace("+", "%2B"));
	}

	static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}
}
