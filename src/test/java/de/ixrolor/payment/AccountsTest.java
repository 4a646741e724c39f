/*
 * Drives the app's account flows through its real screens (login at first start, the drawer's
 * profile, registration, profile editing, password change and reset, migration of a stored older
 * number, and the login before a ticket purchase) and checks the stored UserProfile and the
 * dialogs shown. Each test starts from the splash screen through startApp and follows the chain of
 * started activities with next, so the order in which screens start is part of what is checked.
 * Server-side outcomes are compared as literal dialog texts or profile values and so depend on the
 * data the backend serves. Local form checks are asserted at once, while server answers are
 * awaited with waitUntil.
 */
package de.ixrolor.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStandIn;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.ui.LMLoginActivity;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.home.HomeFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyProfileLoginFragment;
import de.ixrolor.leipzigmobil.ui.profile.LM_MyProfileFragment;
import de.ixrolor.payment.ui.PaymentConfigurationForNewUserActivity;
import de.ixrolor.payment.ui.BuyActivity;
import de.ixrolor.payment.ui.PaymentConfigurationForPurchaseActivity;
import de.ixrolor.payment.ui.ProductListActivity;
import de.ixrolor.payment.ui.TicketSelectPaymentActivity;
import de.ixrolor.leipzigmobil.ui.payment.LM_LoginForPurchaseActivity;
import de.ixrolor.payment.ui.registration.NewUserForPurchaseActivity;
import de.ixrolor.payment.ui.registration.EditUserProfileActivity;
import de.ixrolor.payment.ui.registration.MyProfileFragment;
import de.ixrolor.payment.ui.registration.PasswordChangeActivity;
import de.ixrolor.payment.ui.registration.NewUserActivity;
import de.tormetra.tafdroid.MD5;
import de.ixrolor.payment.ui.registration.PasswordResetGetSecurityAnswerActivity;
import de.ixrolor.payment.ui.registration.PasswordResetGetSecurityQuestionActivity;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.ui.migration.UserMigrationLoginActivity;
import de.ixrolor.ui.migration.UserMigrationStartActvitiy;
import de.ixrolor.ui.migration.UserMigrationUpdateProfileActivity;
import de.ixrolor.uilib.R;

public class AccountsTest extends AppTestBase {

