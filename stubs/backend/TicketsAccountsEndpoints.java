/*
 * Stand-in endpoints of two outside services the app's accounts and ticket shop talk to:
 * - the sign-in service below base/userprofiles (RestBase): users registered here and those of
 *   tickets-accounts.json are kept in memory; a login is checked against them. Passwords are kept
 *   as the MD5 the app's login sends; a password that arrives plain (registration, password
 *   change) is hashed here. A profile change that leaves an account neither e-mail nor number is
 *   refused, as a registration without a contact is.
 * - the billing service, the region's PAYMENT module (RestModulePayment): providers,
 *   identification, anonymous customers, payment methods and their activation (a signed-in
 *   account's verified provider billing makes its number and operator the account's), the catalog from
 *   the data, orders and tickets per customer. An order is answered unpaid unless a test calls
 *   setPaid(true). A ticket list asked for with a control code (cc) holds the customer's tickets
 *   ordered with that code; one asked for without a readable code ("null" or none) holds those no
 *   control code binds (the data's tickets).
 * Data: tickets-accounts.json next to the main data file.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import static backend.Shared.array;
import static backend.Shared.md5;
import static backend.Shared.string;

/**
 * Keeps one set of in-memory account, customer, order and ticket state per running BackendStandIn,
 * built by register from deep copies of the seeded users and tickets, so changes never touch the
 * loaded data, and held in a weak map that lets tests reach it through of(). Every handler that
 * reads or changes this state is synchronized on the instance, and a single counter, nextId,
 * numbers user, anonymous customer and order ids as well as reset passwords. A paid order joins
 * its owner's ticket list only once its receipt is put, and is added at most once.
 */
public final class TicketsAccountsEndpoints {

	private static final String USERS = BackendStandIn.BASE_PATH + "/userprofiles";
	private static final Map<BackendStandIn, TicketsAccountsEndpoints> INSTANCES = new WeakHashMap<>();

	private final JsonObject data;
	/** Users by userID, with their password hash and security answer. */
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	/** Anonymous customers by customerID: paymentMethods, pendingCode. */
	private final Map<String, JsonObject> customers = new LinkedHashMap<>();
	/** Tickets by owner (customerID of a user or an anonymous customer). */
	private final Map<String, JsonArray> tickets = new LinkedHashMap<>();
	/** Orders by id: owner, ticket. */
	private final Map<String, JsonObject> orders = new LinkedHashMap<>();
	private volatile boolean paid;
	private int nextId = 5000;

	private TicketsAccountsEndpoints(JsonObject data) {
		this.data = data;
		for (JsonElement user : array(data, "users")) {
			users.put(string(user.getAsJsonObject(), "userID"), user.getAsJsonObject().deepCopy());
		}
		JsonObject seeded = data.has("tickets") ? data.getAsJsonObject("tickets") : new JsonObject();
		for (Map.Entry<String, JsonElement> entry : seeded.entrySet()) {
			tickets.put(entry.getKey(), entry.getValue().getAsJsonArray().deepCopy());
		}
	}

