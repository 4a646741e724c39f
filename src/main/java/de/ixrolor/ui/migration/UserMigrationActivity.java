/*
 * Base of the migration screens; its onCreateOptionsMenu returns false, so screens that keep it
 * show no options menu.
 */
package de.ixrolor.ui.migration;

import android.view.Menu;

import de.ixrolor.logic.IxroLorActionBarActivity;

public class UserMigrationActivity extends IxroLorActionBarActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
}
