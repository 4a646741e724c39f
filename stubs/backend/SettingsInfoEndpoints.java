/*
 * Endpoints of the stand-in backend for the settings, campaign and service/information screens.
 * Data: settings_info.json next to the main data file, read on first use.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class SettingsInfoEndpoints {

	private static final String DATA_FILE = "settings_info.json";
	private static final Pattern DAY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

	private final BackendStandIn backend;
	private JsonObject data;
	/** Answers posted to a campaign's responseURL, in order: campaign id, answer type, sub-region. */
	private final List<JsonObject> campaignAnswers = new ArrayList<JsonObject>();

	SettingsInfoEndpoints(BackendStandIn backend) {
		this.backend = backend;
	}

	void register() {
		backend.module("GET", "CAMPAIGN", "pages", this::campaignPages);
		backend.module("POST", "CAMPAIGN", "pages/{id}/answers/{answerType}", this::postCampaignAnswer);
		backend.module("GET", "CAMPAIGN", "pages/{id}/answers", this::campaignAnswers);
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
		for (JsonElement element : array(data(), "campaigns")) {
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
		for (JsonElement element : array(data(), "campaigns")) {
			JsonObject campaign = element.getAsJsonObject();
			if (region.equals(string(campaign, "region")) && id.equals(string(campaign, "elementID"))) {
				return campaign;
			}
		}
		return null;
	}

	/*
	 * ********************************************************************
	 * data
	 * ********************************************************************
	 */

	private synchronized JsonObject data() {
		if (data == null) {
			File file = new File(new File(backend.dataFile).getAbsoluteFile().getParentFile(), DATA_FILE);
			try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				data = JsonParser.parseReader(reader).getAsJsonObject();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
			}
		}
		return data;
	}

	private static JsonArray array(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}

	private static String string(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
	}

	/**
	 * Copy in which strings under keys ending in "URI" (or "link") that start with '/' get the root
	 * prepended.
	 */
	static JsonElement absolute(JsonElement element, String root) {
		if (element.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement item : element.getAsJsonArray()) {
				copy.add(absolute(item, root));
			}
			return copy;
		}
		if (element.isJsonObject()) {
			JsonObject copy = new JsonObject();
			for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
				JsonElement value = e.getValue();
				boolean uriKey = e.getKey().endsWith("URI") || e.getKey().equals("link");
				if (uriKey && value.isJsonPrimitive() && value.getAsString().startsWith("/")) {
					copy.addProperty(e.getKey(), root + value.getAsString());
				} else {
					copy.add(e.getKey(), absolute(value, root));
				}
			}
			return copy;
		}
		return element.deepCopy();
	}
}