	/** Registers the routes with the backend (one call in BackendStandIn.registerRoutes()). */
	static void register(BackendStandIn backend) {
		TicketsAccountsEndpoints e = new TicketsAccountsEndpoints(backend.areaData("tickets-accounts.json"));
		synchronized (INSTANCES) {
			INSTANCES.put(backend, e);
		}
		backend.base("GET", USERS, e::login);
		backend.base("POST", USERS, e::register);
		backend.base("GET", USERS + "/securityquestions", e::securityQuestions);
		backend.base("GET", USERS + "/securityquestion", e::securityQuestion);
		backend.base("POST", USERS + "/passwordreset", e::passwordReset);
		backend.base("PUT", USERS + "/{userID}", e::updateProfile);
		backend.base("PUT", USERS + "/{userID}/password", e::changePassword);
		backend.module("GET", "PAYMENT", "supportedproviders", e::providers);
		backend.module("GET", "PAYMENT", "identify", e::identify);
		backend.module("POST", "PAYMENT", "customers", e::newCustomer);
		backend.module("GET", "PAYMENT", "customers/{id}/paymentmethods", e::paymentMethods);
		backend.module("POST", "PAYMENT", "customers/{id}/activation", e::activate);
		backend.module("PUT", "PAYMENT", "customers/{id}/activation", e::verify);
		backend.module("POST", "PAYMENT", "users/{id}/activation", e::activate);
		backend.module("PUT", "PAYMENT", "users/{id}/activation", e::verify);
		backend.module("GET", "PAYMENT", "customers/{id}/tickets", e::customerTickets);
		backend.module("GET", "PAYMENT", "users/{id}/tickets", e::userTickets);
		backend.module("GET", "PAYMENT", "catalog/subregions/{sr}/groups", e::groups);
		backend.module("GET", "PAYMENT", "catalog/subregions/{sr}/groups/{group}/entries", e::entries);
		backend.module("GET", "PAYMENT", "catalog/products/{product}", e::product);
		backend.module("GET", "PAYMENT", "catalog/products/{product}/tariff", e::tariff);
		backend.module("GET", "PAYMENT", "ticketlist", e::connectionTickets);
		backend.module("POST", "PAYMENT", "orders", e::order);
		backend.module("PUT", "PAYMENT", "orders/{id}/receipt", e::receipt);
	}

	/** The endpoints of a running stand-in, for tests. */
	public static TicketsAccountsEndpoints of(BackendStandIn backend) {
		synchronized (INSTANCES) {
			return INSTANCES.get(backend);
		}
	}

	/** Lets the billing service answer orders as paid (tests only). */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/*
	 * sign-in service
	 */

	/** GET userprofiles, auth login:md5 (login name, e-mail or msisdn). */
	private synchronized BackendStandIn.Answer login(BackendStandIn.Call call) {
		String[] auth = call.credentials();
		if (auth == null) {
			return BackendStandIn.Answer.error(401, "Bitte melden Sie sich an.");
		}
		for (JsonObject user : users.values()) {
			if (auth[0].equalsIgnoreCase(string(user, "loginName")) || auth[0].equalsIgnoreCase(string(user, "email"))
					|| auth[0].equals(string(user, "msisdn")) || auth[0].equals(string(user, "userID"))) {
				if (passwordMatches(user, auth[1])) {
					return BackendStandIn.Answer.ok(profile(user));
				}
				break;
			}
		}
		return BackendStandIn.Answer.error(401, "Benutzername oder Passwort ist falsch.");
	}

	/** POST userprofiles {contactInformation, providerID?, password, securityQuestionAnswer}. */
	private synchronized BackendStandIn.Answer register(BackendStandIn.Call call) {
		JsonObject body = call.body();
		String contact = string(body, "contactInformation").trim();
		String password = string(body, "password");
		if (contact.isEmpty() || password.isEmpty() || !body.has("securityQuestionAnswer")) {
			return BackendStandIn.Answer.error(400, "Kontakt, Passwort und Sicherheitsfrage sind nötig.");
		}
		if (findUser(contact) != null) {
			return BackendStandIn.Answer.error(409, "Für " + contact + " gibt es schon ein Konto.");
		}
		String id = String.valueOf(nextId++);
		JsonObject user = new JsonObject();
		user.addProperty("userID", "u-" + id);
		user.addProperty("customerID", "c-" + id);
		user.addProperty("loginName", string(body, "loginName")); // none unless sent: the contact logs in
		user.addProperty("email", contact.contains("@") ? contact : "");
		user.addProperty("msisdn", contact.contains("@") ? "" : contact);
		user.addProperty("providerID", string(body, "providerID"));
		user.addProperty("password", md5(password));
		user.add("securityQuestionAnswer", body.get("securityQuestionAnswer"));
		users.put(string(user, "userID"), user);
		return new BackendStandIn.Answer(201, profile(user));
	}

