/*
 * Lets the user answer a security question and, when asked, pick a provider, then asks the server
 * to reset the password. onActivityCreated binds the views, shows the question and wires the
 * answer field and provider label; if the question ID is -1 and no provider is asked for, it sends
 * the request at once with an empty answer. onStart fetches the provider list, which
 * showSupportedProviderMenu and setProvider then use. requestPasswordResetLink runs
 * PasswordResetServerTask, and onPasswordResetTaskFinished logs the stored profile out before
 * reporting to the listener. setSequrityQuestion must be called before the view is created, since
 * onActivityCreated reads the question without a null check.
 */
package de.ixrolor.payment.ui.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.SecurityQuestion;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.Provider;
import de.ixrolor.baselib.payment.SupportedProviders;
import de.ixrolor.baselib.server.json.UserProfileJSONParser;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.logic.GetSupportedProviderTask;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import server.ServerTask;

/**
 * Every result is reported through mListener, which onAttach narrows from the base fragment's
 * listener.
 */
public class PasswordResetGetSecurityAnswerFragment extends IxroLorBaseFragment {

    /**
     * The hosting activity must implement this, or onAttach throws a ClassCastException.
     */
    public interface GetSecurityAnswerListener extends IxroLorBaseListener {

        /**
         * Called when the provider request succeeds but yields no list or an empty one.
         */
        public void onGetSupportedProviderInternalError(PasswordResetGetSecurityAnswerFragment fragment);

        /**
         * Called when the provider request ends with a status outside the 2xx range.
         */
        public void onGetSupportedProviderRestError(
                PasswordResetGetSecurityAnswerFragment fragment,
                ServerRequest serverRequest
        );

        /**
         * Called when the password reset request does not pass isSuccesfullRequest.
         */
        public void onRestError(
                PasswordResetGetSecurityAnswerFragment fragment,
                ServerRequest serverRequest);

        /**
         * message is the server's "message" field, or an empty string when it is missing or cannot
         * be parsed.
         */
        public void onPasswordResetFinished(
                PasswordResetGetSecurityAnswerFragment fragment,
                String message
        );
    }

    // request codes
    private final static int REQUEST_PROVIDER = 1000;

    // data objects
    private String contact;
    /**
     * A question ID of -1 means no answer is asked for; isAskForProvider decides whether the
     * provider picker is shown.
     */
    private SecurityQuestion securityQuestion;
    /**
     * Null until the user picks one; a null provider is sent as a null provider ID.
     */
    private Provider provider;
    /**
     * Set only by a successful, non-empty provider fetch; while it is null the provider menu does
     * nothing.
     */
    private SupportedProviders supportedProviders;

    //private textviews
    private TextView passwordResetInfoTextView;

    private TextView securityQuestionTextView;
    private EditText securityAnswerEditText;
    private TextView selectProviderTextView;
    private Button continueButton;

    /**
     * Cancelled and cleared in onStop, and replaced on each fetch.
     */
    private GetSupportedProviderTask serverTask;
    /**
     * Only one reset request runs at a time, because a new request cancels the previous one.
     */
    private ServerTask mServerTask;

