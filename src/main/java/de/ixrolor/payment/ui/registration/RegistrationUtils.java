/*
 * Static registration helpers: password and email checks that show a themed alert when they fail,
 * two readers for a device identifier, and a profile update after payment activation that reports
 * whether the msisdn changed. checkEmail is an instance method, unlike the others.
 */
package de.ixrolor.payment.ui.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

public class RegistrationUtils {

	/**
	 * Returns true only when both values are non-null, equal and at least 4 characters long. For
	 * example, "abc"/"abc" fails with the short-password message and "abcd"/"abce" fails with the
	 * mismatch message; a null value reuses the short-password message.
	 */
	protected static boolean checkPassword(Context ctx, String pwd_1,
			String pwd_2) {

		boolean imeiCheck = true;

		if (pwd_1 == null || pwd_2 == null) {
			showDialog(ctx, ctx.getString(R.string.id_3253));
			imeiCheck = false;
		} else {

			if (!pwd_1.equals(pwd_2)) {
				showDialog(ctx, ctx.getString(R.string.id_3252));
				imeiCheck = false;
			} else {
				if (pwd_1.length() < 4) {
					showDialog(ctx, ctx.getString(R.string.id_3253));
					imeiCheck = false;
				}
			}
		}
		return imeiCheck;
	}

    @SuppressLint("HardwareIds")
    public static String getControlCode(Context context) {
        String s;
        try {
            // Any exception while reading ANDROID_ID makes the method return null.
            s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            s = null;
        }

        return s;
    }

    /**
     * Reads the device IMEI.
     */
    public static String getOldControlCode(Context context) {
        String IMEI = null;
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // If getDeviceId throws or returns null, the catch logs the failure and the method
            // returns null.
            IMEI = mTelephonyMgr.getDeviceId();

            int length = IMEI.length();
            if (length > 15) {
                IMEI = IMEI.substring(length - 15, length - 1);
            } else if (length < 15) {
                StringBuffer buf = new StringBuffer(IMEI);
                for (int i = 0; i < 15 - length; i++) {
                    buf.append("0");
                }
                IMEI = buf.toString();
            }
            Log.i("IMEI", IMEI);
            if ("000000000000000".equals(IMEI)) {
                IMEI = "354635030448505";
            }
        } catch (Exception e) {
            Log.i("IMEI", "FEHLER BEIM IMEI Auslesen");
        }
        return IMEI;
    }
	
	/**
	 * The alert has a single OK button that only closes it.
	 */
	private static void showDialog(Context ctx, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.LMPickerStyle);
		builder.setTitle(ctx.getString(R.string.id_3170))
				.setMessage(msg)
				.setPositiveButton(R.string.text_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						}).show();

	}

	public static boolean updateUserProfileFromPaymentActivation(UserProfile userProfile,
	                                               ServerRequest serverRequest,
	                                               PaymentMethod paymentMethod) {
		// The old msisdn is captured before either branch changes the profile.
		String oldMsisdn = userProfile.getMsisdn();

		if (serverRequest.isSuccesfullRequest()) {
			// On success the profile is refreshed by logging in with the response body.
			userProfile.login(serverRequest.getResponse());
		} else {
			// read msisdn and provider from the payment method object
			String msisdn = paymentMethod.getParam("msisdn");
			String providerId = paymentMethod.getParam("providerID");

			// The fallback applies only when both parameters are present; otherwise the profile is
			// left unchanged.
			if (!TextUtils.isEmpty(msisdn) && !TextUtils.isEmpty(providerId)) {
				userProfile.setMsisdn(msisdn);
				userProfile.setProviderId(providerId);
			}
		}

		String newMsisdn = userProfile.getMsisdn();

		// the profile counts as changed only if the msisdn changed
        boolean userProfileChanged;
        // The comparison handles null: going from null to "123" counts as changed, while null to
        // null does not.
        if (oldMsisdn == null ? newMsisdn == null : oldMsisdn.equals(newMsisdn)) {
            userProfileChanged = false;
		} else {
            userProfileChanged = true;
		}

		return userProfileChanged;
	}

	protected boolean checkEmail(Context ctx, String eMail) {
		boolean ret = true;

		String[] split = eMail.split("@");
		if (split.length != 2) {
			// too many or too few @ in
			// the email -> not wellformed
			ret = false;
			showDialog(ctx, ctx.getString(R.string.msg_email_not_wellformed));
		} else {
			if (!split[1].contains(".")) {
				ret = false;
				showDialog(ctx, ctx.getString(R.string.msg_email_not_wellformed));
			}
		}

		return ret;
	}

}
