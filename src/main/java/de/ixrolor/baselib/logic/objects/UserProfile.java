package de.ixrolor.baselib.logic.objects;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.payment.IdentifyUserResult;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.server.json.Contract;
import de.ixrolor.baselib.server.json.UserProfileJSONParser;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user of the app: the account the user is logged in with (filled from the server's user
 * profile by {@link #login(String)}), the anonymous customer the device buys tickets with when
 * nobody is logged in, the payment methods of both, and settings that belong to the user such as
 * the time styles.
 * <p>
 * The profile of the app ({@code BaseApp.getUserProfile()}) is kept in the preferences: the
 * profile as JSON in the "login" file, the logged-in user's payment methods in the
 * "userPaymentMethods" file (see BasePreferencesUtility). {@link #saveToPreferences()} writes
 * both; every change of the app's profile made through a setter or {@link #login(String)} /
 * {@link #logout()} is written at once. A profile created with {@code new UserProfile()} that is
 * not the app's profile (for example the copy sent with a profile update) is never written by
 * its setters. {@link #loadFromPreferences(BasePreferencesUtility)} reads the stored profile.
 * <p>
 * Listeners learn when the user logs in or out and when the payment configuration changes;
 * they are called on the main thread.
 */
public class UserProfile {

	private static final String LOG_TAG = "UserProfile";

	/**
	 * Keys of the user profile the server sends (GET userprofiles and the answers of
	 * registration and profile updates).
	 */
	private static final String KEY_USER_ID = "userID";
	private static final String KEY_CUSTOMER_ID = "customerID";
	private static final String KEY_LOGIN_NAME = "loginName";
	private static final String KEY_MSISDN = "msisdn";
	private static final String KEY_PROVIDER_ID = "providerID";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_CONTRACTS = "contracts";
	private static final String KEY_NEEDS_SECURITY_QUESTION = "needsSecurityQuestion";
	private static final String KEY_NEEDS_CONTACT_INFORMATION = "needsContactInformation";

	/**
	 * The contract type whose custom1 holds the zones of the user's subscription, as "1:2:3".
	 */
	private static final String CONTRACT_TYPE_ZONES = "ixrolor";
	private static final String ZONE_SEPARATOR = ":";

	/**
	 * Told when the user logs in or out and when the payment configuration changes. Called on
	 * the main thread.
	 */
	public interface UserProfileListener {
		/**
		 * @param isLoggedIn the new login state
		 */
		void onLoginStateChanged(boolean isLoggedIn);

		/**
		 * The payment methods or the state of a pending payment activation changed.
		 */
		void onPaymentConfigurationChanged();
	}

	// Account, filled by login and cleared by logout
	private String userID;
	private String customerID;
	/**
	 * The user's login name as the server knows it ("loginName").
	 */
	private String userName;
	private String email;
	private String msisdn;
	private String providerId;
	private ArrayList<Contract> contracts;

	/**
	 * The name the user logged in with last (login name, e-mail or phone number). Kept over a
	 * logout, to fill the login form.
	 */
	private String loginName;
	/**
	 * The password as sent to the server (already hashed by the login form). Kept over a logout
	 * only when storePassword is set.
	 */
	private String password;
	private boolean storePassword;
	private boolean storePurchasePassword;

	// Migration of accounts from the former app
	private boolean needsSecurityQuestion;
	private boolean needsContactInformation;
	private boolean migrationAssistantRequired;

	// Anonymous customer (the device), kept over login and logout
	private String anonymousCustomerID;
	private ArrayList<PaymentMethod> anonymousPaymentMethods = new ArrayList<PaymentMethod>();

	// Payment activation waiting for its SMS code
	private String pendingPaymentActivationCode;
	private boolean paymentActivationPending;

	// Settings
	private String timeStyleForConnections;
	private String timeStyleForStationMonitor;

	/**
	 * Stored in a file of its own, not in the profile's JSON.
	 */
	private transient ArrayList<PaymentMethod> userPaymentMethods = new ArrayList<PaymentMethod>();
	/**
	 * Result of the last identification through the mobile network; not stored.
	 */
	private transient IdentifyUserResult identifyUserResult;
	/**
	 * Only sent with a profile update; not stored.
	 */
	private transient SecurityQuestionAnswer securityQuestionAnswer;
	private transient List<UserProfileListener> listeners;

	/**
	 * An empty profile: nobody logged in, no anonymous customer yet.
	 */
	public UserProfile() {
	}

	/**
	 * Reads the stored profile. Without one, the profile is empty; it then asks for the migration
	 * assistant when the former app left the user's phone number in the preferences.
	 *
	 * @param prefUtility the app's preferences
	 * @return the stored profile, or an empty one; never null
	 */
	public static UserProfile loadFromPreferences(BasePreferencesUtility prefUtility) {
		UserProfile profile = null;
		String json = prefUtility.getLoginString();
		if (json != null && !json.trim().isEmpty()) {
			try {
				profile = new Gson().fromJson(json, UserProfile.class);
			} catch (JsonParseException e) {
				Log.e(LOG_TAG, "Failed to read the stored user profile", e);
			}
		}
		if (profile == null) {
			profile = new UserProfile();
			String formerPhoneNumber = prefUtility.getStringFromPreferences(BasePreferencesUtility.SHARED_PREF_PHONENUMBER, null);
			profile.migrationAssistantRequired = formerPhoneNumber != null && !formerPhoneNumber.trim().isEmpty();
		} else if (profile.anonymousPaymentMethods == null) {
			profile.anonymousPaymentMethods = new ArrayList<PaymentMethod>();
		}
		ArrayList<PaymentMethod> storedUserPaymentMethods = prefUtility.getUserPaymentMethods();
		profile.userPaymentMethods = storedUserPaymentMethods != null ? storedUserPaymentMethods : new ArrayList<PaymentMethod>();
		return profile;
	}

	/**
	 * Writes this profile to the app's preferences (see the class comment). Does nothing before
	 * the app exists.
	 */
	public void saveToPreferences() {
		BaseApp app = BaseApp.getInstance();
		if (app != null) {
			saveToPreferences(app.getPrefUtility());
		}
	}

	private synchronized void saveToPreferences(BasePreferencesUtility prefUtility) {
		prefUtility.writeLoginString(new Gson().toJson(this));
		if (userPaymentMethods.isEmpty()) {
			prefUtility.removeUserPaymentMethods();
		} else {
			prefUtility.writeUserPaymentMethodsString(userPaymentMethods);
		}
	}

	/**
	 * Writes the change just made when this is the app's profile.
	 */
	private void changed() {
		BaseApp app = BaseApp.getInstance();
		if (app != null && app.getUserProfile() == this) {
			saveToPreferences(app.getPrefUtility());
		}
	}

	// Login

	/**
	 * Takes the account over from a user profile the server sent. It must carry the user's id;
	 * the other values are optional. Login name and password are not part of it: the caller sets
	 * them (a login name that was the account's old e-mail or number follows the new one).
	 *
	 * @param response the JSON object of the user profile
	 * @return true if the profile was read; false leaves this profile unchanged
	 */
	public boolean login(String response) {
		if (response == null) {
			return false;
		}
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Failed to parse the user profile", e);
			return false;
		}
		String newUserID = optString(json, KEY_USER_ID);
		if (newUserID == null || newUserID.isEmpty()) {
			Log.e(LOG_TAG, "The user profile has no user id");
			return false;
		}
		boolean loginStateChanged = !newUserID.equals(userID);

		ArrayList<Contract> newContracts;
		try {
			newContracts = UserProfileJSONParser.getContracts(json.optJSONArray(KEY_CONTRACTS));
		} catch (JSONException e) {
			// A broken contract list does not stop the login; the user then has no contracts.
			Log.e(LOG_TAG, "Failed to parse the contracts of the user profile", e);
			newContracts = null;
		}

		String newEmail = optString(json, KEY_EMAIL);
		String newMsisdn = optString(json, KEY_MSISDN);
		// A saved edit changed the contact that this account logs in with: the next login (the
		// profile's refresh) takes the new one.
		if (!loginStateChanged && loginName != null) {
			if (loginName.equalsIgnoreCase(email) && newEmail != null) {
				loginName = newEmail;
			} else if (loginName.equals(msisdn) && newMsisdn != null) {
				loginName = newMsisdn;
			}
		}

		userID = newUserID;
		customerID = optString(json, KEY_CUSTOMER_ID);
		userName = optString(json, KEY_LOGIN_NAME);
		msisdn = newMsisdn;
		providerId = optString(json, KEY_PROVIDER_ID);
		email = newEmail;
		contracts = newContracts;
		needsSecurityQuestion = json.optBoolean(KEY_NEEDS_SECURITY_QUESTION, false);
		needsContactInformation = json.optBoolean(KEY_NEEDS_CONTACT_INFORMATION, false);

		changed();
		if (loginStateChanged) {
			notifyLoginStateChanged(true);
		}
		return true;
	}

	/**
	 * Forgets the account: ids, account data, contracts and the user's payment methods. Kept
	 * are the login name, the password when storePassword is set, the migration flags, the
	 * anonymous customer with its payment methods, a pending payment activation and the
	 * settings.
	 */
	public void logout() {
		boolean wasLoggedIn = isLoggedIn();
		userID = null;
		customerID = null;
		userName = null;
		email = null;
		msisdn = null;
		providerId = null;
		contracts = null;
		securityQuestionAnswer = null;
		userPaymentMethods = new ArrayList<PaymentMethod>();
		if (!storePassword) {
			password = null;
		}
		changed();
		if (wasLoggedIn) {
			notifyLoginStateChanged(false);
		}
	}

	/**
	 * @return true while a user is logged in, i.e. the profile holds a user id
	 */
	public boolean isLoggedIn() {
		return userID != null && !userID.isEmpty();
	}

	/**
	 * The account must be completed (security question or contact information) before it can be
	 * used.
	 */
	public boolean isMigrationRequired() {
		return needsSecurityQuestion || needsContactInformation;
	}

	public boolean isNeedsSecurityQuestion() {
		return needsSecurityQuestion;
	}

	public boolean isNeedsContactInformation() {
		return needsContactInformation;
	}

	/**
	 * Whether the migration assistant is still to be shown once.
	 */
	public boolean isMigrationAssistantRequired() {
		return migrationAssistantRequired;
	}

	public void setMigrationAssistantRequired(boolean migrationAssistantRequired) {
		this.migrationAssistantRequired = migrationAssistantRequired;
		changed();
	}

	// Account data

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
		changed();
	}

	public String getCustomerID() {
		return customerID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		changed();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		changed();
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
		changed();
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
		changed();
	}

	/**
	 * @return the contracts of the logged-in user, null when the server sent none
	 */
	public ArrayList<Contract> getContracts() {
		return contracts;
	}

	/**
	 * The user's contract of the given type (compared ignoring case); an active one wins over
	 * inactive ones of the same type.
	 *
	 * @param contractType for example "taxi", "teilauto" or "nextbike"
	 * @return the contract; when the user has none of this type, an inactive contract of this
	 *         type without any data, so that callers can always ask isActive()
	 */
	public Contract getContract(String contractType) {
		Contract found = null;
		if (contracts != null) {
			for (Contract contract : contracts) {
				if (contract != null && contractType != null && contractType.equalsIgnoreCase(contract.getContractType())) {
					if (contract.isActive()) {
						return contract;
					}
					if (found == null) {
						found = contract;
					}
				}
			}
		}
		if (found == null) {
			found = new Contract();
			found.setContractType(contractType);
			found.setState("NONE"); // an empty state would count as active
		}
		return found;
	}

	/**
	 * The zones of the user's active subscriptions (custom1 "1:2:3" of the "ixrolor" contracts),
	 * without duplicates, in contract order.
	 *
	 * @return the zones; empty, never null, when the user holds none
	 */
	public ArrayList<String> getZones() {
		ArrayList<String> zones = new ArrayList<String>();
		if (contracts != null) {
			for (Contract contract : contracts) {
				if (contract != null && CONTRACT_TYPE_ZONES.equalsIgnoreCase(contract.getContractType())
						&& contract.isActive() && contract.getCustom1() != null) {
					for (String zone : contract.getCustom1().split(ZONE_SEPARATOR)) {
						String trimmed = zone.trim();
						if (!trimmed.isEmpty() && !zones.contains(trimmed)) {
							zones.add(trimmed);
						}
					}
				}
			}
		}
		return zones;
	}

	public SecurityQuestionAnswer getSecurityQuestionAnswer() {
		return securityQuestionAnswer;
	}

	public void setSecurityQuestionAnswer(SecurityQuestionAnswer securityQuestionAnswer) {
		this.securityQuestionAnswer = securityQuestionAnswer;
	}

	// Credentials

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
		changed();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		changed();
	}

	/**
	 * The name to fill the login form with: the name logged in with last, else the user's login
	 * name, else the e-mail address; "" when there is none.
	 */
	public String getLoginString() {
		if (loginName != null && !loginName.isEmpty()) {
			return loginName;
		}
		if (userName != null && !userName.isEmpty()) {
			return userName;
		}
		return email != null ? email : "";
	}

	/**
	 * The password to fill the login form with: the stored password when the user chose to store
	 * it, else "".
	 */
	public String getLoginPassword() {
		return storePassword && password != null ? password : "";
	}

	public boolean isStorePassword() {
		return storePassword;
	}

	public void setStorePassword(boolean storePassword) {
		this.storePassword = storePassword;
		changed();
	}

	/**
	 * The password to fill the purchase form with: the account password when the user chose to
	 * keep it for purchases, else "".
	 */
	public String getPurchasePassword() {
		return storePurchasePassword && password != null ? password : "";
	}

	public boolean isStorePurchasePassword() {
		return storePurchasePassword;
	}

	public void setStorePurchasePassword(boolean storePurchasePassword) {
		this.storePurchasePassword = storePurchasePassword;
		changed();
	}

	// Anonymous customer

	public String getAnonymousCustomerID() {
		return anonymousCustomerID;
	}

	public void setAnonymousCustomerID(String anonymousCustomerID) {
		this.anonymousCustomerID = anonymousCustomerID;
		changed();
	}

	// Payment

	/**
	 * @return the logged-in user's payment methods; empty, never null
	 */
	public ArrayList<PaymentMethod> getUserPaymentMethods() {
		return userPaymentMethods;
	}

	/**
	 * @param userPaymentMethods the logged-in user's payment methods; null empties them
	 */
	public void setUserPaymentMethods(ArrayList<PaymentMethod> userPaymentMethods) {
		this.userPaymentMethods = userPaymentMethods != null ? userPaymentMethods : new ArrayList<PaymentMethod>();
		changed();
		notifyPaymentConfigurationChanged();
	}

	/**
	 * @return the anonymous customer's payment methods; empty, never null
	 */
	public ArrayList<PaymentMethod> getAnonymousPaymentMethods() {
		return anonymousPaymentMethods;
	}

	/**
	 * @param anonymousPaymentMethods the anonymous customer's payment methods; null empties them
	 */
	public void setAnonymousPaymentMethods(ArrayList<PaymentMethod> anonymousPaymentMethods) {
		this.anonymousPaymentMethods = anonymousPaymentMethods != null ? anonymousPaymentMethods : new ArrayList<PaymentMethod>();
		changed();
		notifyPaymentConfigurationChanged();
	}

	/**
	 * @return the payment methods in use: the user's while logged in, else the anonymous
	 *         customer's
	 */
	public ArrayList<PaymentMethod> getPaymentMethods() {
		return isLoggedIn() ? userPaymentMethods : anonymousPaymentMethods;
	}

	/**
	 * Adds a (newly activated) payment method to the methods in use, replacing one with the same
	 * method name.
	 */
	public void addPaymentMethod(PaymentMethod paymentMethod) {
		if (paymentMethod == null) {
			return;
		}
		ArrayList<PaymentMethod> methods = getPaymentMethods();
		for (int i = methods.size() - 1; i >= 0; i--) {
			String name = methods.get(i).getMethodName();
			if (name != null && name.equals(paymentMethod.getMethodName())) {
				methods.remove(i);
			}
		}
		methods.add(paymentMethod);
		changed();
		notifyPaymentConfigurationChanged();
	}

	public IdentifyUserResult getIdentifyUserResult() {
		return identifyUserResult;
	}

	/**
	 * @param identifyUserResult the result of the last identification, or null when it failed
	 */
	public void setIdentifyUserResult(IdentifyUserResult identifyUserResult) {
		this.identifyUserResult = identifyUserResult;
	}

	/**
	 * The code sent with a payment activation, which the SMS the user receives must confirm.
	 */
	public String getPendingPaymentActivationCode() {
		return pendingPaymentActivationCode;
	}

	public void setPendingPaymentActivationCode(String pendingPaymentActivationCode) {
		this.pendingPaymentActivationCode = pendingPaymentActivationCode;
		changed();
		notifyPaymentConfigurationChanged();
	}

	/**
	 * Ends a pending payment activation: forgets its code and the pending state.
	 */
	public void clearPendingPaymentActivationCode() {
		this.pendingPaymentActivationCode = null;
		this.paymentActivationPending = false;
		changed();
		notifyPaymentConfigurationChanged();
	}

	/**
	 * Whether a payment activation waits for the user to confirm it with the code.
	 */
	public boolean isPaymentActivationPending() {
		return paymentActivationPending;
	}

	public void setPaymentActivationPending(boolean paymentActivationPending) {
		this.paymentActivationPending = paymentActivationPending;
		changed();
		notifyPaymentConfigurationChanged();
	}

	// Settings

	/**
	 * @return the name of the time style chosen for connections, null while none was chosen
	 */
	public String getTimeStyleForConnections() {
		return timeStyleForConnections;
	}

	public void setTimeStyleForConnections(String timeStyleForConnections) {
		this.timeStyleForConnections = timeStyleForConnections;
		changed();
	}

	/**
	 * @return the name of the time style chosen for departures, null while none was chosen
	 */
	public String getTimeStyleForStationMonitor() {
		return timeStyleForStationMonitor;
	}

	public void setTimeStyleForStationMonitor(String timeStyleForStationMonitor) {
		this.timeStyleForStationMonitor = timeStyleForStationMonitor;
		changed();
	}

	// Listeners

	/**
	 * Adds a listener; adding the same listener twice has no further effect.
	 */
	public void addListener(UserProfileListener listener) {
		if (listener != null && !getListeners().contains(listener)) {
			getListeners().add(listener);
		}
	}

	public void removeListener(UserProfileListener listener) {
		getListeners().remove(listener);
	}

	private synchronized List<UserProfileListener> getListeners() {
		// Created on first use, also for a profile read by Gson.
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<UserProfileListener>();
		}
		return listeners;
	}

	private void notifyLoginStateChanged(final boolean isLoggedIn) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				for (UserProfileListener listener : getListeners()) {
					listener.onLoginStateChanged(isLoggedIn);
				}
			}
		});
	}

	private void notifyPaymentConfigurationChanged() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				for (UserProfileListener listener : getListeners()) {
					listener.onPaymentConfigurationChanged();
				}
			}
		});
	}

	/**
	 * Listeners update views, so a change made in a background task reaches them through the
	 * main thread's queue.
	 */
	private static void runOnMainThread(Runnable runnable) {
		Looper mainLooper = Looper.getMainLooper();
		if (mainLooper == null || Looper.myLooper() == mainLooper) {
			runnable.run();
		} else {
			new Handler(mainLooper).post(runnable);
		}
	}

	/**
	 * @return the string value of the key, or null when it is missing or JSON null
	 */
	private static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
