/*
 * Hosts the shortcut list and routes its events. It reads an optional type filter from the intent
 * and passes it to the fragment. Editing opens ConfigureShortCut, and creating opens
 * SelectShortCut; both are started for a result, and an OK result reloads the list. Choosing a
 * shortcut finishes with the favorite and an asStart flag.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.logic.IxroLorActionBarActivity;

public class ManageShortCuts extends IxroLorActionBarActivity implements
    ManageShortCutsFragment.ManageShortCutsListener {

  /**
   * These request codes tell the two child-activity results apart in onActivityResult.
   */
  protected static final int REQUEST_CONFIGURE_FAVORITE = 1;
  protected static final int REQUEST_NEW_FAVORITE = 2;
  // IntentParams - Input
  public static final String PARAM_SHOW_TYPES = "typesToShow";
  //IntentParams - Output
  public static final String PARAM_FAVORITE = "favorite";
  /**
   * True means the favorite was chosen as origin (start); false means it was chosen as
   * destination.
   */
  public static final String PARAM_AS_START = "asStart";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Must precede super.onCreate and setContentView; the fragment's work can show this spinner.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.manage_shortcuts);
  }

  /**
   * Assigned in onFragmentActivityCreated; results arriving before that would find it null.
   */
  private ManageShortCutsFragment manageShortCutFragment;

  @Override
  public boolean onActivityResult(Fragment fragment, int requestCode, int result, Intent data) {
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch (requestCode) {
      case REQUEST_CONFIGURE_FAVORITE:
        // Only an OK result reloads the list; a cancelled edit leaves it unchanged.
        if (resultCode == RESULT_OK) {
          manageShortCutFragment.updateList();
        }
        break;
      case REQUEST_NEW_FAVORITE:
        if (resultCode == RESULT_OK) {
          manageShortCutFragment.updateList();
        }
      default:
        super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
    if (fragment instanceof ManageShortCutsFragment) {
      manageShortCutFragment = (ManageShortCutsFragment) fragment;
      // A missing extra yields null, and the fragment then keeps favorites of every type.
      manageShortCutFragment.setTypesToShow(getIntent().getStringArrayListExtra(PARAM_SHOW_TYPES));
    }
  }

  @Override
  public void onDestroyView(BaseFragment fragment) {

  }

  @Override
  public void userInput(BaseFragment fragment) {

  }

  @Override
  public void onResume(BaseFragment fragment) {

  }

  @Override
  public void onEditShortCut(ManageShortCutsFragment fragment, int position,
      HomeScreenFavorite favorite) {
    Intent intent = new Intent(this, ConfigureShortCut.class);
    // The position is sent along so the editor knows which slot the favorite occupies.
    intent.putExtra("object", favorite);
    intent.putExtra("index", position);
    startActivityForResult(intent, REQUEST_CONFIGURE_FAVORITE);
  }

  @Override
  public void onShortCutSelected(ManageShortCutsFragment fragment, HomeScreenFavorite favorite,
      boolean asStart) {
    Intent i = new Intent();
    i.putExtra(PARAM_FAVORITE, favorite);
    i.putExtra(PARAM_AS_START, asStart);
    setResult(Activity.RESULT_OK, i);
    finish();
  }

  @Override
  public void onCreateShortCut(ManageShortCutsFragment fragment) {
    createNewShortcut();
  }

  private void createNewShortcut() {
    // The current count is the next free slot, so with three saved shortcuts the new one gets
    // index 3 and lands at the end.
    int index = HomeScreenFavorite.count();
    Intent intent = new Intent(this, SelectShortCut.class);
    intent.putExtra("index", index);
    startActivityForResult(intent, REQUEST_NEW_FAVORITE);
  }
}