    protected GetSecurityAnswerListener mListener;

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setSequrityQuestion(SecurityQuestion securityQuestion) {
        this.securityQuestion = securityQuestion;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the  callback interface. If not, it throws an exception
        try {
            mListener = (GetSecurityAnswerListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener + " must implement GetSecurityAnswerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.password_reset_get_security_answer_fragment, container,
                false);
    }

    @Override
    public String getPiwikTyp() {
        return "Profile";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // remember UI objects from root layout
        passwordResetInfoTextView = (TextView) getView().findViewById(R.id.password_reset_info);
        // The views are looked up before super.onActivityCreated runs.
        securityQuestionTextView = (TextView) getView().findViewById(R.id.password_reset_security_question);
        securityAnswerEditText = (EditText) getView().findViewById(R.id.password_reset_security_answer);
        selectProviderTextView = (TextView) getView().findViewById(R.id.password_reset_select_provider);
        continueButton = (Button) getView().findViewById(R.id.password_reset_continue);

        super.onActivityCreated(savedInstanceState);

        // initialize question
        securityQuestionTextView.setText(
                securityQuestion != null ? securityQuestion.getQuestion() : ""
        );

        // update states of button
        continueButton.setEnabled(false);

        // The button follows the answer length: typing "a" enables it, and deleting that character
        // disables it again.
        securityAnswerEditText.addTextChangedListener(new TextWatcher() {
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

        // hide or show security answer edit text
        securityAnswerEditText.setVisibility(securityQuestion.getQuestionID() != -1 ? View.VISIBLE : View.GONE);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordResetLink(securityAnswerEditText.getEditableText().toString());
            }
        });

        // When a provider is needed, tapping the label opens the picker; otherwise the label is
        // hidden, along with its row if it sits in a TableRow, so no empty row remains.
        if (securityQuestion.isAskForProvider()) {
            selectProviderTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSupportedProviderMenu();
                }
            });
        } else {
            selectProviderTextView.setVisibility(View.GONE);
            if (selectProviderTextView.getParent() instanceof TableRow) {
                ((View) selectProviderTextView.getParent()).setVisibility(View.GONE);
            }
        }

        // neither a question nor a provider is needed: request the link right away
        if (securityQuestion.getQuestionID() == -1 && securityQuestion.isAskForProvider() == false) {
            // The info text, question, answer field and button are all hidden, because the request
            // below runs with no user input.
            getView().findViewById(R.id.password_reset_info).setVisibility(View.GONE);
            getView().findViewById(R.id.password_reset_security_question).setVisibility(View.GONE);
            getView().findViewById(R.id.password_reset_security_answer).setVisibility(View.GONE);
            getView().findViewById(R.id.password_reset_continue).setVisibility(View.GONE);

            // The answer field is still empty here, so the request carries an empty answer; its
            // result arrives through onPasswordResetTaskFinished as usual.
            requestPasswordResetLink(securityAnswerEditText.getEditableText().toString());
        }

        // theme
        if (securityQuestion.isAskForProvider()) {
            // One TypedValue is reused, so each colour is read from data right after its own
            // resolveAttribute call.
            TypedValue typedValueText = new TypedValue();
            Resources.Theme theme = getActivity().getTheme();
            theme.resolveAttribute(R.attr.blindui_list_text_even, typedValueText, true);
            int textColor = typedValueText.data;
            theme.resolveAttribute(R.attr.blindui_list_bg_even, typedValueText, true);
            int backgroundColor = typedValueText.data;
            continueButton.setTextColor(textColor);
            continueButton.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // retrieve supported provider list from server
        if (securityQuestion != null && securityQuestion.isAskForProvider()) {
            // onStop cancels the task, so the list is fetched again on every start.
            getProviderFromServer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // cancel server requests
        if (serverTask != null) {
            serverTask.cancel(true);
            // Clearing the field lets the next onStart begin with no task to cancel.
            serverTask = null;
        }
    }

    @Override
    public void onActivityResultNotHandledByListener(int requestCode,
                                                     int resultCode, Intent data) {
        // The returned "providerID" extra is looked up in the stored provider list.
        if (requestCode == REQUEST_PROVIDER && resultCode == Activity.RESULT_OK) {
            String providerId = data.getStringExtra("providerID");

            setProvider(supportedProviders.findProviderById(providerId));
        }
    }

	/*
	 * PASSWORD RESET SPECIFIC CODE
	 */

    protected void showSupportedProviderMenu() {
        // With no list yet, because the fetch is still running or it failed, tapping the label has
        // no effect.
        if (supportedProviders == null) {
            return;
        }
        final ArrayList<Provider> providerList = supportedProviders.getProviderList();
        // The items follow providerList order, so the index the dialog reports maps straight back
        // to providerList.
        CharSequence[] items = new CharSequence[providerList.size()];
        for (int i = 0; i < providerList.size(); i++) {
            items[i] = providerList.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), de.ixrolor.uilib.R.style.LMPickerStyle);
        // Passing -1 as the checked item leaves nothing preselected; a tap sets the provider and
        // closes the dialog.
        builder.setTitle(R.string.provider_prompt)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        setProvider(providerList.get(item));
                        dialog.dismiss();
                    }
                }).show();
    }

    protected void setProvider(Provider provider) {
        this.provider = provider;
        // A null provider clears the label.
        selectProviderTextView.setText(provider == null ? "" : provider.getName());
        // Only when no question is asked does the provider control the button; otherwise the
        // answer's TextWatcher controls it.
        if (securityQuestion != null && securityQuestion.getQuestionID() == -1) {
            continueButton.setEnabled(provider != null);
        }
    }


    private void getProviderFromServer() {
        if (serverTask != null) {
            serverTask.cancel(true);
        }

        // An anonymous subclass hands the task's result to onGetProviderTaskFinished once the task
        // has finished.
        serverTask = new GetSupportedProviderTask(getActivity()) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                onGetProviderTaskFinished(serverRequest, supportedProviders);
            }
        };
        serverTask.execute();
    }

    protected void onGetProviderTaskFinished(ServerRequest serverRequest, SupportedProviders supportedProviders) {
        // Integer division by 100 keeps the status class: 204 gives 2 and passes, while 404 gives
        // 4 and is reported as a REST error.
        if (serverRequest.getRequestStatus() / 100 != 2) {
            mListener.onGetSupportedProviderRestError(this, serverRequest);
            return;
        }

        // A null list and an empty list both report an internal error and leave the stored list
        // unchanged.
        if (supportedProviders == null) {
            mListener.onGetSupportedProviderInternalError(this);
            return;
        }

        if (supportedProviders.getProviderList().size() == 0) {
            mListener.onGetSupportedProviderInternalError(this);
            return;
        }

        this.supportedProviders = supportedProviders;
        // A valid list is kept for the picker and also handed to the app through getApp.
        getApp().setSupportedProviderList(supportedProviders);
    }

    /* Request password reset link */

    private void requestPasswordResetLink(String answer) {
        if (mServerTask != null) {
            mServerTask.cancel(true);
        }
        // The current provider and question ID are copied into the task when it is built, so
        // changes made later do not affect this request.
        mServerTask = new PasswordResetServerTask(getActivity(), contact, securityQuestion.getQuestionID(), answer, provider) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // getResultMessage is read from the task itself after doInBackground has set it.
                onPasswordResetTaskFinished(serverRequest, getResultMessage());
            }
        };
        mServerTask.execute();
    }

    protected void onPasswordResetTaskFinished(ServerRequest serverRequest, String message) {
        // On success the stored profile is logged out, its password is emptied and password
        // storing is turned off before the listener is told.
        if (serverRequest.isSuccesfullRequest()) {
            // reset password
            UserProfile userProfile = getApp().getUserProfile();
            userProfile.logout();
            userProfile.setPassword("");
            userProfile.setStorePassword(false);

            mListener.onPasswordResetFinished(this, message);
        } else {
            mListener.onRestError(this, serverRequest);
        }
    }

    /**
     * Builds a JSON body from the contact, question ID, answer and provider ID, sends it through
     * resetPassword and keeps the response's message.
     */
    static class PasswordResetServerTask extends ServerTask {
        private static final String JSON_KEY_MESSAGE = "message";

        private String contact;
        private int questionId;
        private String answer;
        private Provider provider;
        /**
         * Starts empty, so a failed request or a parse error still yields "" instead of null.
         */
        private String message = "";

        public PasswordResetServerTask(Activity activity, String contact, int securityQuestionID,
                                       String answer, Provider provider) {
            super(activity);
            this.contact = contact;
            this.questionId = securityQuestionID;
            this.answer = answer;
            this.provider = provider;
        }

        public String getResultMessage() {
            return message;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String providerId;
            if (provider != null) {
                providerId = provider.getId();
            } else {
                providerId = null;
            }
            // The body is built by UserProfileJSONParser and sent as a string.
            String data = UserProfileJSONParser.createPasswordResetJSONObject(contact, questionId, answer, providerId)
                    .toString();
            serverRequest = BaseApp.getInstance().rest().base().resetPassword(data);

            // The response is parsed only on success; optString returns "" when the key is absent.
            if (serverRequest.isSuccesfullRequest()) {
                try {
                    message =
                            new JSONObject(serverRequest.getResponse())
                                    .optString(JSON_KEY_MESSAGE);
                } catch (JSONException e) {
                    // A malformed response is only logged, and message stays "".
                    Log.e("PasswordReset", "Failed to parse password reset result");
                }
            }

            return null;
        }

    }
}
