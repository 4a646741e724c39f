/*
 * Endpoints of the stand-in backend for the settings, campaign and service/information screens.
 * Data: settings_info.json next to the main data file.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static backend.Shared.array;
import static backend.Shared.string;

final class SettingsInfoEndpoints {

	private static final Pattern DAY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

	private final BackendStandIn backend;
	private final JsonObject data;
	/** Answers posted to a campaign's responseURL, in order: campaign id, answer type, sub-region. */
	private final List<JsonObject> campaignAnswers = new ArrayList<JsonObject>();

	SettingsInfoEndpoints(BackendStandIn backend) {
		this.backend = backend;
		this.data = backend.areaData("settings_info.json");
	}

	void register() {
		backend.module("GET", "CAMPAIGN", "pages", this::campaignPages);
		backend.module("POST", "CAMPAIGN", "pages/{id}/answers/{answerType}", this::postCampaignAnswer);
		backend.module("GET", "CAMPAIGN", "pages/{id}/answers", this::campaignAnswers);
		backend.module("GET", "NEWS", "subregions/{subregion}/categories", this::newsCategories);
		backend.module("GET", "NEWS", "categories/{category}/entries", this::newsEntries);
		backend.module("GET", "NEWS", "entries/{entry}", this::newsEntry);
		backend.module("GET", "SERVICE", "subregions/{subregion}/points", call -> perSubRegion(call, "servicePoints"));
		backend.module("GET", "SERVICE", "subregions/{subregion}/companies", call -> perSubRegion(call, "companies"));
		backend.module("GET", "FAQ", "", this::faq);
		backend.get(BackendStandIn.BASE_PATH + "/serverinfo/impress", call -> serverInfo("impress"));
		backend.get(BackendStandIn.BASE_PATH + "/serverinfo/privacy", call -> serverInfo("privacy"));
		backend.get(BackendStandIn.BASE_PATH + "/regions/{region}/agb", this::terms);
		backend.get("/images/regionpage/{region}.png", this::regionPageImage);
	}

	/*
	 * ********************************************************************
	 * campaigns
	 * ********************************************************************
	 */

	/**
	 * GET {CAMPAIGN}pages?displayAt=..&freshInstall=yyyy-MM-dd[&subregion=id]: the campaigns of the
	 * module's region meant for that sub-region (all when none is given) and install day
	 * (CampaignObject: elementID, title, notificationText, body, url, answers[]{answerType, label,
	 * responseURL}).
	 */
	private BackendStandIn.Answer campaignPages(BackendStandIn.Call call) {
		String installDay = call.query.get("freshInstall");
		if (installDay == null || !DAY.matcher(installDay).matches()) {
			return BackendStandIn.Answer.error(400, "freshInstall must be a day yyyy-MM-dd");
		}
		String subRegion = call.query.get("subregion");
		String region = string(call.regionEntry.getAsJsonObject("region"), "shortName");
		String moduleUri = call.root + string(call.module, "resourceURI");
		JsonArray result = new JsonArray();
		for (JsonElement element : array(data, "campaigns")) {
			JsonObject campaign = element.getAsJsonObject();
			if (!region.equals(string(campaign, "region")) || !meantFor(campaign, subRegion)
					|| !installedWithin(campaign, installDay)) {
				continue;
			}
			JsonObject page = new JsonObject();
			for (String key : new String[] { "elementID", "title", "notificationText", "body", "url" }) {
				page.add(key, campaign.get(key));
			}
			JsonArray answers = new JsonArray();
			for (JsonElement a : array(campaign, "answers")) {
				JsonObject answer = a.getAsJsonObject().deepCopy();
				answer.addProperty("responseURL", moduleUri + "pages/" + string(campaign, "elementID") + "/answers/"
						+ string(answer, "answerType") + (subRegion != null ? "?subregion=" + subRegion : ""));
				answers.add(answer);
			}
			page.add("answers", answers);
			result.add(page);
		}
		return BackendStandIn.Answer.ok(result);
	}

	private static boolean meantFor(JsonObject campaign, String subRegion) {
		if (!campaign.has("subRegions")) {
			return true;
		}
		return subRegion != null && array(campaign, "subRegions").contains(new JsonPrimitive(Integer.valueOf(subRegion)));
	}

	private static boolean installedWithin(JsonObject campaign, String installDay) {
		String from = string(campaign, "installedFrom");
		String until = string(campaign, "installedUntil");
		return (from.isEmpty() || installDay.compareTo(from) >= 0) && (until.isEmpty() || installDay.compareTo(until) <= 0);
	}

	/**
	 * POST of a campaign answer's responseURL: recorded.
	 */
	private synchronized BackendStandIn.Answer postCampaignAnswer(BackendStandIn.Call call) {
		String id = call.params.get("id");
		String type = call.params.get("answerType");
		JsonObject campaign = campaign(call, id);
		if (campaign == null) {
			return BackendStandIn.Answer.error(404, "Unknown campaign " + id);
		}
		boolean offered = false;
		for (JsonElement a : array(campaign, "answers")) {
			offered |= type.equals(string(a.getAsJsonObject(), "answerType"));
		}
		if (!offered) {
			return BackendStandIn.Answer.error(400, "Campaign " + id + " has no answer " + type);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("campaign", Integer.valueOf(id));
		answer.addProperty("answerType", type);
		answer.addProperty("subregion", call.query.get("subregion"));
		campaignAnswers.add(answer);
		return BackendStandIn.Answer.ok(answer);
	}

	/**
	 * GET {CAMPAIGN}pages/{id}/answers: the answers recorded for the campaign.
	 */
	private synchronized BackendStandIn.Answer campaignAnswers(BackendStandIn.Call call) {
		String id = call.params.get("id");
		if (campaign(call, id) == null) {
			return BackendStandIn.Answer.error(404, "Unknown campaign " + id);
		}
		JsonArray result = new JsonArray();
		for (JsonObject answer : campaignAnswers) {
			if (id.equals(string(answer, "campaign"))) {
				result.add(answer);
			}
		}
		return BackendStandIn.Answer.ok(result);
	}

	private JsonObject campaign(BackendStandIn.Call call, String id) {
		String region = string(call.regionEntry.getAsJsonObject("region"), "shortName");
		for (JsonElement element : array(data, "campaigns")) {
			JsonObject campaign = element.getAsJsonObject();
			if (region.equals(string(campaign, "region")) && id.equals(string(campaign, "elementID"))) {
				return campaign;
			}
		}
		return null;
	}

	/*
	 * ********************************************************************
	 * news, service points, companies, FAQ
	 * ********************************************************************
	 */

	/**
	 * GET {NEWS}subregions/{id}/categories (NewsJSONParser.getCategories): the sub-region's
	 * categories with the number of their entries and the URIs of the category and its entries.
	 */
	private BackendStandIn.Answer newsCategories(BackendStandIn.Call call) {
		String moduleUri = call.root + string(call.module, "resourceURI");
		String regionId = string(call.regionEntry.getAsJsonObject("region"), "elementID");
		JsonArray result = new JsonArray();
		for (JsonObject category : ofRegion(call, "news")) {
			if (!string(category, "subregionID").equals(call.params.get("subregion"))) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.add("elementID", category.get("elementID"));
			item.add("name", category.get("name"));
			item.addProperty("numberOfEntries", array(category, "entries").size());
			item.addProperty("resourceURI", moduleUri + "categories/" + string(category, "elementID"));
			item.addProperty("entriesURI", moduleUri + "categories/" + string(category, "elementID") + "/entries");
			item.addProperty("regionID", Integer.valueOf(regionId));
			item.add("subregionID", category.get("subregionID"));
			result.add(item);
		}
		return BackendStandIn.Answer.ok(result);
	}

	/**
	 * GET {NEWS}categories/{id}/entries (NewsJSONParser.getNews): the entries of the category.
	 */
	private BackendStandIn.Answer newsEntries(BackendStandIn.Call call) {
		for (JsonObject category : ofRegion(call, "news")) {
			if (string(category, "elementID").equals(call.params.get("category"))) {
				JsonArray result = new JsonArray();
				for (JsonElement entry : array(category, "entries")) {
					result.add(newsEntry(call, category, entry.getAsJsonObject()));
				}
				return BackendStandIn.Answer.ok(result);
			}
		}
		return BackendStandIn.Answer.error(404, "Unknown news category " + call.params.get("category"));
	}

	/**
	 * GET {NEWS}entries/{id} (NewsJSONParser.getNewsEntry): one entry.
	 */
	private BackendStandIn.Answer newsEntry(BackendStandIn.Call call) {
		for (JsonObject category : ofRegion(call, "news")) {
			for (JsonElement entry : array(category, "entries")) {
				if (string(entry.getAsJsonObject(), "elementID").equals(call.params.get("entry"))) {
					return BackendStandIn.Answer.ok(newsEntry(call, category, entry.getAsJsonObject()));
				}
			}
		}
		return BackendStandIn.Answer.error(404, "Unknown news entry " + call.params.get("entry"));
	}

	private static JsonObject newsEntry(BackendStandIn.Call call, JsonObject category, JsonObject entry) {
		JsonObject item = entry.deepCopy();
		item.add("categoryID", category.get("elementID"));
		item.addProperty("resourceURI", call.root + string(call.module, "resourceURI") + "entries/" + string(entry, "elementID"));
		return item;
	}

	/**
	 * GET {SERVICE}subregions/{id}/points and .../companies (ServicePointJSONParser,
	 * CompanyJSONParser): the entries of the sub-region, with the ids of region and sub-region.
	 */
	private BackendStandIn.Answer perSubRegion(BackendStandIn.Call call, String key) {
		String regionId = string(call.regionEntry.getAsJsonObject("region"), "elementID");
		JsonArray result = new JsonArray();
		for (JsonObject entry : ofRegion(call, key)) {
			if (string(entry, "subregionID").equals(call.params.get("subregion"))) {
				JsonObject item = entry.deepCopy();
				item.remove("region");
				item.addProperty("regionID", regionId);
				item.addProperty("subregionID", string(entry, "subregionID"));
				result.add(item);
			}
		}
		return BackendStandIn.Answer.ok(result);
	}

	/**
	 * GET {FAQ} (NewsJSONParser.getNews): the questions of the region.
	 */
	private BackendStandIn.Answer faq(BackendStandIn.Call call) {
		JsonArray result = new JsonArray();
		for (JsonObject entry : ofRegion(call, "faq")) {
			JsonObject item = entry.deepCopy();
			item.remove("region");
			result.add(item);
		}
		return BackendStandIn.Answer.ok(result);
	}

	/** The entries under the key that belong to the region of the module called. */
	private List<JsonObject> ofRegion(BackendStandIn.Call call, String key) {
		String region = string(call.regionEntry.getAsJsonObject("region"), "shortName");
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonElement element : array(data, key)) {
			if (region.equals(string(element.getAsJsonObject(), "region"))) {
				result.add(element.getAsJsonObject());
			}
		}
		return result;
	}

	/*
	 * ********************************************************************
	 * texts and images
	 * ********************************************************************
	 */

	/**
	 * GET base/serverinfo/impress and /privacy: {"text"} as the info module (Info) and
	 * JSONWebViewFragment read it.
	 */
	private BackendStandIn.Answer serverInfo(String page) {
		JsonObject texts = data.getAsJsonObject("serverInfo");
		if (!texts.has(page)) {
			return BackendStandIn.Answer.error(404, "No server info " + page);
		}
		return text(texts.get(page).getAsString());
	}

	/**
	 * GET base/regions/{shortName}/agb: the terms of the region (its "agb").
	 */
	private BackendStandIn.Answer terms(BackendStandIn.Call call) {
		JsonObject entry = backend.regionByName(call.params.get("region"));
		if (entry == null) {
			return BackendStandIn.Answer.error(404, "Unknown region " + call.params.get("region"));
		}
		return text(string(entry.getAsJsonObject("region"), "agb"));
	}

	private static BackendStandIn.Answer text(String text) {
		JsonObject body = new JsonObject();
		body.addProperty("text", text);
		return BackendStandIn.Answer.ok(body);
	}

	/**
	 * GET /images/regionpage/{shortName}.png: a plain placeholder, one square in the colour of the
	 * region's action bar.
	 */
	private BackendStandIn.Answer regionPageImage(BackendStandIn.Call call) {
		JsonObject entry = backend.regionByName(call.params.get("region"));
		if (entry == null) {
			return BackendStandIn.Answer.error(404, "Unknown region " + call.params.get("region"));
		}
		int rgb = 0x808080;
		for (JsonElement color : array(entry.getAsJsonObject("region"), "regionColors")) {
			if ("actionbar_background".equals(string(color.getAsJsonObject(), "name"))) {
				rgb = Integer.parseInt(string(color.getAsJsonObject(), "color"), 16);
			}
		}
		return BackendStandIn.Answer.raw("image/png", Shared.png(64, rgb));
	}
}
