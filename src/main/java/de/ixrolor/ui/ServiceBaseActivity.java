/*
 * Base for screens that show data for one subregion of the app's current region. onCreate takes
 * the region from the app and the subregion from the "SUBREGION" extra. The options menu's
 * subregion button opens SubRegionsListActivity for a result, and an OK result replaces the
 * subregion and calls the subclass's update().
 */
package de.ixrolor.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;

public abstract class ServiceBaseActivity extends IxroLorActionBarActivity {
	protected static final int ACTIVITY_GET_SUBREGION = 0;

	protected Region region;
	protected SubRegion subregion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		region = getApp().getRegion();
		subregion = getIntent().getParcelableExtra("SUBREGION");
		// A missing extra falls back to an empty SubRegion, so subclasses can call subregion
		// methods without a null check.
		if (subregion == null) {
			subregion = new SubRegion();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_subregion_with_custom_button, menu);

		MenuItem item = menu.findItem(R.id.menu_subregion);

		if (Build.VERSION.SDK_INT >= 11) {
			// Replace the menu button with the one from our custom layout.
			item.setActionView(R.layout.subregion_button);
		}
		View actionView = MenuItemCompat.getActionView(item);
		if (actionView != null) {
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSelectSubRegion();
				}
			});
		}
		return true;
	}

	protected abstract void update();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code. A result without the extra again
		// falls back to an empty SubRegion before update() runs.
		if (resultCode == RESULT_OK) {
			// Take over the chosen subregion and reload
			subregion = data.getParcelableExtra("SUBREGION");
			if (subregion == null) {
				subregion = new SubRegion();
			}
			update();
		}
	}

	protected void onSelectSubRegion() {
		Intent intent = new Intent().setClass(this, getApp().getClassFor(SubRegionsListActivity.class));
		intent.putExtra("SUBREGION", subregion);
		startActivityForResult(intent, ACTIVITY_GET_SUBREGION);
	}
}
