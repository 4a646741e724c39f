/*
 * Builds a feedback form and sends it as an e-mail through an ACTION_SEND intent. onStart requests
 * READ_PHONE_STATE. On a grant, collectClientData fills the fields from the user profile, provider
 * list and telephony service, and prepareScreen copies them into the form. On a refusal, only the
 * versions and a "-" provider are set. sendFeedback validates the description and, for phone
 * contact, the number, then reads the form back into the same fields. prepareMailBody turns
 * unchecked or empty values into "-" before building the text, so the fields are state rewritten
 * by both the permission path and each send.
 */
package de.ixrolor.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.CLIENT_TYPE;
import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.SupportedProviders;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;
import de.tormetra.tafdroid.ui.ViewTools;

import java.text.DateFormat;
import java.util.Date;

public class FeedbackFragment extends IxroLorBaseFragment {

    /**
     * Passed to ViewTools.setFocus so the form scrolls to the field that failed validation.
     */
    private ScrollView scrollView;
    /**
     * These fields stay null until the permission callback runs. sendFeedback always sets msisdn,
     * problem, userName and date from the form before prepareMailBody reads them.
     */
    private String msisdn = null;
    private String provider = null;
    private String userName = null;
    private String ixroLorVersion = null;
    private String ixroLorVersionName = null;
    private String androidVersion = null;
    private String date = null;
    private String problem = null;
    private PermissionHelper permissionHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        scrollView = (ScrollView) getView().findViewById(R.id.feedback_scrollview);

        // prepareMailBody still reads this box's checked state and writes "BlackBerry" in place of
        // the Android release string.
        if (BaseApp.getInstance().getClientType() == CLIENT_TYPE.BlackBerry) {
            //hide Android version Checkbox
            getView().findViewById(R.id.feedback_androidVersion_checkBox).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        /*
        handle runtime permissions
         */
        permissionHelper = new PermissionHelper(this, new PermissionHelper.OnPermissionsListener() {
            @Override
            public void onRequestPermissionsResult(final int code, final boolean success) {
                // Only a grant reads the phone number and operator; prepareScreen runs again so
                // the form shows the collected values.
                if (success) {
                    collectClientData();
                    prepareScreen();
                } else {
                    // On refusal, only values that need no phone permission are set; msisdn,
                    // userName and date keep their earlier values and the form is not refilled.
                    ixroLorVersion = BaseApp.getInstance().getAppVersion();
                    ixroLorVersionName = BaseApp.getInstance().getAppName();
                    androidVersion = Build.VERSION.RELEASE;
                    provider = "-";
                }
            }
        });
        // Request code 0 ties this request to the cancel(0) in onPause and to the result forwarded
        // from onRequestPermissionsResult.
        permissionHelper.requestPermission(Manifest.permission.READ_PHONE_STATE,
                getString(R.string.id_3754), getView(), 0);

        // Copies whatever the fields hold at this moment into the form. A grant that comes later
        // fills it again once collectClientData has run.
        prepareScreen();   // prepare User Interface. Set contents. Assign event listener.
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same code 0 that onStart used for the request.
        permissionHelper.cancel(0);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionHelper match the code and invoke the listener set up in
        // onStart.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getTitle() {
        return getString(R.string.id_202);
    }

    @Override
    public String getPiwikTyp() {
        return "Service";
    }

    /**
     * Collect client specific values like is defined by the app user like e. g. msisdn
     */
    private void collectClientData() {
        final UserProfile userProfile = getApp().getUserProfile();
        final TelephonyManager mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // The profile's number comes first; TextUtils.isEmpty treats null and "" alike, and either
        // falls back to the SIM line number.
        this.msisdn = userProfile.getMsisdn();
        if (TextUtils.isEmpty(this.msisdn)) {
            this.msisdn = mTelephonyMgr.getLine1Number();
        }

        // The provider name is looked up by the profile's provider id; if the list is missing or
        // the lookup gives nothing, the network operator name is used.
        final SupportedProviders providerList = getApp().getSupportedProviderList();
        if (providerList != null) {
            this.provider = getApp().getSupportedProviderList().getProviderNameById(userProfile.getProviderId());
        }

        if (TextUtils.isEmpty(this.provider)) {
            this.provider = mTelephonyMgr.getNetworkOperatorName();
        }

        this.userName = userProfile.getUserName();
        this.ixroLorVersion = getApp().getAppVersion();
        this.ixroLorVersionName = getApp().getAppName();
        this.androidVersion = Build.VERSION.RELEASE;
        // Current time in the default locale's date-time style; the user can edit it in the form
        // before sending.
        this.date = DateFormat.getDateTimeInstance().format(new Date());
    }

