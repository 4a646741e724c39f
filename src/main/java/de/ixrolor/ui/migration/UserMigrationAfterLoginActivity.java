/*
 * Post-login variant of the profile update screen. It reuses the parent's form and loading, and
 * replaces the info text with one of three messages chosen from the profile's two needs flags.
 * When the profile is saved it shows a centred long toast, reports RESULT_OK and closes.
 */
package de.ixrolor.ui.migration;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.uilib.R;

public class UserMigrationAfterLoginActivity extends UserMigrationUpdateProfileActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserProfile userProfile = getApp().getUserProfile();
		int infoResId = 0;
		if (userProfile.isNeedsSecurityQuestion() && userProfile.isNeedsContactInformation())
			infoResId = R.string.id_2992;
		else if (userProfile.isNeedsSecurityQuestion())
			infoResId = R.string.id_2999;
		else if (userProfile.isNeedsContactInformation())
			infoResId = R.string.id_3000;
		else {
			finish();
			return;
		}
		((TextView) findViewById(R.id.user_migration_info)).setText(infoResId);
	}
	
	@Override
	protected void onUpdateUserProfileFinished() {
		Toast toast = Toast.makeText(this, R.string.id_2949, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// RESULT_OK tells the caller that the missing data was saved, before finish() closes the
		// screen.
		setResult(Activity.RESULT_OK);
		finish();
	}
}
