/*
 * Lists saved favorites of station, geo and POI types for the home screen. Swipe-to-dismiss and
 * the favorite star are turned off.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.os.Bundle;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.ui.fragments.favorites.FavoriteBaseFragment;

import java.util.ArrayList;

public class FavoritesForHomeFragment extends FavoriteBaseFragment {

  @Override
  public String getTitle() {
    return getString(R.string.id_2679);
  }

  @Override
  public String getPiwikTyp() {
    return "Shortcut";
  }

  @Override
  protected void initTypesToShow() {
    typesToShow = new ArrayList<String>();
    typesToShow.add("STATION");
    typesToShow.add("GEO");
    typesToShow.add("POI");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These flags are set after super.onCreate so that the base class's own setup does not
    // override them.
    dismissViaSwipe = false;
    showFavoriteStar = false;
  }
}
