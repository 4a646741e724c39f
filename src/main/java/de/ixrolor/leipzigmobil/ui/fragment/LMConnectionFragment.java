/*
 * Drives the connection search screen, which holds origin, destination, time, mode, dwelling time
 * and public and individual transport filters. The two filter strings are saved to preferences in
 * onStop and read back and applied in onResume, so they survive leaving the screen. The shortcut
 * picker and the filter settings activity each have their own request code.
 * onActivityResultNotHandledByListener applies their RESULT_OK results and then always passes the
 * result to the base class. A filter result overwrites the search state and starts a new search
 * right away.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.GeoShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.StationShortCutData;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.ui.LMTransportFilterActivity;
import de.ixrolor.leipzigmobil.ui.SelectExistingShortCutActivity;
import de.ixrolor.leipzigmobil.ui.base.StartMode;
import de.ixrolor.ui.fragments.ConnectionFragment;

import org.joda.time.DateTime;

public class LMConnectionFragment extends ConnectionFragment {

  /**
   * The three request codes are consecutive (10, 11, 12) and must stay distinct, because the
   * result switch tells them apart.
   */
  private final static int REQUEST_SELECT_SHORTCUT_ORIGIN = 10;
  private final static int REQUEST_SELECT_SHORTCUT_DESTINATION = REQUEST_SELECT_SHORTCUT_ORIGIN + 1;
  private final static int REQUEST_SHOW_TRANSPORTFILTER = REQUEST_SELECT_SHORTCUT_DESTINATION + 1;

  private final static int MAX_DWELLING_TIME = 1440;

  /**
   * When this is SEARCH, onStart resets it to NORMAL and runs one search, so the search runs only
   * once.
   */
  private StartMode startMode = StartMode.NORMAL;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    getView().findViewById(R.id.connection_page_indicator).setVisibility(View.GONE);

    // The preferred car class comes from the private "leipzig_mobil" preferences, with -1 when
    // none is stored.
    favoriteCarClass = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE).getInt("carsharing_favorite_car_class_id", -1);
  }

  @Override
  public void setConnection(ConnectionPoint origin, ConnectionPoint destination,
                            @Nullable DateTime time, @Nullable String connectionMode, SourceParam sourceParam) {

    // A null origin or destination keeps the current value, while mode, source and time are always
    // overwritten, even with null.
    this.connectionMode = connectionMode;
    if (origin != null) {
      setOrigin(origin);
    }
    if (destination != null) {
      setDestination(destination);
    }
    setSource(sourceParam);
    setDateTime(time);
  }

  @Override
  public void onStart() {
    super.onStart();
    if (startMode.equals(StartMode.SEARCH)) {
      startMode = StartMode.NORMAL;
      // The time is cleared before searching, and the mode is reset first so that later starts do
      // not search again.
      setDateTime(null);
      searchConnections();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    BasePreferencesUtility prefUtil = getApp().getPrefUtility();
    // The filters are stored as plain strings and read back in onResume.
    prefUtil.writeStringToPreferences("connection_pt_filter", ptTransportFilter);
    prefUtil.writeStringToPreferences("connection_iv_filter", ivTransportFilter);
  }

  @Override
  public void onResume() {
    super.onResume();

    BasePreferencesUtility prefUtil = getApp().getPrefUtility();
    // A missing entry gives null, which is passed on to the filter setters as it is.
    ptTransportFilter = prefUtil.getStringFromPreferences("connection_pt_filter", null);
    ivTransportFilter = prefUtil.getStringFromPreferences("connection_iv_filter", null);

    setTransportFilter(ptTransportFilter);
    setIvTransportFilter(ivTransportFilter);
  }

  @Override
  public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
    // Each own request code acts only on RESULT_OK; unknown codes are ignored here.
    switch (requestCode) {
      case REQUEST_SELECT_SHORTCUT_ORIGIN:
        if (resultCode == Activity.RESULT_OK) {
          selectShortcutFromIntent(data, true);
        }
        break;
      case REQUEST_SELECT_SHORTCUT_DESTINATION:
        if (resultCode == Activity.RESULT_OK) {
          selectShortcutFromIntent(data, false);
        }
        break;
      case REQUEST_SHOW_TRANSPORTFILTER:
        if (resultCode == Activity.RESULT_OK) {
          onTransportFilterResult(data);
        }
        break;
      default:
        break;
    }

    // The base class sees every result, including the ones handled above.
    super.onActivityResultNotHandledByListener(requestCode, resultCode, data);
  }

  protected void selectShortcutFromIntent(Intent data, boolean isOrigin) {
    // Needs a HomeScreenFavorite under "favorite". Its shortcut's JSON data is parsed with Gson
    // into the class that matches its type. An unknown type leaves cp null, and nothing changes.
    if (data != null && data.hasExtra("favorite")) {
      HomeScreenFavorite clickedItem = data.getParcelableExtra("favorite");
      BaseShortCut shortCut = clickedItem.getShortCut();
      ConnectionPoint cp = null;
      switch (shortCut.getType()) {
        case "STATION": {
          cp = new Gson().fromJson(shortCut.getData(), StationShortCutData.class).createObject();
        }
        break;
        case "POI": {
          cp = (ConnectionPoint) new Gson().fromJson(shortCut.getData(), PoiShortCutData.class).createObject();
        }
        break;
        case "GEO": {
          cp = new Gson().fromJson(shortCut.getData(), GeoShortCutData.class).createObject();
        }
        break;
      }

      if (cp != null) {
        if (isOrigin) {
          setOrigin(cp);
        } else {
          setDestination(cp);
        }

        // The chosen point becomes the origin or destination and is also recorded in the history.
        updateHistory(cp);
      }
    }
  }


  @Override
  protected void prepareControls() {
    super.prepareControls();

    // Runs after the base class setup and sets the dwelling time to 2 × 60 = 120.
    dwellingTime = Integer.valueOf(2) * 60;
  }

  @Override
  protected void getSettings() {
    Intent intent = new Intent(getActivity(), getApp().getClassFor(LMTransportFilterActivity.class));

    intent.putExtra("origin", origin);
    intent.putExtra("destination", destination);
    // No time is sent as 0L, which onTransportFilterResult turns back into null.
    intent.putExtra("date", connectionTime == null ? 0L : connectionTime.getMillis());
    intent.putExtra("returnJourney", returnJourney);

    // Dwelling time is sent only when it is positive, so the settings activity gets no extra for
    // 0.
    if (dwellingTime > 0) {
      intent.putExtra("dwellingTime", dwellingTime);
    }

    intent.putExtra("mode", connectionMode);

    startActivityForResult(intent, REQUEST_SHOW_TRANSPORTFILTER);
  }

  @Override
  public void onShowShortcuts(Boolean askForOrigin) {
    Intent intent = new Intent(getActivity(), SelectExistingShortCutActivity.class);
    // The request code records which end the chosen shortcut is for: origin gives 10, destination
    // 11.
    startActivityForResult(intent, askForOrigin ? REQUEST_SELECT_SHORTCUT_ORIGIN : REQUEST_SELECT_SHORTCUT_DESTINATION);
  }

  /**
   * Reads back the extras that getSettings sent. A missing dwelling time becomes 0 and a date of 0
   * becomes null. The search runs immediately with the new values.
   */
  public void onTransportFilterResult(Intent data) {
    ptTransportFilter = data.getStringExtra("ptTransportType");
    ivTransportFilter = data.getStringExtra("ivTransportType");

    returnJourney = data.getBooleanExtra("returnJourney", false);
    dwellingTime = data.getIntExtra("dwellingTime", 0);

    long mills = data.getLongExtra("date", 0);
    setDateTime(mills == 0 ? null : new DateTime(mills));

    connectionMode = data.getStringExtra("mode");

    searchConnections();
  }

}
