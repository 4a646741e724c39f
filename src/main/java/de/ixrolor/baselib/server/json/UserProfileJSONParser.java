/*
 * Maps user-account data between JSON and model objects in both directions. The get methods read
 * contracts, foreign systems with their access tokens, and security questions from responses; the
 * create methods build request bodies for profile updates, registration and password reset. Nested
 * structures go through smaller helpers, such as optDate for contract dates and
 * createSequrityQuestionAnswerJSONObject for every security answer. The class keeps no mutable
 * state, so the methods can be called in any order.
 */
package de.ixrolor.baselib.server.json;

import android.text.TextUtils;

import de.ixrolor.baselib.logic.objects.SecurityQuestion;
import de.ixrolor.baselib.logic.objects.SecurityQuestionAnswer;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.Provider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileJSONParser {
	private static final String CONTACT_INFORMATION = "contactInformation";
	private static final String CUSTOM_1 = "custom1";
	private static final String CUSTOM_2 = "custom2";
	private static final String CUSTOM_3 = "custom3";
	private static final String CONTRACT_PARTNER_ID = "contractPartnerId";
	private static final String CONTRACT_PARTNER = "contractPartner";
	private static final String REF_CARD_NUMBER = "refCardNumber";
	private static final String PROVIDER_ID = "providerID";
	private static final String LOGIN_NAME = "loginName";
	private static final String MSISDN = "msisdn";
	private static final String START_DATE = "startDate";
	private static final String END_DATE = "endDate";
	private static final String DURATION = "duration";
	private static final String CONTRACT_TYPE = "contractType";
	private static final String CONTRACT_NUMBER = "contractNumber";
	private static final String CONTRACT_INFO = "contractInfo";
	private static final String STATE = "state";
	private static final String EMAIL = "email";
	private static final String SECURITY_QUESTION_ANSWER = "securityQuestionAnswer";
	private static final String QUESTION_ID = "questionID";
	private static final String QUESTION_ANSWER = "answer";
	private static final String PASSWORD = "password";
	private static final String LOGIN = "login";
	private static final String PROVIDER = "provider";
	private static final String ASK_FOR_PROVIDER = "askForProvider";
	private static final String CURRENT_REGION = "currentRegion";
	/**
	 * Package-visible pattern used by optDate, which parses only the year-month-day part.
	 */
	static final String dateFormat = "yyyy-MM-dd";
	private static final String QUESTION = "question";
	private static final String ACCESS_TOKEN_NAME = "name";
	private static final String ACCESS_TOKEN_VALUE = "value";
	private static final String ACCESS_TOKEN = "accessToken";
	private static final String FOREIGN_SYSTEM_TYPE = "systemType";

	// Contract
	public static ArrayList<Contract> getContracts(JSONArray jsonContracts) throws JSONException {
		ArrayList<Contract> listOfContract = null;
		// A null array gives null here, whereas getSecurityQuestions returns an empty list.
		if (jsonContracts == null)
			return listOfContract;
		listOfContract = new ArrayList<Contract>();
		for (int i = 0; i < jsonContracts.length(); i++) {
			Contract contract = getContract(jsonContracts.getJSONObject(i));
			listOfContract.add(contract);
		}
		return listOfContract;
	}

	public static Contract getContract(JSONObject jsonContract) throws JSONException {
		Contract contract = new Contract();
		// Both date keys must be present because getString throws otherwise, but a value that
		// fails to parse only becomes a null date through optDate. The remaining keys default to
		// empty strings.
		contract.setStartDate(optDate(jsonContract.getString(START_DATE)));
		contract.setEndDate(optDate(jsonContract.getString(END_DATE)));
		contract.setDuration(jsonContract.optString(DURATION));
		contract.setContractType(jsonContract.optString(CONTRACT_TYPE));
		contract.setContractNumber(jsonContract.optString(CONTRACT_NUMBER));
		contract.setContractInfo(jsonContract.optString(CONTRACT_INFO));
		contract.setState(jsonContract.optString(STATE));
		contract.setRefCardNumber(jsonContract.optString(REF_CARD_NUMBER));
		contract.setContractPartnerId(jsonContract.optString(CONTRACT_PARTNER_ID));
		contract.setContractPartner(jsonContract.optString(CONTRACT_PARTNER));
		contract.setCustom1(jsonContract.optString(CUSTOM_1));
		contract.setCustom2(jsonContract.optString(CUSTOM_2));
		contract.setCustom3(jsonContract.optString(CUSTOM_3));
		return contract;
	}

	// ForeignSystem
	public static ArrayList<ForeignSystem> getForeignSystems(JSONArray jsonFSystems) throws JSONException {
		ArrayList<ForeignSystem> foreignSystems = null;
		if (jsonFSystems == null)
			return foreignSystems;
		foreignSystems = new ArrayList<ForeignSystem>();
		for (int i = 0; i < jsonFSystems.length(); i++) {
			ForeignSystem foreignSystem = getForeignSystem(jsonFSystems.getJSONObject(i));
			foreignSystems.add(foreignSystem);
		}
		return foreignSystems;
	}

	public static ForeignSystem getForeignSystem(JSONObject jsonContract) throws JSONException {
		if (jsonContract == null)
			return null;
		ForeignSystem foreignSystem = new ForeignSystem();
		// systemType is required. The accessToken array is optional and yields an empty map when
		// missing.
		foreignSystem.setSystemType(jsonContract.getString(FOREIGN_SYSTEM_TYPE));
		foreignSystem.setAccessTokens(getAccessTokens(jsonContract.optJSONArray(ACCESS_TOKEN)));
		return foreignSystem;
	}

	private static HashMap<String, String> getAccessTokens(JSONArray tokenArray) throws JSONException {
		HashMap<String, String> tokens = new HashMap<String, String>();
		if (tokenArray != null) {
			for (int i = 0; i < tokenArray.length(); i++) {
				JSONObject tokenNameValuePair = tokenArray.getJSONObject(i);
				String key = tokenNameValuePair.getString(ACCESS_TOKEN_NAME);
				String value = tokenNameValuePair.getString(ACCESS_TOKEN_VALUE);
				// A repeated name overwrites the earlier value: tokens named a with values 1 and
				// then 2 leave the map holding a=2.
				tokens.put(key, value);
			}
		}
		return tokens;
	}

	// UserProfile
	// Creating JsonObject for send
	public static JSONObject createUserProfileJSONObject(UserProfile userProfile) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// put with a null value leaves the key out, so profile values that are null are simply
		// absent from the request body.
		jsonObject.put(LOGIN_NAME, userProfile.getUserName());
		jsonObject.put(MSISDN, userProfile.getMsisdn());
		jsonObject.put(PROVIDER_ID, userProfile.getProviderId());
		jsonObject.put(EMAIL, userProfile.getEmail());
		SecurityQuestionAnswer securityQAnswer = userProfile.getSecurityQuestionAnswer();
		if (securityQAnswer != null)
			jsonObject.put(SECURITY_QUESTION_ANSWER, createSequrityQuestionAnswerJSONObject(
					securityQAnswer.getQuestionID(), securityQAnswer.getAnswer()));
		return jsonObject;
	}

	// Security Question
	public static ArrayList<SecurityQuestion> getSecurityQuestions(JSONArray jsonQuestions) throws JSONException {
		ArrayList<SecurityQuestion> listOfquestions = new ArrayList<SecurityQuestion>();
		if (jsonQuestions != null) {
			for (int i = 0; i < jsonQuestions.length(); i++) {
				SecurityQuestion sQuestion = getSecurityQuestion(jsonQuestions.getJSONObject(i));
				listOfquestions.add(sQuestion);
			}
		}
		return listOfquestions;
	}

	public static SecurityQuestion getSecurityQuestion(JSONObject jsonSecurityQuestion) throws JSONException {
		if (jsonSecurityQuestion == null)
			return null;
		SecurityQuestion securityQuestion = new SecurityQuestion();
		// Every key is optional. A missing ID becomes -1, the same value
		// createPasswordResetJSONObject treats as no answer; the question becomes an empty string
		// and askForProvider becomes false.
		securityQuestion.setQuestionID(jsonSecurityQuestion.optInt(QUESTION_ID, -1));
		securityQuestion.setQuestion(jsonSecurityQuestion.optString(QUESTION));
		securityQuestion.setAskForProvider(jsonSecurityQuestion.optBoolean(ASK_FOR_PROVIDER));
		return securityQuestion;
	}

	/**
	 * For creating new account
	 */
	public static JSONObject createNewUserJSONObject(String contactInfo, Provider provider, String loginName,
			Long locationId, String password, int questionID, String answer) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(CONTACT_INFORMATION, contactInfo);
			if (provider != null)
				jsonObject.put(PROVIDER_ID, provider.getId());
			// TextUtils.isEmpty is true for both null and an empty string, so either one leaves
			// loginName out. Contact info and password are always put.
			if (!TextUtils.isEmpty(loginName))
				jsonObject.put(LOGIN_NAME, loginName);
			if (locationId != null)
				jsonObject.put(CURRENT_REGION, locationId);
			jsonObject.put(PASSWORD, password);
			// The security answer is always nested, even when questionID is -1.
			jsonObject.put(SECURITY_QUESTION_ANSWER, createSequrityQuestionAnswerJSONObject(questionID, answer));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public static JSONObject createPasswordResetJSONObject(String contactInfo, int sequrityQuestionID, String answer,
			String provider) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Here the contact info goes under the login key, not under contactInformation as in
			// registration.
			jsonObject.put(LOGIN, contactInfo);
			if (sequrityQuestionID != -1)
				jsonObject.put(SECURITY_QUESTION_ANSWER,
						createSequrityQuestionAnswerJSONObject(sequrityQuestionID, answer));
			// Unlike registration, the provider is sent as the given string under the provider key
			// rather than as an ID under providerID.
			if (provider != null)
				jsonObject.put(PROVIDER, provider);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject createSequrityQuestionAnswerJSONObject(int questionID, String answer)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// Produces, for example, {"questionID":3,"answer":"blue"}; a null answer leaves the answer
		// key out.
		jsonObject.put(QUESTION_ID, questionID);
		jsonObject.put(QUESTION_ANSWER, answer);
		return jsonObject;
	}

	public static Date optDate(String date) {
		Date d = null;
		if (date != null) {
			try {
				// A new formatter is made per call because SimpleDateFormat instances are not
				// thread-safe. It parses in the default time zone, so the result is local midnight
				// of that day. Parsing is lenient and stops after the date, so an out-of-range
				// month rolls into the next year and any trailing text is ignored.
				SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
				dateFormatter.setTimeZone(TimeZone.getDefault());
				d = dateFormatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return d;
	}
}
