/*
 * Checks and requests one runtime permission at a time on behalf of a Fragment and reports the
 * outcome through OnPermissionsListener. requestPermission either reports an already granted
 * permission at once, asks the system directly, or first shows an indefinite Snackbar with the
 * rationale. The host must forward the framework's onRequestPermissionsResult here. Only the
 * request code stored by the latest check or request is matched, so overlapping requests with
 * different codes drop the older one's result.
 */
package de.ixrolor.baselib.logic;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import de.tormetra.tafdroid.Log;

public class PermissionHelper {

    private static final String LOG_TAG = "PermissionHelper";

    private Fragment fragment;
    private Snackbar snackbar;
    private OnPermissionsListener listener;

    /**
     * Code of the latest request; results and cancel calls with any other code are ignored.
     */
    private int requestCode;

    /**
     * Set when the user taps OK on the rationale, so the Snackbar's later dismissal does not also
     * report a denial.
     */
    private boolean permissionRequested;

    public interface OnPermissionsListener{
        void onRequestPermissionsResult(int requestCode, boolean granted);
    }

    public PermissionHelper(Fragment fragment, OnPermissionsListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * use this method only for permissions that do not need to be acquired
     */
    public boolean checkPermission(String permission){
        return ContextCompat.checkSelfPermission(fragment.getActivity(),
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermission(String permission, int requestCode) {
        this.requestCode = requestCode;
        return ContextCompat.checkSelfPermission(fragment.getActivity(),
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(final String permission, String rationale, View view, final int requestCode){
        Log.v(LOG_TAG, "requestPermission(" + permission + "," + rationale + "," + requestCode);
        this.requestCode = requestCode;
        permissionRequested = false;
        // An already granted permission notifies the listener synchronously, and no system dialog
        // or Snackbar appears.
        if (checkPermission(permission)) {
            if (listener != null) {
                listener.onRequestPermissionsResult(requestCode, true);
            }
        } else {
            // The rationale is skipped when none is given or when the platform says not to show
            // one, for example on a first request.
            if (TextUtils.isEmpty(rationale)
                    || !ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(),
                    permission)) {
                requestPermission(permission, requestCode);
            } else {
                showRationale(permission, rationale, view, requestCode);
            }
        }
    }

    public void requestPermission(String permission, int requestCode) {
        Log.v(LOG_TAG, "requestPermission(" + permission + "," + requestCode);
        this.requestCode = requestCode;
        Activity activity = fragment.getActivity();
        // Without an activity, or with an empty permission name, nothing is requested and the
        // listener is never called.
        if (fragment != null && permission != null && !permission.isEmpty() && activity != null) {
            // request permission from the user
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);
        }
    }

    protected void showRationale(final String permission, String rationale, View view, final int requestCode) {
        Log.v(LOG_TAG, "showRationale(" + permission + "," + rationale + "," + requestCode);
        snackbar = Snackbar.make(view, rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction(fragment.getString(android.R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionRequested = true;
                        requestPermission(permission, requestCode);
                    }
                });
        // Dismissal also fires after the OK tap and after cancel; only when OK was not tapped does
        // it report the permission as denied.
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                if (!permissionRequested) {
                    if (listener != null) {
                        listener.onRequestPermissionsResult(requestCode, false);
                    }
                }
            }
        });
        snackbar.show();
    }

    /**
     * Dismissing here leads to onDismissed, which reports a denial unless OK had already been
     * tapped.
     */
    public void cancel(int requestCode) {
        if (requestCode == this.requestCode && snackbar != null) {
            snackbar.dismiss();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == this.requestCode) {
            // Exactly one result is expected because one permission is requested; an empty array,
            // as on an interrupted request, counts as not granted.
            boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.v(LOG_TAG, "onRequestPermissionsResult(" + requestCode + "," + granted);
            if(listener!=null) {
                listener.onRequestPermissionsResult(requestCode, granted);
            }
        }
    }
}
