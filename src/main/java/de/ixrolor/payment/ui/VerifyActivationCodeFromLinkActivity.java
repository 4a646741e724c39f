/*
 * Entry point for an activation link: it takes the last path segment of the incoming URI as the
 * activation code, logs it, and shows an indeterminate progress dialog whose dismissal finishes
 * the activity.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import de.tormetra.tafdroid.Log;

public class VerifyActivationCodeFromLinkActivity extends Activity {
    
    private String activationCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        activationCode = getActivationCodeFromUri(data);
        Log.v("VerifyActivationCode","activationCode=" + activationCode);
        // The last argument makes the dialog cancelable, so Back dismisses it and the listener
        // below finishes the activity.
        ProgressDialog progress = ProgressDialog.show(this, "title", "message", true, true);
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        progress.show();
    }
    
    // The activation code is the last segment of the link path
    private String getActivationCodeFromUri(Uri uri) {
        // Java's split drops trailing empty strings, so "/activate/ABC123" gives "ABC123",
        // "/activate/" gives "activate", and "/" gives an empty array, hence null.
        String[] split = uri.getPath().split("/");
        if (split.length > 0) {
            return split[split.length - 1];
        } else {
            return null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
