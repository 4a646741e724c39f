/*
 * Hosts the screen where the user enters a contact to fetch a security question. When the fragment
 * reports success, it starts the answer screen with the contact and the raw question JSON as
 * extras, and it closes itself once that screen returns RESULT_OK. REST errors are shown in a
 * dialog, and the remaining base-fragment callbacks do nothing.
 */
package de.ixrolor.payment.ui.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class PasswordResetGetSecurityQuestionActivity extends IxroLorActionBarActivity implements
		PasswordResetGetSecurityQuestionFragment.GetSecurityQuestionListener {

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_reset_get_security_question_activity);
	}

	/**
	 * The request code is not checked; the only screen this activity starts uses code 0, and
	 * results other than RESULT_OK leave this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// close this screen once the follow-up screen finished successfully
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

    @Override
    public boolean onActivityResult(Fragment parentFragment, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment,
                                          Bundle savedInstanceState) {
        // do nothing here
    }

    @Override
    public void onDestroyView(BaseFragment fragment) {
        // do nothing here
    }

    @Override
    public void userInput(BaseFragment caller) {
        // do nothing
    }

    @Override
    public void onResume(BaseFragment fragment) {

    }

    @Override
    public void onSecurityQuestionRetrieved(
            PasswordResetGetSecurityQuestionFragment fragment,
            String contact,
            String securityQuestionJSONString
    ) {
        // The "contact" and "security_question" extras carry the entered contact and the unparsed
        // server response.
        Intent intent = new Intent(this, getClassFor(PasswordResetGetSecurityAnswerActivity.class));
        intent.putExtra("contact", contact);
        intent.putExtra("security_question", securityQuestionJSONString);

        // The result comes back through onActivityResult above.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onRestError(
            PasswordResetGetSecurityQuestionFragment fragment,
            ServerRequest serverRequest) {
        // The error text is built from the failed request, and the user stays on this screen to
        // try again.
        String error = rest().getErrorMessage(this, serverRequest);

        new CustomDialogBuilder(this, error).showDialog();
    }

}
