/*
 * Asks for a contact, enables the continue button only while the field holds text, and on a tap
 * runs GetSecurityQuestionTask to fetch that contact's security question.
 * onGetSecurityQuestionTaskFinished passes the contact and the raw response to the host listener
 * on success, and the failed request otherwise. onAttach must have set mListener before a result
 * arrives.
 */
package de.ixrolor.payment.ui.registration;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

import server.ServerTask;

public class PasswordResetGetSecurityQuestionFragment extends IxroLorBaseFragment {

    /**
     * The hosting activity must implement this, or onAttach throws a ClassCastException.
     */
    public interface GetSecurityQuestionListener extends IxroLorBaseListener {
        /**
         * response is the unparsed response body, passed on without any checks.
         */
        void onSecurityQuestionRetrieved(
                PasswordResetGetSecurityQuestionFragment fragment,
                String contact,
                String response
        );

        void onRestError(
                PasswordResetGetSecurityQuestionFragment fragment,
                ServerRequest serverRequest
        );
    }

    private EditText contactEditText;
    private Button continueButton;
    /**
     * Holds the last request, which is cancelled when a new one starts.
     */
    private ServerTask mServerTask;
    protected GetSecurityQuestionListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the  callback interface. If not, it throws an exception
        try {
            mListener = (GetSecurityQuestionListener) (super.mListener);
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener
                    + " must implement PasswordResetGetSecurityQuestionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.password_reset_get_security_question_fragment, container,
                false);
    }

    @Override
    public String getPiwikTyp() {
        return "Profile";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Unlike the answer fragment, super.onActivityCreated runs here before the views are
        // looked up.
        super.onActivityCreated(savedInstanceState);

        contactEditText = (EditText) getView().findViewById(R.id.password_reset_contact);
        continueButton = (Button) getView().findViewById(R.id.password_reset_continue);

        // update states of button
        continueButton.setEnabled(false);

        // The button state follows the field: an empty field disables it, and one character
        // enables it.
        contactEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                continueButton.setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is sent exactly as typed, with no trimming or format check.
                getSecurityQuestionFromServer(contactEditText.getEditableText().toString());
            }
        });
    }

    /* Request security question */
    private void getSecurityQuestionFromServer(String contact) {
        // A repeated tap cancels the earlier request before starting a new one.
        if (mServerTask != null) {
            mServerTask.cancel(true);
        }
        mServerTask =
                new GetSecurityQuestionTask(getActivity(), contact) {
                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // The contact passed on is the same value that was given to the task.
                        onGetSecurityQuestionTaskFinished(serverRequest, contact);
                    }
                };
        mServerTask.execute();
    }

    protected void onGetSecurityQuestionTaskFinished(ServerRequest serverRequest, String contact) {
        if (serverRequest.isSuccesfullRequest()) {
            mListener.onSecurityQuestionRetrieved(
                    this, contact, serverRequest.getResponse());
        } else {
            mListener.onRestError(this, serverRequest);
        }
    }

    /**
     * Fetches the question for one contact and leaves the outcome in the serverRequest field it
     * inherits from ServerTask.
     */
    static class GetSecurityQuestionTask extends ServerTask {

        private String contact;

        public GetSecurityQuestionTask(Activity activity, String contact) {
            super(activity);
            this.contact = contact;
        }

        @Override
        protected Void doInBackground(Void... params) {
            serverRequest = BaseApp.getInstance().rest().base().getSecurityQuestion(contact);
            return null;
        }

    }
}