    /**
     * The click listener is replaced on each call, so running this both in onStart and after a
     * grant still leaves one handler.
     */
    private void prepareScreen() {

        // user name, phone number and date
        ((TextView) getView().findViewById(R.id.feedback_userName_editText)).setText(this.userName);
        ((TextView) getView().findViewById(R.id.feedback_msisdn_editText)).setText(this.msisdn);
        ((TextView) getView().findViewById(R.id.feedback_date_editText)).setText(this.date);

        // setup button event
        getView().findViewById(R.id.feedback_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                sendFeedback();
            }
        });
    }

    // try to open an e-mail client to send the feedback
    private void sendFeedback() {

        // check whether the description field is empty
        final EditText descriptionEditText = (EditText) getView().findViewById(R.id.feedback_editText);
        // An empty description shows a dialog, scrolls to the field and sends nothing.
        if (descriptionEditText.getText().toString().length() == 0) {
            final CustomDialogBuilder builder = new CustomDialogBuilder(getActivity(), getString(R.string.id_2639));
            builder.showDialog();
            setFocus(getView().findViewById(R.id.feedback_editText));
            return;
        }

        // fetch data from fields
        final CheckBox msisdnCheckBox = (CheckBox) getView().findViewById(R.id.feedback_msisdn_check_box);
        // With the box unchecked the number is sent as an empty string, whatever the field
        // contains.
        if (msisdnCheckBox.isChecked()) {
            this.msisdn = ((EditText) getView().findViewById(R.id.feedback_msisdn_editText)).getText().toString();
        } else {
            this.msisdn = "";
        }
        final RadioButton phoneRadioButton = (RadioButton) getView().findViewById(R.id.feedback_phone_radioButton);
        // Phone contact needs a usable number: with the number box unchecked msisdn is "", so this
        // fails even if the field has text.
        if (phoneRadioButton.isChecked() == true) {
            // check whether the length of the telephone number is >0
            if (this.msisdn.length() == 0) {
                final CustomDialogBuilder builder = new CustomDialogBuilder(getActivity(), getString(R.string.id_2640));
                builder.showDialog();
                setFocus(getView().findViewById(R.id.feedback_msisdn_editText));
                return;
            } else if (this.checkPhoneNumber(this.msisdn) == false) {
                final CustomDialogBuilder builder = new CustomDialogBuilder(getActivity(), getString(R.string.id_2641));
                builder.showDialog();
                setFocus(getView().findViewById(R.id.feedback_msisdn_editText));
                return;
            }
        }
        this.problem = ((EditText) getView().findViewById(R.id.feedback_editText)).getText().toString();

        // Read first, then blanked if its box is unchecked; prepareMailBody later turns "" into
        // "-".
        this.userName = ((EditText) getView().findViewById(R.id.feedback_userName_editText)).getText().toString();
        final CheckBox usernameCheckBox = (CheckBox) getView().findViewById(R.id.feedback_userName_check_box);
        if (!usernameCheckBox.isChecked()) {
            this.userName = "";
        }
        // Taken from the form, so a user-edited date is what gets sent.
        this.date = ((EditText) getView().findViewById(R.id.feedback_date_editText)).getText().toString();


        final String mailBody = this.prepareMailBody();

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, mailBody);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.id_2673));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});

        // The generic MIME type lets the chooser offer any app that handles ACTION_SEND with this
        // type, not only mail clients.
        intent.setType("application/octet-stream");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void setFocus(final View view) {
        ViewTools.setFocus(getActivity(), view, this.scrollView);
    }

    // check phone number
    private boolean checkPhoneNumber(final String phone) {
        boolean check = true;
        // Rejects five characters or fewer: "12345" gives false, "123456" gives true.
        if (phone.length() <= 5) {
            check = false;
        }
        return check;
    }

    // prepare the mail body
    private String prepareMailBody() {
        final CheckBox checkBox = (CheckBox) getView().findViewById(R.id.feedback_androidVersion_checkBox);
        boolean check = checkBox.isChecked();
        // The BlackBerry substitution runs first, so an unchecked box still yields "-".
        this.androidVersion = BaseApp.getInstance().getClientType() == CLIENT_TYPE.BlackBerry ? "BlackBerry" : this.androidVersion;
        this.androidVersion = check ? this.androidVersion : "-";

        // check for provider
        final CheckBox providerCheckBox = (CheckBox) getView().findViewById(R.id.feedback_provider_checkBox);
        check = providerCheckBox.isChecked();
        this.provider = check ? this.provider : "-";

        // check for user name
        this.userName = this.userName.length() > 0 ? this.userName : "-";

        // date
        this.date = this.date.length() > 0 ? this.date : "-";

        // contact type
        String contactType = "";
        // Phone wins if checked, then mail; if neither is checked the line shows "-".
        if (((RadioButton) getView().findViewById(R.id.feedback_phone_radioButton)).isChecked() == true) {
            contactType = this.getString(R.string.id_2755);
        } else if (((RadioButton) getView().findViewById(R.id.feedback_mail_radioButton)).isChecked() == true) {
            contactType = this.getString(R.string.id_2754);
        } else {
            contactType = "-";
        }

        // body text
        String mailBody = "";
        // Each line is a formatted string resource with the value as its argument; msisdn can be
        // empty here because it gets no "-" substitution.
        mailBody += this.getString(R.string.id_204, this.problem);
        mailBody += "\n\n";
        mailBody += this.getString(R.string.id_2644, this.msisdn);
        mailBody += "\n";
        mailBody += this.getString(R.string.id_2645, this.provider);
        mailBody += "\n";
        mailBody += this.getString(R.string.id_2646, this.userName);
        mailBody += "\n";
        // The app name and version fill one line as two format arguments.
        mailBody += this.getString(R.string.id_2647, this.ixroLorVersionName, this.ixroLorVersion);
        mailBody += "\n";
        mailBody += this.getString(R.string.id_2648, this.androidVersion);
        mailBody += "\n";
        mailBody += this.getString(R.string.id_2770, contactType);
        mailBody += "\n";

        return mailBody;
    }
}