	/** PUT userprofiles/{userID}, auth userID:password, body of the changed fields. */
	private synchronized BackendStandIn.Answer updateProfile(BackendStandIn.Call call) {
		JsonObject user = authorizedUser(call);
		if (user == null) {
			return BackendStandIn.Answer.error(401, "Nicht angemeldet.");
		}
		JsonObject body = call.body();
		String email = body.has("email") ? string(body, "email").trim() : string(user, "email");
		String msisdn = body.has("msisdn") ? string(body, "msisdn").trim() : string(user, "msisdn");
		if (email.isEmpty() && msisdn.isEmpty()) { // as the registration, the account keeps a contact
			return BackendStandIn.Answer.error(400, "Bitte geben Sie eine E-Mail-Adresse oder eine Mobilfunknummer an.");
		}
		for (String key : new String[] { "loginName", "msisdn", "providerID", "email" }) {
			if (body.has(key)) {
				user.addProperty(key, string(body, key));
			}
		}
		if (body.has("securityQuestionAnswer")) {
			user.add("securityQuestionAnswer", body.get("securityQuestionAnswer"));
			user.addProperty("needsSecurityQuestion", false);
		}
		if (!string(user, "email").isEmpty() || !string(user, "msisdn").isEmpty()) {
			user.addProperty("needsContactInformation", false);
		}
		return BackendStandIn.Answer.ok(profile(user));
	}

	/** PUT userprofiles/{userID}/password, auth userID:oldPassword, body {newPassword}. */
	private synchronized BackendStandIn.Answer changePassword(BackendStandIn.Call call) {
		JsonObject user = authorizedUser(call);
		if (user == null) {
			return BackendStandIn.Answer.error(403, "Das alte Passwort ist falsch.");
		}
		String newPassword = string(call.body(), "newPassword");
		if (newPassword.isEmpty()) {
			return BackendStandIn.Answer.error(400, "Kein neues Passwort.");
		}
		user.addProperty("password", md5(newPassword));
		return BackendStandIn.Answer.ok(new JsonObject());
	}

	private BackendStandIn.Answer securityQuestions(BackendStandIn.Call call) {
		return BackendStandIn.Answer.ok(array(data, "securityQuestions").deepCopy());
	}

	/** GET userprofiles/securityquestion?login=: the question the user chose. */
	private synchronized BackendStandIn.Answer securityQuestion(BackendStandIn.Call call) {
		JsonObject user = findUser(call.query.getOrDefault("login", ""));
		if (user == null) {
			return BackendStandIn.Answer.error(404, "Zu dieser Anmeldung gibt es kein Konto.");
		}
		JsonObject question = question(user);
		return question != null ? BackendStandIn.Answer.ok(question.deepCopy())
				: BackendStandIn.Answer.ok(new JsonObject());
	}

	/** POST userprofiles/passwordreset {login, securityQuestionAnswer?, provider?}. */
	private synchronized BackendStandIn.Answer passwordReset(BackendStandIn.Call call) {
		JsonObject body = call.body();
		JsonObject user = findUser(string(body, "login"));
		if (user == null) {
			return BackendStandIn.Answer.error(404, "Zu dieser Anmeldung gibt es kein Konto.");
		}
		JsonObject expected = user.has("securityQuestionAnswer") ? user.getAsJsonObject("securityQuestionAnswer") : null;
		JsonObject given = body.has("securityQuestionAnswer") ? body.getAsJsonObject("securityQuestionAnswer") : null;
		if (expected != null && (given == null || !string(expected, "answer").equalsIgnoreCase(string(given, "answer").trim()))) {
			return BackendStandIn.Answer.error(403, "Die Antwort auf die Sicherheitsfrage ist falsch.");
		}
		String newPassword = "neu" + (nextId++);
		user.addProperty("password", md5(newPassword));
		JsonObject answer = new JsonObject();
		String to = !string(user, "email").isEmpty() ? string(user, "email") : string(user, "msisdn");
		answer.addProperty("message", "Ein neues Passwort wurde an " + to + " gesendet.");
		return BackendStandIn.Answer.ok(answer);
	}

