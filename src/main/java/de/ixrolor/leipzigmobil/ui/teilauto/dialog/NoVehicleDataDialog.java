/*
 * Shows a fixed title and message from string resources with OK and cancel buttons, and reports
 * which one was pressed to a target fragment. The caller sets the target and request code through
 * setTargetFragment before showing the dialog. Each button then calls the target's
 * onActivityResult with that code, RESULT_OK or RESULT_CANCELED, and a null intent.
 */
package de.ixrolor.leipzigmobil.ui.teilauto.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import de.ixrolor.leipzigmobil.R;

public class NoVehicleDataDialog extends DialogFragment {

    private Fragment targetFragment;
    private int targetRequestCode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
        builder.setTitle(R.string.id_001);
        builder.setMessage(R.string.id_053);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // With no target set, pressing either button only closes the dialog.
                        if (targetFragment != null) {
                            targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
                        }
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (targetFragment != null) {
                            targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null);
                        }
                    }
                });
        return builder.create();
    }

    @Override
    public void setTargetFragment(@Nullable Fragment fragment, int requestCode) {
        this.targetFragment = fragment;
        this.targetRequestCode = requestCode;
    }
}
