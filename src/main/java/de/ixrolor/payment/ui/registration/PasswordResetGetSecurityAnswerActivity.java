/*
 * Hosts the security-answer step of the password reset and gives it the contact and the security
 * question taken from the starting intent. The question arrives as a JSON string and is parsed in
 * onCreate, and the fragment receives both values when it reports onFragmentActivityCreated.
 * Results come back through GetSecurityAnswerListener: a finished reset shows the server's
 * response text in a dialog, and REST or internal errors show an error message.
 */
package de.ixrolor.payment.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.objects.SecurityQuestion;
import de.ixrolor.baselib.server.json.UserProfileJSONParser;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetGetSecurityAnswerActivity
		extends
			IxroLorActionBarActivity
		implements
			PasswordResetGetSecurityAnswerFragment.GetSecurityAnswerListener
{

	public static final String PARAM_CONTACT = "contact";
	public static final String PARAM_SECURITY_QUESTION =
			"security_question";
	
	public static final String SERVER_RESPONSE_SMS = "SMS";

	private String contact;
	private SecurityQuestion securityQuestion;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_reset_get_security_answer_activity);

		contact = getIntent().getStringExtra(PARAM_CONTACT);
		
		// A missing or empty extra leaves no question, and the fragment then receives null.
		if (TextUtils.isEmpty(getIntent().getStringExtra(PARAM_SECURITY_QUESTION))) {
			securityQuestion = null;
		}
		else
		{
			try {		
				JSONObject securityQuestionJsonObj = new JSONObject(getIntent().getStringExtra(
						PARAM_SECURITY_QUESTION));
				securityQuestion = UserProfileJSONParser.getSecurityQuestion(securityQuestionJsonObj);
			} catch (JSONException e) {
				Log.e("JSON", "Failed to parse the security question", e);
				String errorMessage = getString(R.string.message_unknown_error);
				new CustomDialogBuilder(this, errorMessage, 0).showDialog();
			}
		}
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,
			int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment,
			Bundle savedInstanceState)
	{
		// This runs after onCreate has parsed the intent, so the fragment gets the final contact
		// and question; other fragments are ignored.
		if (fragment instanceof PasswordResetGetSecurityAnswerFragment)
		{
			((PasswordResetGetSecurityAnswerFragment)fragment).setContact(contact);
			((PasswordResetGetSecurityAnswerFragment)fragment).setSequrityQuestion(securityQuestion);
		}
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {}

	@Override
	public void userInput(BaseFragment fragment) {}

	@Override
	public void onResume(BaseFragment fragment) {}

	@Override
	public void onPasswordResetFinished(
			PasswordResetGetSecurityAnswerFragment fragment, String response)
	{
		// The server's response string is shown unchanged as the dialog message.
		new CustomDialogBuilder(this, response, -1).showDialog();
	}

	@Override
	public void onRestError(
			PasswordResetGetSecurityAnswerFragment passwordResetFragment,
			ServerRequest request)
	{
		String errorMessage = rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, errorMessage).showDialog();
	}

	@Override
	public void onGetSupportedProviderRestError(
			PasswordResetGetSecurityAnswerFragment fragment,
			ServerRequest request)
	{
		String errorMessage = rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, errorMessage, 0).showDialog();
	}

	@Override
	public void onGetSupportedProviderInternalError(
			PasswordResetGetSecurityAnswerFragment fragment)
	{
		String errorMessage = getString(R.string.message_unknown_error);
		new CustomDialogBuilder(this, errorMessage, 0).showDialog();
	}
}