	/*
	 * billing service
	 */

	private BackendStandIn.Answer providers(BackendStandIn.Call call) {
		return BackendStandIn.Answer.ok(array(data, "providers").deepCopy());
	}

	/** GET identify?cid=: what the mobile network tells of the device. */
	private synchronized BackendStandIn.Answer identify(BackendStandIn.Call call) {
		String cid = call.query.get("cid");
		boolean userCustomer = false;
		for (JsonObject user : users.values()) {
			userCustomer |= string(user, "customerID").equals(cid);
		}
		if (cid != null && !cid.isEmpty() && !customers.containsKey(cid) && !userCustomer) {
			return BackendStandIn.Answer.error(404, "Unbekannter Kunde " + cid);
		}
		JsonObject answer = data.getAsJsonObject("identify").deepCopy();
		answer.addProperty("id", "id-" + (cid != null ? cid : "") + "-" + string(answer, "msisdn").hashCode());
		return BackendStandIn.Answer.ok(answer);
	}

	private synchronized BackendStandIn.Answer newCustomer(BackendStandIn.Call call) {
		String id = "a-" + (nextId++);
		JsonObject customer = new JsonObject();
		customer.add("paymentMethods", new JsonArray());
		customers.put(id, customer);
		JsonObject answer = new JsonObject();
		answer.addProperty("customerID", id);
		return new BackendStandIn.Answer(201, answer);
	}

	/** GET customers/{id}/paymentmethods, auth id: */
	private synchronized BackendStandIn.Answer paymentMethods(BackendStandIn.Call call) {
		JsonObject customer = customers.get(call.params.get("id"));
		String[] auth = call.credentials();
		if (customer == null || auth == null || !auth[0].equals(call.params.get("id"))) {
			return BackendStandIn.Answer.error(401, "Unbekannter Kunde " + call.params.get("id"));
		}
		return BackendStandIn.Answer.ok(customer.getAsJsonArray("paymentMethods").deepCopy());
	}

	/** POST customers|users/{id}/activation: the method waits for the code the SMS carries. */
	private synchronized BackendStandIn.Answer activate(BackendStandIn.Call call) {
		JsonObject owner = owner(call);
		if (owner == null) {
			return BackendStandIn.Answer.error(404, "Unbekannter Kunde " + call.params.get("id"));
		}
		JsonObject body = call.body();
		if (string(body, "paymentMethod").isEmpty() || string(body, "activationCode").isEmpty()) {
			return BackendStandIn.Answer.error(400, "Zahlungsart und Aktivierungscode fehlen.");
		}
		owner.add("pending", body);
		JsonObject answer = new JsonObject();
		answer.addProperty("paymentMethod", string(body, "paymentMethod"));
		return new BackendStandIn.Answer(202, answer);
	}

	/** PUT customers|users/{id}/activation?ac=code: the pending method becomes active. */
	private synchronized BackendStandIn.Answer verify(BackendStandIn.Call call) {
		JsonObject owner = owner(call);
		JsonObject pending = owner != null && owner.has("pending") ? owner.getAsJsonObject("pending") : null;
		if (pending == null) {
			return BackendStandIn.Answer.error(410, "Keine Aktivierung offen.");
		}
		if (!string(pending, "activationCode").equals(call.query.get("ac"))) {
			return BackendStandIn.Answer.error(403, "Der Aktivierungscode ist falsch.");
		}
		owner.remove("pending");
		JsonObject method = new JsonObject();
		method.addProperty("paymentMethod", string(pending, "paymentMethod"));
		method.addProperty("expired", false);
		method.add("parameters", pending.has("parameters") ? pending.get("parameters") : new JsonArray());
		if (!owner.has("paymentMethods")) {
			owner.add("paymentMethods", new JsonArray());
		}
		owner.getAsJsonArray("paymentMethods").add(method);
		if (users.containsValue(owner) && "PROVIDER_BILLING".equals(string(method, "paymentMethod"))) {
			// the billed number and its operator become the account's (the app reloads the profile by that number)
			for (JsonElement p : array(method, "parameters")) {
				String name = string(p.getAsJsonObject(), "name");
				if (name.equals("msisdn") || name.equals("providerID")) {
					owner.addProperty(name, string(p.getAsJsonObject(), "value"));
				}
			}
		}
		return new BackendStandIn.Answer(201, method.deepCopy());
	}

