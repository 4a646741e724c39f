/*
 * Wraps one campaign JSON object and reads its fields lazily, caching each value on first access
 * so later calls skip the JSON lookup. Required fields are read with get methods that throw
 * JSONException when missing, while url and answer responseURL use optString and fall back to an
 * empty string. Answers are parsed into CampaignAnswer entries whose type must match an AnswerType
 * constant.
 */
package de.ixrolor.baselib.logic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignObject {

    private static final String JSON_ELEMNT_ID = "elementID";
    private static final String JSON_TITLE = "title";
    private static final String JSON_BODY = "body";
    private static final String JSON_NOTIFICATION_TEXT = "notificationText";
    private static final String JSON_URL = "url";
    private static final String JSON_ANSWERS = "answers";

    private static final String JSON_ANSWER_TYPE = "answerType";
    private static final String JSON_ANSWER_LABEL = "label";
    private static final String JSON_ANSWER_RESPONSE_URL = "responseURL";

    private JSONObject jsonObject;

    private Integer elementId;
    private String title;
    private String url;
    private String body;
    private String notificationText;
    /**
     * Text substituted for the "<clientStats>" placeholder in the URL; CampaignManager passes null
     * here.
     */
    private String clientStats;
    private ArrayList<CampaignAnswer> answers;

    public CampaignObject(JSONObject jsonObject, String clientStats) {
        this.jsonObject = jsonObject;
        this.setClientStats(clientStats);
    }

    public String getJsonString() {
        return jsonObject.toString();
    }

    public int getElementId() throws JSONException {
        if (elementId == null) {
            elementId = jsonObject.getInt(JSON_ELEMNT_ID);
        }
        return elementId;
    }

    public String getTitle() throws JSONException {
        if (title == null) {
            title = jsonObject.getString(JSON_TITLE);
        }
        return title;
    }

    public String getBody() throws JSONException {
        if (body == null) {
            body = jsonObject.getString(JSON_BODY);
        }
        return body;
    }

    /**
     * The substituted URL is stored back into url, so after the first call the placeholder is gone
     * and a later setClientStats no longer changes the result.
     */
    public String getUrl() {
        if (url == null) {
            url = jsonObject.optString(JSON_URL);
        }
        url = url.replace("<clientStats>", getClientStats());
        return url;
    }

    public String getNotificationText() throws JSONException {
        if (notificationText == null) {
            notificationText = jsonObject.getString(JSON_NOTIFICATION_TEXT);
        }
        return notificationText;
    }

    /**
     * The list is assigned only after every answer parsed, so a JSONException or bad type leaves
     * answers null and the next call parses again.
     */
    public ArrayList<CampaignAnswer> getAnswers() throws JSONException {
        if (answers == null) {
            ArrayList<CampaignAnswer> parsed = new ArrayList<>();
            JSONArray jsonAnswers = jsonObject.getJSONArray(JSON_ANSWERS);
            for (int i = 0; i < jsonAnswers.length(); i++) {
                JSONObject jsonAnswer = jsonAnswers.getJSONObject(i);
                String type = jsonAnswer.getString(JSON_ANSWER_TYPE);
                String label = jsonAnswer.getString(JSON_ANSWER_LABEL);
                String responseUrl = jsonAnswer.optString(JSON_ANSWER_RESPONSE_URL);
                parsed.add(new CampaignAnswer(type, label, responseUrl));
            }
            answers = parsed;
        }
        return answers;
    }

    public String getClientStats() {
        return clientStats;
    }

    public void setClientStats(String clientStats) {
        this.clientStats = clientStats;
    }

    public enum AnswerType {
        OK, YES, NO, LATER
    }

    public static class CampaignAnswer {
        private final AnswerType type;
        private final String label;
        private final String responseUrl;

        public CampaignAnswer(String type, String label, String responseUrl) {
            // valueOf is case-sensitive and throws IllegalArgumentException for anything other
            // than OK, YES, NO or LATER, for example "ok".
            this.type = AnswerType.valueOf(type);
            this.label = label;
            this.responseUrl = responseUrl;
        }

        public AnswerType getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public String getResponseUrl() {
            return responseUrl;
        }
    }
}
