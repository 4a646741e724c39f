/*
 * Configures the departure widget by reusing the station-monitor selection screen. When launched
 * with ACTION_APPWIDGET_CONFIGURE, it puts the fragment into widget mode and preselects the
 * widget's stored station. widgetConfigured then renders the widget, records history, stores the
 * station and returns RESULT_OK. Without a current region, a dialog closes the screen.
 */
package de.ixrolor.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.WidgetConnectionPoint;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.ui.departure.StationMonitorSelect;
import de.ixrolor.ui.fragments.StationMonitorSelectFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class WidgetStationSelect extends StationMonitorSelect {

  private int widgetId = 0;
  private boolean noRegion = false;

  @Override
  public void onResume() {
    checkOnForeground = false;
    super.onResume();
  }

  @Override
  protected boolean onHomeItemSelected() {
    return false;
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    menu.findItem(de.ixrolor.uilib.R.id.menu_login).setVisible(false);
    // Returning false keeps the options menu from being shown at all, not only the hidden login
    // item.
    return false;
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Region currentRegion = BaseApp.getInstance().getRegion();
    // A region id of -1 also counts as no region. noRegion later suppresses the wrong-region
    // dialog while this dialog closes the activity.
    if (currentRegion == null || currentRegion.getId() == -1) {
      noRegion = true;
      new CustomDialogBuilder(this, getString(R.string.id_3438)) {
        @Override
        protected void buttonDismissed() {
          WidgetStationSelect.this.finish();
        }
      }.showDialog();
    }
  };

  @Override
  public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
    String action = getIntent().getAction();
    if (!TextUtils.isEmpty(action) &&
        action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        && fragment instanceof StationMonitorSelectFragment) {
      ((StationMonitorSelectFragment) fragment).setWidgetConfigurationValue(true);

      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        // The default 0 equals INVALID_APPWIDGET_ID, so a missing extra skips the stored-station
        // lookup.
        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
          WidgetConnectionPoint station = IxroLorWidgetProvider.getWidgetConfiguration(widgetId);
          if (station != null) {
            Region currentRegion = BaseApp.getInstance().getRegion();
            // A stored station from another region is not preselected; a dialog naming the current
            // region is shown instead.
            if (currentRegion != null && station.getRegionId() != currentRegion.getId() && !noRegion) {
              new CustomDialogBuilder(this, getString(R.string.id_3442, currentRegion.getShortName()))
                  .showDialog();
            } else {
              ((StationMonitorSelectFragment) fragment).setStation(station);
            }
          }
        }
      }

      configureWidget = true;
      setDisplayHomeAsUpEnabled(false);
    }
  }

  @Override
  public void widgetConfigured(WidgetConnectionPoint station) {

    // The widget is rendered with the new station before the station is stored and RESULT_OK with
    // the id is returned, which tells the host that configuration succeeded.
    IxroLorWidgetProvider p = new IxroLorWidgetProvider(WidgetStationSelect.this);

    p.updateAppWidget(widgetId, station, AppWidgetManager.getInstance(WidgetStationSelect.this));

    HistoryDBHelper historyDBHelper = new HistoryDBHelper(getApp().getApplicationContext());
    historyDBHelper.addEntryToHistory(new ShortCut(null, station, System.currentTimeMillis()));

    IxroLorWidgetProvider.setWidgetConfiguration(widgetId, station);

    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    setResult(RESULT_OK, resultValue);
    finish();

  }

}