	/**
	 * Runs before each test: grants READ_PHONE_STATE and sets the "is_intro_shown" preference, the
	 * same flag the home tests set before starting the app.
	 */
	@Before
	public void introSeen() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		app.getPrefUtility().writeBooleanToPreferences("is_intro_shown", true);
	}

	/** Splash, region setup, main navigation: the app's first start. */
	private LMMainNavigationActivity startApp() throws Exception {
		// The splash starts the region setup, which starts the main navigation; next builds each
		// screen from the intent its predecessor started.
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		Activity setup = next(splash);
		return next(setup);
	}

	/**
	 * Sets the text of the EditText found by id on the activity's current layout; it fails with a
	 * ClassCastException if the view is of another type.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}


	/** The shown fragment of this class, or null. */
	static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
		// Only a visible fragment counts, so one still held by the manager but hidden is skipped;
		// the result is null until the screen shows it, which is why callers poll.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return type.cast(f);
			}
		}
		return null;
	}

	/**
	 * Message of the most recently shown alert dialog as a String, so it compares with equals;
	 * null only when no alert has been shown in the test.
	 */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void loginOfferedAtFirstStartStoresTheProfile() throws Exception {
		LMMainNavigationActivity main = startApp();
		// On the first start the main navigation starts the login, flagged by showNoLogin to offer
		// going on without an account.
		LMLoginActivity login = next(main);
		assertTrue(login.getIntent().getBooleanExtra("showNoLogin", false));

		type(login, R.id.login_name, "anna");
		type(login, R.id.login_password, "geheim123");
		login.findViewById(R.id.login_existing_user).performClick();

		// The login request runs asynchronously; the login screen finishing marks its end, after
		// which the stored profile is checked.
		waitUntil(login::isFinishing);
		UserProfile profile = app.getUserProfile();
		assertTrue(profile.isLoggedIn());
		assertEquals("u-1001", profile.getUserID());
		assertEquals("anna@example.org", profile.getEmail());
		assertEquals(2, profile.getContracts().size());
		// The profile holds what the server sent: user id, e-mail, two contracts and the first
		// payment method's name.
		assertEquals("LVB_LASTSCHRIFT", profile.getUserPaymentMethods().get(0).getMethodName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		LMLoginActivity login = next(startApp());
		type(login, R.id.login_name, "anna");
		// With no password typed, the form rejects the login locally and the dialog with string
		// id_2818 shows at once, without waiting for a request.
		login.findViewById(R.id.login_existing_user).performClick(); // no password typed
		assertEquals(login.getString(R.string.id_2818), dialogMessage());

		type(login, R.id.login_password, "falsch");
		login.findViewById(R.id.login_existing_user).performClick();
		// With a wrong password the dialog shows the server's message only after the request, and
		// the screen stays open with no login stored.
		waitUntil(() -> "Benutzername oder Passwort ist falsch.".equals(dialogMessage()));
		assertFalse(app.getUserProfile().isLoggedIn());
		assertFalse(login.isFinishing());
	}

	@Test
	public void profileSlotLogsInShowsContractsKeepsSharingPrefsAndLogsOut() throws Exception {
		LMMainNavigationActivity main = startApp();
		openDrawerEntry(main, MyProfileFragment.class);
		// While logged out, the drawer's profile entry shows the login fragment.
		waitUntil(() -> shown(main, LMMyProfileLoginFragment.class) != null);
		type(main, R.id.login_name, "anna@example.org");
		type(main, R.id.login_password, "geheim123");
		main.findViewById(R.id.login_existing_user).performClick();

		// After the login the same entry shows the profile fragment, filled from the server's
		// profile.
		waitUntil(() -> shown(main, LM_MyProfileFragment.class) != null);
		assertEquals("anna", ((TextView) main.findViewById(R.id.my_profile_user_name)).getText().toString());
		ViewGroup contracts = (ViewGroup) main.findViewById(R.id.my_profile_contracts_container);
		assertEquals(2, contracts.getChildCount());
		assertEquals("teilAuto Basistarif", ((TextView) contracts.getChildAt(0).findViewById(R.id.contract_1)).getText().toString());

		main.findViewById(R.id.my_profile_car_sharing_radius).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("1500");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the profile's radius label is updated before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) main.findViewById(R.id.my_profile_car_sharing_radius)).getText().toString().endsWith(": 1500"));

		main.findViewById(R.id.my_profile_logout).performClick();
		// Logging out swaps the profile fragment back for the login fragment.
		waitUntil(() -> shown(main, LMMyProfileLoginFragment.class) != null);
		assertFalse(app.getUserProfile().isLoggedIn());
	}

	/** The registration form, opened from the login offered at the first start, with the providers loaded. */
	private NewUserActivity newUserForm(LMMainNavigationActivity main) throws Exception {
		// The registration form is opened from the first start's login; the wait for the provider
		// list ensures the server's lists have arrived before the form is used.
		LMLoginActivity login = next(main);
		login.findViewById(R.id.login_new_user).performClick();
		NewUserActivity newUser = next(login);
		waitUntil(() -> app.getSupportedProviderList() != null);
		return newUser;
	}

	@Test
	public void registrationChecksTheFormPostsTheProfileAndOpensThePaymentConfiguration() throws Exception {
		LMMainNavigationActivity main = startApp();
		NewUserActivity newUser = newUserForm(main);

		type(newUser, R.id.new_user_contact, "carla@example.org");
		type(newUser, R.id.new_user_password, "sonne7");
		type(newUser, R.id.new_user_password_confirmation, "sonne8");
		newUser.findViewById(R.id.new_user_register).performClick();
		// Password and confirmation differ, so the form shows string id_3252 locally and nothing
		// is sent.
		assertEquals(newUser.getString(R.string.id_3252), dialogMessage());

		type(newUser, R.id.new_user_password, "sonne7");
		type(newUser, R.id.new_user_password_confirmation, "sonne7");
		newUser.findViewById(R.id.new_user_security_question).performClick();
		// Picks the second entry of the question list; the field then shows that question's text.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("In welcher Stadt wurden Sie geboren?",
				((TextView) newUser.findViewById(R.id.new_user_security_question)).getText().toString());
		type(newUser, R.id.new_user_security_answer, "Halle");
		newUser.findViewById(R.id.new_user_register).performClick();

		// A successful registration logs in and starts the payment configuration; the stored
		// password is MD5.getNoHash of the typed one.
		Activity payment = next(newUser);
		assertTrue(payment instanceof PaymentConfigurationForNewUserActivity);
		assertTrue(app.getUserProfile().isLoggedIn());
		assertEquals("carla@example.org", app.getUserProfile().getEmail());
		assertEquals(MD5.getNoHash("sonne7"), app.getUserProfile().getPassword());

		// the account's only contact can't be emptied: the server's refusal shows, the profile stays
		backTo(main);
		openDrawerEntry(main, MyProfileFragment.class);
		waitUntil(() -> shown(main, LM_MyProfileFragment.class) != null);
		main.findViewById(R.id.my_profile_user_overview).performClick();
		EditUserProfileActivity edit = next(main);
		// Emptying the e-mail leaves the account without contact; the server refuses, and both the
		// stored profile and the field keep the old address.
		type(edit, R.id.my_profile_user_email, "");
		edit.findViewById(R.id.my_profile_save_button).performClick();
		waitUntil(() -> "Bitte geben Sie eine E-Mail-Adresse oder eine Mobilfunknummer an.".equals(dialogMessage()));
		assertEquals("carla@example.org", app.getUserProfile().getEmail());
		assertEquals("carla@example.org", ((TextView) edit.findViewById(R.id.my_profile_user_email)).getText().toString());
	}

	@Test
	public void aPhoneNumberAccountRefreshesAndEditsItsProfile() throws Exception {
		LMMainNavigationActivity main = startApp();
		NewUserActivity newUser = newUserForm(main);
		type(newUser, R.id.new_user_contact, "491775550123");
		newUser.findViewById(R.id.new_user_provider).performClick();
		// Picks the fourth entry of the provider list for the number.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		type(newUser, R.id.new_user_password, "wolke3");
		type(newUser, R.id.new_user_password_confirmation, "wolke3");
		newUser.findViewById(R.id.new_user_security_question).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		type(newUser, R.id.new_user_security_answer, "Mieze");
		newUser.findViewById(R.id.new_user_register).performClick();
		assertTrue(next(newUser) instanceof PaymentConfigurationForNewUserActivity);

		// the profile refreshes by logging in with the number (the account has no login name, no e-mail)
		app.getUserProfile().setMsisdn("veraltet");
		openDrawerEntry(main, MyProfileFragment.class);
		TextView msisdn = (TextView) main.findViewById(R.id.my_profile_user_msisdn);
		waitUntil(() -> "491775550123".equals(msisdn.getText().toString()));

		main.findViewById(R.id.my_profile_user_overview).performClick();
		EditUserProfileActivity edit = next(main);
		// The provider name fills in asynchronously on the editing screen.
		waitUntil(() -> "O2".equals(((TextView) edit.findViewById(R.id.my_profile_provider)).getText().toString()));
		type(edit, R.id.my_profile_user_email, "erik@example.org");
		edit.findViewById(R.id.my_profile_save_button).performClick();
		// After the success dialog (string id_2949) the new e-mail is stored and the number is
		// kept.
		waitUntil(() -> edit.getString(R.string.id_2949).equals(dialogMessage()));
		assertEquals("erik@example.org", app.getUserProfile().getEmail());
		assertEquals("491775550123", app.getUserProfile().getMsisdn());
	}

	/** Restarts the stand-in on its port with a sign-in service that has no security questions. */
	private void backendWithoutSecurityQuestions() throws Exception {
		// Works on a copy of the backend data: it empties the securityQuestions array in
		// tickets-accounts.json and rewrites the file as UTF-8.
		File folder = copyOfBackendData();
		Path accounts = new File(folder, "tickets-accounts.json").toPath();
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(accounts), StandardCharsets.UTF_8)).getAsJsonObject();
		data.add("securityQuestions", new JsonArray());
		Files.write(accounts, data.toString().getBytes(StandardCharsets.UTF_8));
		// The port is kept so the app still reaches the restarted backend at the same address.
		int port = backend.port();
		backend.stop();
		// Replaces the shared backend field, so later uses of backend reach the restarted one.
		backend = BackendStandIn.start(new File(folder, "data.json").getPath(), port);
	}

	@Test
	public void registrationFormIgnoresQuestionAndProviderTapsUntilTheyAreLoaded() throws Exception {
		backendWithoutSecurityQuestions();
		LMMainNavigationActivity main = startApp();
		LMLoginActivity login = next(main);
		login.findViewById(R.id.login_new_user).performClick();
		NewUserActivity newUser = next(login);
		// With no questions to load, the form shows the string message_unknown_error, which is
		// then dismissed.
		waitUntil(() -> newUser.getString(R.string.message_unknown_error).equals(dialogMessage()));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the form stays open without questions and providers: the taps on their fields open nothing
		TextView question = (TextView) newUser.findViewById(R.id.new_user_security_question);
		assertTrue(question.isEnabled());
		question.performClick();
		newUser.findViewById(R.id.new_user_provider).performClick();
		// assertSame proves no new alert appeared after the error: the question field is enabled,
		// yet neither tap opened a dialog.
		assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(newUser.isFinishing());
	}

	/** Starts the app and logs anna in through the drawer's profile slot. */
	private LMMainNavigationActivity loggedInProfile() throws Exception {
		return loggedInProfile("anna");
	}

	/**
	 * Logs in through the drawer's profile entry with the given login name and the test account's
	 * password, and waits for the profile fragment.
	 */
	private LMMainNavigationActivity loggedInProfile(String loginName) throws Exception {
		LMMainNavigationActivity main = startApp();
		openDrawerEntry(main, MyProfileFragment.class);
		waitUntil(() -> shown(main, LMMyProfileLoginFragment.class) != null);
		type(main, R.id.login_name, loginName);
		type(main, R.id.login_password, "geheim123");
		main.findViewById(R.id.login_existing_user).performClick();
		waitUntil(() -> shown(main, LM_MyProfileFragment.class) != null);
		return main;
	}

	@Test
	public void editingTheProfileKeepsTheProviderAndPutsTheChangesAndTheRefreshLogsInWithTheNewEmail() throws Exception {
		// The mixed-case e-mail must still log in, since the sign-in takes an e-mail in any case.
		LMMainNavigationActivity main = loggedInProfile("Anna@Example.org"); // the sign-in takes an e-mail in any case
		main.findViewById(R.id.my_profile_user_overview).performClick();
		EditUserProfileActivity edit = next(main);
		TextView provider = (TextView) edit.findViewById(R.id.my_profile_provider);
		// The provider name arrives asynchronously and must be there before saving, or the saved
		// profile could lack it.
		waitUntil(() -> "Vodafone".equals(provider.getText().toString()));

		type(edit, R.id.my_profile_user_email, "anna.neu@example.org");
		edit.findViewById(R.id.my_profile_save_button).performClick();

		waitUntil(() -> edit.getString(R.string.id_2949).equals(dialogMessage()));
		assertEquals("anna.neu@example.org", app.getUserProfile().getEmail());
		// Saving keeps the account's provider id.
		assertEquals("2", app.getUserProfile().getProviderId());

		// the profile opened again refreshes by logging in with the new e-mail
		backTo(main);
		// A wrong stored name makes the refresh visible; leaving for home and opening the profile
		// again makes the fragment refresh by logging in with the new e-mail.
		app.getUserProfile().setUserName("veraltet");
		openDrawerEntry(main, HomeFragment.class);
		openDrawerEntry(main, MyProfileFragment.class);
		TextView name = (TextView) main.findViewById(R.id.my_profile_user_name);
		waitUntil(() -> "anna".equals(name.getText().toString()));
	}

	@Test
	public void changingThePasswordChecksTheConfirmationAndPutsTheNewOne() throws Exception {
		LMMainNavigationActivity main = loggedInProfile();
		main.findViewById(R.id.my_profile_password_change).performClick();
		PasswordChangeActivity change = next(main);
		type(change, R.id.password_change_old, "geheim123");
		type(change, R.id.password_change_new, "mond99");
		type(change, R.id.password_change_confirmation, "mond98");
		change.findViewById(R.id.password_change_button).performClick();
		// A confirmation that differs from the new password gives the local dialog with string
		// id_3252, and nothing is sent.
		assertEquals(change.getString(R.string.id_3252), dialogMessage());

		type(change, R.id.password_change_confirmation, "mond99");
		change.findViewById(R.id.password_change_button).performClick();
		waitUntil(() -> change.getString(R.string.id_3251).equals(dialogMessage()));
		// After the success dialog the stored password is MD5.getNoHash of the new one.
		assertEquals(MD5.getNoHash("mond99"), app.getUserProfile().getPassword());
	}

	/** The former app left the phone number: the main navigation opens the migration assistant. */
	private UserMigrationLoginActivity migrationLogin() throws Exception {
		// A stored "number" preference and no profile make the main navigation start the migration
		// assistant.
		app.getPrefUtility().writeStringToPreferences("number", "491609876543");
		app.setUserProfile(null);
		LMMainNavigationActivity main = startApp();
		Intent intent = nextStarted(main);
		// Two starts can be queued here; if the first is not the migration start, it is the first
		// start's login and the next start is taken.
		if (!intent.getComponent().getClassName().equals(UserMigrationStartActvitiy.class.getName())) {
			intent = nextStarted(main); // the login offered at the first start comes too
		}
		UserMigrationStartActvitiy start = setup(Robolectric.buildActivity(UserMigrationStartActvitiy.class, intent));
		start.findViewById(R.id.user_migration_continue).performClick();
		return next(start);
	}

	@Test
	public void migrationLogsInWithTheFormerNumberAndCompletesTheProfile() throws Exception {
		UserMigrationLoginActivity login = migrationLogin();
		// The login field is prefilled with the stored number.
		assertEquals("491609876543", ((TextView) login.findViewById(R.id.login_name)).getText().toString());
		type(login, R.id.login_password, "geheim123");
		login.findViewById(R.id.login_existing_user).performClick();

		UserMigrationUpdateProfileActivity update = next(login);
		// A successful login finishes the migration login and starts the profile update.
		assertTrue(login.isFinishing());
		update.findViewById(R.id.user_migration_continue).performClick();
		// Continuing with the form empty gives the dialog with string id_2818 at once.
		assertEquals(update.getString(R.string.id_2818), dialogMessage());

		// The question list comes from the server, so the test waits for the loaded lists before
		// opening it.
		waitUntil(() -> app.getSupportedProviderList() != null);
		update.findViewById(R.id.user_migration_security_question).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		type(update, R.id.user_migration_security_answer, "Bello");
		type(update, R.id.user_migration_email, "bernd@example.org");
		update.findViewById(R.id.user_migration_continue).performClick();

		// After the dialog with string id_2972 the profile is logged in, needs no more migration
		// and holds the new e-mail.
		waitUntil(() -> update.getString(R.string.id_2972).equals(dialogMessage()));
		assertTrue(app.getUserProfile().isLoggedIn());
		assertFalse(app.getUserProfile().isMigrationRequired());
		assertEquals("bernd@example.org", app.getUserProfile().getEmail());
	}

	@Test
	public void passwordResetAsksTheUsersQuestionAndShowsTheServersMessage() throws Exception {
		UserMigrationLoginActivity login = migrationLogin();
		login.findViewById(R.id.login_reset_password).performClick();
		PasswordResetGetSecurityQuestionActivity ask = next(login);
		type(ask, R.id.password_reset_contact, "anna");
		// The server looks up the account by the contact and shows its security question on the
		// next screen.
		ask.findViewById(R.id.password_reset_continue).performClick();

		PasswordResetGetSecurityAnswerActivity answer = next(ask);
		assertEquals("Wie hieß Ihr erstes Haustier?",
				((TextView) answer.findViewById(R.id.password_reset_security_question)).getText().toString());
		type(answer, R.id.password_reset_security_answer, "Bello");
		answer.findViewById(R.id.password_reset_continue).performClick();
		// A wrong answer shows the server's refusal and the same screen stays, so the right answer
		// can be typed in the same form.
		waitUntil(() -> "Die Antwort auf die Sicherheitsfrage ist falsch.".equals(dialogMessage()));

		type(answer, R.id.password_reset_security_answer, "Minka");
		answer.findViewById(R.id.password_reset_continue).performClick();
		waitUntil(() -> "Ein neues Passwort wurde an anna@example.org gesendet.".equals(dialogMessage()));
		// After the reset the profile no longer keeps the password stored.
		assertFalse(app.getUserProfile().isStorePassword());
	}

	@Test
	public void theLoginBeforeAPurchaseRegistersOrLogsInAndGoesOnWithTheTicket() throws Exception {
		// Opens the first product group, picks its first ticket template and chooses to pay with a
		// profile, which asks for a login first.
		ProductListActivity list = TicketsTest.openGroup(startApp(), 0);
		ListView templates = (ListView) list.findViewById(R.id.lv_productgroups);
		waitUntil(() -> templates.getAdapter() != null && templates.getAdapter().getCount() > 0);
		shadowOf(templates).performItemClick(0);
		TicketSelectPaymentActivity select = next(list);
		select.findViewById(R.id.ticket_select_payment_with_profile).performClick();
		LM_LoginForPurchaseActivity login = next(select);

		login.findViewById(R.id.login_new_user).performClick();
		NewUserForPurchaseActivity newUser = next(login);
		waitUntil(() -> app.getSupportedProviderList() != null);
		type(newUser, R.id.new_user_contact, "dora@example.org");
		type(newUser, R.id.new_user_password, "regen5");
		type(newUser, R.id.new_user_password_confirmation, "regen5");
		newUser.findViewById(R.id.new_user_security_question).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		type(newUser, R.id.new_user_security_answer, "Rex");
		newUser.findViewById(R.id.new_user_register).performClick();
		// Registration during a purchase starts the purchase's payment configuration, carrying the
		// chosen ticket in the ticketTemplate extra.
		Intent config = nextStarted(newUser);
		assertEquals(PaymentConfigurationForPurchaseActivity.class.getName(), config.getComponent().getClassName());
		assertTrue(config.getStringExtra("ticketTemplate").contains("Einzelfahrkarte Leipzig"));
		assertEquals("dora@example.org", app.getUserProfile().getEmail());

		app.getUserProfile().logout(); // an account of before
		// Once logged out, the same button asks for a login again; logging in with the existing
		// account leads straight to BuyActivity with the account's payment method.
		select.findViewById(R.id.ticket_select_payment_with_profile).performClick();
		LM_LoginForPurchaseActivity again = next(select);
		type(again, R.id.login_name, "anna");
		type(again, R.id.login_password, "geheim123");
		again.findViewById(R.id.login_existing_user).performClick();
		BuyActivity buy = next(again);
		assertEquals(buy.getString(R.string.lvb_lastschrift),
				((TextView) buy.findViewById(R.id.buy_payment_method)).getText().toString());
		assertEquals("u-1001", app.getUserProfile().getUserID());
	}

	@Test
	public void theProfileIsRefreshedFromTheServerAndOffersTheRefreshAfterAFailure() throws Exception {
		// A stored e-mail and password that differ from the server's make the refresh's login
		// fail.
		LMMainNavigationActivity main = TicketsTest.loggedIn();
		UserProfile profile = app.getUserProfile();
		profile.setEmail("alt@example.org");
		profile.setPassword(MD5.getNoHash("anderswo-geaendert"));
		openDrawerEntry(main, MyProfileFragment.class);
		shown(main, LM_MyProfileFragment.class);
		TextView email = (TextView) main.findViewById(R.id.my_profile_user_email);
		// The profile kept on the device is shown before the refresh answers.
		assertEquals("alt@example.org", email.getText().toString()); // the kept profile first
		waitUntil(() -> dialogMessage() != null);
		// The failure dialog contains the server's message; the assertion text shows the full
		// dialog if it does not.
		assertTrue(dialogMessage(), dialogMessage().contains("Benutzername oder Passwort ist falsch."));

		// With the right password back, the refresh menu item logs in again and the screen and
		// profile take the server's e-mail.
		profile.setPassword(MD5.getNoHash("geheim123"));
		tapMenuItem(main, R.id.menu_refresh);
		waitUntil(() -> "anna@example.org".equals(email.getText().toString()));
		assertEquals("anna@example.org", profile.getEmail());
	}
}
