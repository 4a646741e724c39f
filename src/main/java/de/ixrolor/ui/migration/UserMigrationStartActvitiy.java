/*
 * Entry screen of the migration; the user can continue to the login step or postpone. Each time it
 * stops, it clears the migration-assistant flag and saves the profile. When the login step
 * returns, it closes with RESULT_OK only if the profile no longer needs migration; otherwise it
 * logs out.
 */
package de.ixrolor.ui.migration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.ixrolor.uilib.R;

public class UserMigrationStartActvitiy extends UserMigrationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_migration_start_activity);
		
		findViewById(R.id.user_migration_continue).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserMigrationStartActvitiy.this, getClassFor(UserMigrationLoginActivity.class));
				startActivityForResult(intent, 0);
			}
		});
		
		findViewById(R.id.user_migration_later).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Set MigrationAssistantRequired to false in any case.
		getApp().getUserProfile().setMigrationAssistantRequired(false);
		getApp().getUserProfile().saveToPreferences();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finish the activity only if the profile is not longer in a migration state.
		if (!getApp().getUserProfile().isMigrationRequired()) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			// Immediately log out.
			getApp().getUserProfile().logout();
		}
	}
}
