/*
 * Receives the SMS Retriever broadcast. When the status is success and the message contains the
 * app's identification text, it extracts the activation code and posts it as an
 * ActivationCodeEvent on the app's event bus. A timeout is only logged.
 */
package de.ixrolor.baselib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import de.ixrolor.baselib.R;
import de.ixrolor.baselib.logic.BaseApp;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.LogUtil;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Carries the extracted code to event bus subscribers. Being a non-static inner class, each
     * instance also holds a reference to the receiver.
     */
    public class ActivationCodeEvent {
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Status smsRetrieverStatus = (Status) intent.getExtras().get(SmsRetriever.EXTRA_STATUS);
        Log.i("SMS", smsRetrieverStatus.toString());

        // Status codes other than SUCCESS and TIMEOUT are ignored.
        switch (smsRetrieverStatus.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                final String message = (String) intent.getExtras().get(SmsRetriever.EXTRA_SMS_MESSAGE);
                Log.i("SMS", message);

                String tmpActivationSms = context.getString(R.string.sms_identification);
                // Messages without the identification text from the string resources are ignored,
                // so only activation SMS produce an event.
                if (message.contains(tmpActivationSms)) {
                    // the activation code is enclosed in single quotes
                    String[] smsString = message.split("'");

                    // Example: the text Code 'AB12' sent splits into "Code ", "AB12" and " sent",
                    // so index 1 holds the code. A message without a quote gives one element and
                    // is logged as unparseable.
                    if (smsString.length < 2) {
                        LogUtil.log("SMS", "failed to parse SMS: " + message);
                    } else {
                        ActivationCodeEvent event = new ActivationCodeEvent();
                        event.setCode(smsString[1]);
                        BaseApp.getInstance().getEventBus().post(event);
                    }
                }

                break;
            case CommonStatusCodes.TIMEOUT:
                Log.i("SMS", "NOSMS");
                break;
        }
    }
}
