package de.ixrolor.logic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.PermissionHelper;

/**
 * Permission dialogs shared by the IxroLor screens.
 */
public class IxroLorPermissionHelper {

	private IxroLorPermissionHelper() {
	}

	/**
	 * Asks for the phone state permission (needed for the ticket and payment functions). The
	 * reason is explained first in a dialog; OK starts the system request through the given
	 * helper, cancel reports the permission as denied to it. An already granted permission is
	 * reported at once. The result reaches the helper's listener with the given request code.
	 */
	public static void askForPhoneStatePermission(Activity activity, String rationale,
												  final PermissionHelper permissionHelper, final int requestCode) {
		if (activity == null || permissionHelper == null || activity.isFinishing()) {
			return;
		}
		final String permission = Manifest.permission.READ_PHONE_STATE;
		// records the request code, so that the helper accepts the results below
		if (permissionHelper.checkPermission(permission, requestCode)) {
			reportResult(permissionHelper, permission, requestCode, true);
			return;
		}
		if (TextUtils.isEmpty(rationale)) {
			permissionHelper.requestPermission(permission, requestCode);
			return;
		}

		new AlertDialog.Builder(activity)
				.setMessage(rationale)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						permissionHelper.requestPermission(permission, requestCode);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						reportResult(permissionHelper, permission, requestCode, false);
					}
				})
				.show();
	}

	private static void reportResult(PermissionHelper permissionHelper, String permission, int requestCode,
									 boolean granted) {
		permissionHelper.onRequestPermissionsResult(requestCode, new String[]{permission},
				new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
	}
}