	private synchronized BackendStandIn.Answer customerTickets(BackendStandIn.Call call) {
		if (!customers.containsKey(call.params.get("id"))) {
			return BackendStandIn.Answer.error(404, "Unbekannter Kunde " + call.params.get("id"));
		}
		return BackendStandIn.Answer.ok(ticketList(call, call.params.get("id"), null));
	}

	/** GET users/{id}/tickets?cc=&anoCID=, auth customerID:password. */
	private synchronized BackendStandIn.Answer userTickets(BackendStandIn.Call call) {
		JsonObject user = users.get(call.params.get("id"));
		String[] auth = call.credentials();
		if (user == null || auth == null || !auth[0].equals(string(user, "customerID")) || !passwordMatches(user, auth[1])) {
			return BackendStandIn.Answer.error(401, "Nicht angemeldet.");
		}
		return BackendStandIn.Answer.ok(ticketList(call, string(user, "customerID"), call.query.get("anoCID")));
	}

	private BackendStandIn.Answer groups(BackendStandIn.Call call) {
		JsonArray result = new JsonArray();
		String base = string(call.module, "resourceURI");
		for (JsonElement element : array(data, "productGroups")) {
			JsonObject group = element.getAsJsonObject();
			if (string(group, "subRegion").equals(call.params.get("sr"))) {
				JsonObject item = group.deepCopy();
				item.remove("subRegion");
				String uri = base + "catalog/subregions/" + call.params.get("sr") + "/groups/" + string(group, "elementID");
				item.addProperty("resourceURI", call.root + uri);
				item.addProperty("entriesURI", call.root + uri + "/entries");
				result.add(item);
			}
		}
		return BackendStandIn.Answer.ok(result);
	}

	/** GET .../groups/{group}/entries[?cid=][&junctionZones=A,B]: templates of the group. */
	private BackendStandIn.Answer entries(BackendStandIn.Call call) {
		String group = call.params.get("group");
		String zonesWanted = call.query.get("junctionZones");
		JsonObject answer = new JsonObject();
		JsonArray templates = new JsonArray();
		JsonArray zones = new JsonArray();
		for (JsonElement element : array(data, "templates")) {
			JsonObject t = element.getAsJsonObject();
			if (!string(t, "group").equals(group)) {
				continue;
			}
			for (JsonElement zone : array(t, "zones")) {
				if (!zones.contains(zone)) {
					zones.add(zone);
				}
			}
			if (zonesWanted == null || zonesOf(t).containsAll(Arrays.asList(zonesWanted.split(",")))) {
				templates.add(template(call, t, zonesWanted));
			}
		}
		answer.add("zones", zones);
		answer.add("templates", templates);
		// A junction ticket (several zones joined) is offered where the group spans more than one zone.
		answer.addProperty("junctionTicketURI", zones.size() < 2 ? "" : call.root + string(call.module, "resourceURI")
				+ "catalog/subregions/" + call.params.get("sr") + "/groups/" + group + "/entries?junction=true");
		JsonObject messages = data.getAsJsonObject("groupMessages");
		answer.addProperty("message", messages.has(group) ? string(messages, group) : "");
		return BackendStandIn.Answer.ok(answer);
	}

