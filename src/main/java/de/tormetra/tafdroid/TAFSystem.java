/*
 * Builds a 15-character device control code from the telephony device ID, falling back to a hash
 * of the build serial. Also opens a URI in a browser, trying one fixed package first.
 */
package de.tormetra.tafdroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TAFSystem {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getControlCode(Context context) {
        // check for IMEI
        String controlCode = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // no IMEI? -> use serial number
        if (controlCode == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Reached only when the device ID is null. An empty ID skips this step and is returned
            // as is, and below Gingerbread a null ID is returned as null.
            controlCode = MD5.getHash(Build.SERIAL);
        }
        if (!TextUtils.isEmpty(controlCode)) {
            final int length = controlCode.length();
            // cut or pad to 15 chars
            if (length > 15) {
                // Longer values keep their last 15 characters: "1234567890123456" becomes
                // "234567890123456".
                controlCode = controlCode.substring(length - 15, length);
            } else if (length < 15) {
                // Shorter values are padded on the right with zeros: "12345" becomes
                // "123450000000000".
                StringBuffer buf = new StringBuffer(controlCode);
                for (int i = 0; i < 15 - length; i++) {
                    buf.append("0");
                }
                controlCode = buf.toString();
            }
            // all zeros not allowed
            if ("000000000000000".equals(controlCode)) controlCode = "354635030448505";
        } else {
            // The empty or null value is logged and still returned to the caller.
            Log.e("ixroLor","Failed to determine controlCode");
        }
        return controlCode;
    }

    /**
     * First starts the intent restricted to the fixed package. If that throws, for example
     * ActivityNotFoundException when no matching activity exists, the same URI is started without
     * a package so the system picks the handler.
     */
    public void startBrowserPreferChrome(Activity activity, Uri uri) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setPackage("com.androidxxx.chromexxx");
            activity.startActivity(i);
        } catch (Exception e) {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(i);
        }
    }

}
