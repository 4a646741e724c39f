/*
 * Shows a single dialog and ends the activity once the user is done with it. The dialog uses the
 * app name as its title and a string resource as its message. The "Ok" button, cancelling the
 * dialog and the back key each call finish(), so the activity never stays open without a dialog.
 */
package de.ixrolor.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.BaseFragmentActivity;
import de.ixrolor.uilib.R;

public class WidgetWrongRegionActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.LMPickerStyle).create();

        alertDialog.setTitle(BaseApp.getInstance().getAppName());
        alertDialog.setMessage(getString(R.string.id_3505));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Cancelling dismisses the dialog without pressing "Ok", so without this listener the
        // activity would stay open with nothing shown.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Finishes directly rather than relying on the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