	/** GET ticketlist?zones=A,B (a connection's price link): the templates valid in all its zones. */
	private BackendStandIn.Answer connectionTickets(BackendStandIn.Call call) {
		List<String> wanted = Arrays.asList(String.valueOf(call.query.get("zones")).split(","));
		JsonArray templates = new JsonArray();
		JsonArray zones = new JsonArray();
		for (String zone : wanted) {
			zones.add(zone);
		}
		for (JsonElement element : array(data, "templates")) {
			if (zonesOf(element.getAsJsonObject()).containsAll(wanted)) {
				templates.add(template(call, element.getAsJsonObject(), null));
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("zones", zones);
		answer.add("templates", templates);
		answer.addProperty("junctionTicketURI", "");
		answer.addProperty("message", templates.size() == 0 ? "Für diese Verbindung gibt es keine Fahrkarte." : "");
		return BackendStandIn.Answer.ok(answer);
	}

	/** GET catalog/products/{product}[?currRegion=]: the product's template (a ticket's rebuyLink). */
	private BackendStandIn.Answer product(BackendStandIn.Call call) {
		JsonObject t = templateByProduct(call.params.get("product"));
		return t != null ? BackendStandIn.Answer.ok(template(call, t, null))
				: BackendStandIn.Answer.error(404, "Kein Produkt " + call.params.get("product"));
	}

	private BackendStandIn.Answer tariff(BackendStandIn.Call call) {
		for (JsonElement element : array(data, "tariffs")) {
			if (string(element.getAsJsonObject(), "productID").equals(call.params.get("product"))) {
				return BackendStandIn.Answer.ok(element.deepCopy());
			}
		}
		return BackendStandIn.Answer.error(404, "Kein Tarif für " + call.params.get("product"));
	}

	/** POST orders, auth (customerID|anonymous id):password, body {controlCode, paymentMethod, parameters}. */
	private synchronized BackendStandIn.Answer order(BackendStandIn.Call call) {
		String[] auth = call.credentials();
		String owner = auth == null ? null : customers.containsKey(auth[0]) ? auth[0] : null;
		if (owner == null && auth != null) {
			for (JsonObject user : users.values()) {
				if (auth[0].equals(string(user, "customerID")) && passwordMatches(user, auth[1])) {
					owner = auth[0];
				}
			}
		}
		if (owner == null) {
			return BackendStandIn.Answer.error(401, "Nicht angemeldet.");
		}
		JsonObject body = call.body();
		JsonObject template = null;
		for (JsonElement p : array(body, "parameters")) {
			if ("productid".equals(string(p.getAsJsonObject(), "name"))) {
				template = templateByProduct(string(p.getAsJsonObject(), "value"));
			}
		}
		if (template == null) {
			return BackendStandIn.Answer.error(400, "Unbekanntes Produkt.");
		}
		if (!paid) {
			return BackendStandIn.Answer.error(402, "Die Zahlung wurde nicht bestätigt. Es wurde keine Fahrkarte gekauft.");
		}
		String id = "o-" + (nextId++);
		JsonObject ticket = ticket(id, template, owner, string(body, "controlCode"));
		if (template.has("discountedPrice")) { // a discounted product: the page tells why
			ticket.addProperty("discounted", true);
			ticket.addProperty("discountedPrice", string(template, "discountedPrice"));
			ticket.addProperty("discountWebViewUrl", call.root + string(call.module, "resourceURI") + "catalog/products/"
					+ string(template, "productID") + "/tariff");
		}
		JsonObject order = new JsonObject();
		order.addProperty("owner", owner);
		order.addProperty("controlCode", string(body, "controlCode"));
		order.add("ticket", ticket);
		orders.put(id, order);
		JsonObject answer = new JsonObject();
		answer.addProperty("id", id);
		answer.addProperty("receiptLink", call.root + string(call.module, "resourceURI") + "orders/" + id + "/receipt");
		answer.add("ticket", ticket.deepCopy());
		return new BackendStandIn.Answer(201, answer);
	}

	/** PUT orders/{id}/receipt {controlCode}: the order is confirmed, its ticket is the customer's. */
	private synchronized BackendStandIn.Answer receipt(BackendStandIn.Call call) {
		JsonObject order = orders.get(call.params.get("id"));
		if (order == null) {
			return BackendStandIn.Answer.error(404, "Unbekannte Bestellung " + call.params.get("id"));
		}
		if (!order.has("confirmed")) {
			order.addProperty("confirmed", true);
			tickets.computeIfAbsent(string(order, "owner"), k -> new JsonArray()).add(order.get("ticket"));
		}
		return BackendStandIn.Answer.ok(order.get("ticket").deepCopy());
	}

	/*
	 * helpers
	 */

	private JsonObject template(BackendStandIn.Call call, JsonObject t, String zonesWanted) {
		JsonObject item = new JsonObject();
		for (String key : new String[] { "templateID", "name", "validTime", "price", "description" }) {
			item.addProperty(key, string(t, key));
		}
		String base = call.root + string(call.module, "resourceURI");
		item.addProperty("resourceURI", base + "catalog/products/" + string(t, "productID"));
		item.addProperty("orderURI", base + "orders");
		item.addProperty("customerContractPartner", "LVB");
		item.addProperty("optionalDescription", zonesWanted != null ? "Zonen " + zonesWanted : "");
		item.add("paymentMethods", array(t, "paymentMethods").deepCopy());
		JsonArray parameters = new JsonArray();
		parameters.add(param("productid", string(t, "productID")));
		parameters.add(param("isjunction", zonesWanted != null ? "true" : "false"));
		parameters.add(param("barcodeSize", "300"));
		item.add("parameters", parameters);
		return item;
	}

	private JsonObject templateByProduct(String productId) {
		for (JsonElement element : array(data, "templates")) {
			if (string(element.getAsJsonObject(), "productID").equals(productId)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static List<String> zonesOf(JsonObject template) {
		List<String> zones = new ArrayList<>();
		for (JsonElement zone : array(template, "zones")) {
			zones.add(zone.getAsString());
		}
		return zones;
	}

	private static JsonObject ticket(String id, JsonObject template, String owner, String controlCode) {
		long now = System.currentTimeMillis();
		JsonObject ticket = new JsonObject();
		ticket.addProperty("id", id);
		ticket.addProperty("name", string(template, "name"));
		ticket.addProperty("productID", string(template, "productID"));
		ticket.addProperty("templateID", string(template, "templateID"));
		ticket.addProperty("description", string(template, "description"));
		ticket.addProperty("price", string(template, "price"));
		ticket.addProperty("ticketType", "OEPNV");
		ticket.addProperty("checksum", Integer.toHexString((id + controlCode).hashCode()));
		ticket.addProperty("dailyCode", String.valueOf(Math.abs(id.hashCode()) % 1000));
		ticket.addProperty("hourlyCode", String.valueOf(Math.abs(owner.hashCode()) % 100));
		ticket.addProperty("buydate", now);
		ticket.addProperty("buydateString", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date(now)));
		ticket.addProperty("validFrom", now);
		ticket.addProperty("validTo", now + 3600_000L);
		ticket.addProperty("validString", "gültig " + string(template, "validTime"));
		ticket.addProperty("validityStatus", "CURRENT");
		ticket.addProperty("legalNote", "Nur gültig mit Kontrollcode " + controlCode);
		ticket.addProperty("anonymous", owner.startsWith("a-"));
		ticket.addProperty("barcode", barcode(id + "/" + controlCode));
		return ticket;
	}

	/** A PNG with one bar per bit of the text, Base64 (what the app's barcode screen decodes). */
	private static String barcode(String text) {
		byte[] bits = text.getBytes(StandardCharsets.UTF_8);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(bits.length * 8, 40,
				java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
		for (int x = 0; x < bits.length * 8; x++) {
			boolean bar = ((bits[x / 8] >> (7 - x % 8)) & 1) == 1;
			for (int y = 0; y < 40; y++) {
				image.setRGB(x, y, bar ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	/**
	 * The list answer: one element with the month's summary and the owners' tickets of the
	 * requested control code (cc), each with its rebuyLink (the template of its product).
	 */
	private JsonArray ticketList(BackendStandIn.Call call, String owner, String anonymousOwner) {
		String cc = call.query.getOrDefault("cc", "");
		cc = "null".equals(cc) ? "" : cc;
		JsonArray held = tickets.getOrDefault(owner, new JsonArray()).deepCopy();
		if (anonymousOwner != null) {
			held.addAll(tickets.getOrDefault(anonymousOwner, new JsonArray()).deepCopy());
		}
		JsonArray list = new JsonArray();
		for (JsonElement t : held) {
			JsonObject order = orders.get(string(t.getAsJsonObject(), "id"));
			if (cc.equals(order == null ? "" : string(order, "controlCode"))) {
				t.getAsJsonObject().addProperty("rebuyLink", call.root + string(call.module, "resourceURI") + "catalog/products/"
						+ string(t.getAsJsonObject(), "productID"));
				list.add(t);
			}
		}
		double sum = 0; // the customer's month, whatever the control code
		String month = new SimpleDateFormat("yyyyMM", Locale.ROOT).format(new Date());
		for (JsonElement t : held) {
			JsonObject ticket = t.getAsJsonObject();
			if (month.equals(new SimpleDateFormat("yyyyMM", Locale.ROOT).format(new Date(ticket.get("buydate").getAsLong())))) {
				sum += Double.parseDouble(string(ticket, "price").replace(" €", "").replace(',', '.'));
			}
		}
		JsonObject container = new JsonObject();
		container.add("tickets", list);
		container.addProperty("currentMonth", new SimpleDateFormat("MMMM yyyy", Locale.GERMANY).format(new Date()));
		container.addProperty("currentMonthExpenses", String.format(Locale.GERMANY, "%.2f €", sum));
		container.addProperty("anonymousCurrentMonthExpenses", "0,00 €");
		container.addProperty("moreTicketsAvailable", false);
		JsonArray answer = new JsonArray();
		answer.add(container);
		return answer;
	}

	private JsonObject owner(BackendStandIn.Call call) {
		return call.exchange.getRequestURI().getPath().contains("/users/") ? users.get(call.params.get("id"))
				: customers.get(call.params.get("id"));
	}

	private JsonObject findUser(String login) {
		for (JsonObject user : users.values()) {
			if (!login.isEmpty() && (login.equalsIgnoreCase(string(user, "loginName"))
					|| login.equalsIgnoreCase(string(user, "email")) || login.equals(string(user, "msisdn")))) {
				return user;
			}
		}
		return null;
	}

	private JsonObject authorizedUser(BackendStandIn.Call call) {
		String[] auth = call.credentials();
		JsonObject user = users.get(call.params.get("userID"));
		return user != null && auth != null && auth[0].equals(call.params.get("userID")) && passwordMatches(user, auth[1])
				? user : null;
	}

	private JsonObject question(JsonObject user) {
		if (!user.has("securityQuestionAnswer")) {
			return null;
		}
		String id = string(user.getAsJsonObject("securityQuestionAnswer"), "questionID");
		for (JsonElement q : array(data, "securityQuestions")) {
			if (string(q.getAsJsonObject(), "questionID").equals(id)) {
				return q.getAsJsonObject();
			}
		}
		return null;
	}

	/** The profile as the app reads it: without password and answer. */
	private static JsonObject profile(JsonObject user) {
		JsonObject profile = user.deepCopy();
		profile.remove("password");
		profile.remove("securityQuestionAnswer");
		profile.remove("pending");
		profile.remove("paymentMethods");
		return profile;
	}

	/** A password sent hashed (login) or plain (password change) matches the kept hash. */
	private static boolean passwordMatches(JsonObject user, String password) {
		return !password.isEmpty() && (password.equals(string(user, "password")) || md5(password).equals(string(user, "password")));
	}

	private static JsonObject param(String name, String value) {
		JsonObject p = new JsonObject();
		p.addProperty("name", name);
		p.addProperty("value", value);
		return p;
	}
}
