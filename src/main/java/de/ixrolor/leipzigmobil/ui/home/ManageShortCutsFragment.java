/*
 * Shows home-screen shortcuts in a drag-and-drop list and lets the user reorder, delete, edit,
 * create or pick one. Loading always goes through a storage permission request: its callback
 * starts a background task that reads all favorites, drops those whose type is not in typesToShow,
 * and then builds the list on the UI thread. Reorder and delete change the in-memory list first,
 * then rewrite the stored positions inside one database transaction, then rebuild the list and
 * keep the scroll offset. Edit, create and selection are handed to the host through
 * ManageShortCutsListener.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.activeandroid.ActiveAndroid;

import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.ui.views.TouchInterceptor;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.logic.IxroLorBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ManageShortCutsFragment extends IxroLorBaseFragment {

  private TouchInterceptor listView;
  private ShortCutsAdapter listAdapter;

  /**
   * Replaced by each background load and read on the UI thread; its indices match the adapter's
   * row positions, which the drop, delete and click handlers rely on.
   */
  protected List<HomeScreenFavorite> favorites;

  private ManageShortCutsListener mListener;
  /**
   * Kept so onDestroy can cancel a load that is still running.
   */
  private AsyncTask<Void, Void, Void> dbTask;
  protected static final int REQUEST_ENABLE_STORAGE_SERVICE = 20;

  private PermissionHelper permissionHelper;
  /**
   * Controls only whether the new-shortcut menu item is visible.
   */
  private boolean editable = true;
  private ArrayList<String> typesToShow;

  /**
   * When true, a tap selects the shortcut as origin at once, without the origin/destination
   * dialog.
   */
  private boolean selectAlwaysAsOrigin = false;

  /**
   * A reload goes through the permission request, so the fresh list comes from the permission
   * callback and not from this call.
   */
  public void updateList() {
    permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        getString(R.string.id_37454), getView(), REQUEST_ENABLE_STORAGE_SERVICE);
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public void setSelectAlwaysAsOrigin(boolean selectAlwaysAsOrigin) {
    this.selectAlwaysAsOrigin = selectAlwaysAsOrigin;
  }

  public void setTypesToShow(ArrayList<String> typesToShow) {
    this.typesToShow = typesToShow;
  }

  @Override
  public String getTitle() {
    return getString(R.string.id_2679);
  }

  @Override
  public String getPiwikTyp() {
    return "Shortcut";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.manage_shortcuts_fragment, container, false);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      this.mListener = (ManageShortCutsListener) super.mListener;
    } catch (ClassCastException e) {
      throw new ClassCastException(super.mListener
          + " must implement ManageShortCutsListener");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // The helper is created before the first request below; that request is what starts the first
    // load.
    permissionHelper =
        new PermissionHelper(this, new PermissionHelper.OnPermissionsListener() {
          @Override
          public void onRequestPermissionsResult(int requestCode, boolean allowed) {
            switch (requestCode) {
              case REQUEST_ENABLE_STORAGE_SERVICE:
                // This loads favorites for this request code whatever the value of allowed.
                getFavorites();
                break;
            }
          }
        });
    super.onActivityCreated(savedInstanceState);
    permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        getString(R.string.id_37454), getView(), REQUEST_ENABLE_STORAGE_SERVICE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarding lets the helper map the raw grant results to its allowed flag and callback.
    permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops a pending permission request so its callback does not run while paused.
    permissionHelper.cancel(REQUEST_ENABLE_STORAGE_SERVICE);
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_manage_shortcuts, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem item = menu.findItem(R.id.menu_new_shortcut);
    if (item != null) {
      // The item may be absent from the inflated menu, hence the null check.
      item.setVisible(editable);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean res = false;
    if (item.getItemId() == R.id.menu_new_shortcut) {
      mListener.onCreateShortCut(this);
      res = true;
    } else {
      res = super.onOptionsItemSelected(item);
    }
    return res;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (dbTask != null) {
      // Cancelling keeps onPostExecute from touching views of a destroyed fragment.
      dbTask.cancel(true);
    }
  }

  private void getFavorites() {
    dbTask = new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        favorites = HomeScreenFavorite.getAllOrDefaults(getContext());
        // A null filter keeps every favorite; for example, with STATION, GEO and POI, any favorite
        // whose shortcut type is none of these is removed.
        if (typesToShow != null) {
          for (ListIterator<HomeScreenFavorite> iterator = favorites.listIterator(); iterator
              .hasNext();) {
            HomeScreenFavorite tmpItem = iterator.next();
            if (!typesToShow.contains(tmpItem.getShortCut().getType())) {
              // Removing through the iterator avoids a ConcurrentModificationException during the
              // loop.
              iterator.remove();
            }
          }
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        // Runs on the UI thread after the load, so views can be built here.
        initListView();
      }
    };
    dbTask.execute();
  }

  protected void initListView() {
    // A new adapter is built on every call, so drop and delete rebuild the list through this
    // method.
    listAdapter = new ShortCutsAdapter(getActionBarActivity(), favorites);
    listAdapter.setListener(new ShortCutsAdapter.ShortCutsAdapterListener() {
      @Override
      public void onEdit(int position, HomeScreenFavorite favorite) {
        mListener.onEditShortCut(ManageShortCutsFragment.this, position, favorite);
      }

      @Override
      public void onDelete(int position, HomeScreenFavorite favorite) {
        askDeleteShortCut(position, favorite);
      }
    });
    listView = (TouchInterceptor) getView().findViewById(R.id.listview);
    // Normal and expanded row heights in pixels, the drag handle view id, and the empty-space view
    // id configure the drag behaviour.
    listView.setParam(
        getResources().getDimensionPixelSize(R.dimen.shortcut_row_normal_height),
        getResources().getDimensionPixelSize(R.dimen.shortcut_row_expanded_height),
        R.id.dragndrop_img,
        R.id.empty_space_drag);
    // A zero cache color hint makes the list draw its real background while scrolling.
    listView.setCacheColorHint(0);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeScreenFavorite favorite = favorites.get(position);
        if (selectAlwaysAsOrigin) {
          mListener.onShortCutSelected(ManageShortCutsFragment.this, favorite, true);
        } else {
          askForOriginOrDestination(favorite, view);
        }
      }
    });
    listView.setAdapter(listAdapter);

    listView.setDropListener(new TouchInterceptor.DropListener() {
      public void drop(int from, int to) {
        onDrop(from, to);
      }
    });
  }

  protected void onDrop(int from, int to) {
    // Moving from 0 to 2 in [A,B,C,D] removes A to get [B,C,D], then inserts it at 2 to get
    // [B,C,A,D]; every entry then gets its new index as its stored position.
    HomeScreenFavorite item = favorites.get(from);
    favorites.remove(from);
    favorites.add(to, item);
    // All position saves commit together; if one throws, endTransaction runs without
    // setTransactionSuccessful and the writes are rolled back.
    com.activeandroid.ActiveAndroid.beginTransaction();
    try {
      for (int i = 0; i < favorites.size(); i++) {
        item = favorites.get(i);
        item.position = i;
        item.save();
      }
      com.activeandroid.ActiveAndroid.setTransactionSuccessful();
    } finally {
      com.activeandroid.ActiveAndroid.endTransaction();
    }
    // The first visible row is saved and restored so that rebuilding the list does not jump back
    // to the top.
    int index = listView.getFirstVisiblePosition();
    initListView();
    listView.setSelection(index);
  }

  protected void askDeleteShortCut(final int position, final HomeScreenFavorite favorite) {
    AlertDialog.Builder dialog;
    dialog = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
    dialog.setTitle(getString(R.string.id_3170));
    dialog.setMessage(R.string.id_450);
    dialog.setCancelable(true);
    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        deleteShortCut(position, favorite);
      }
    });
    dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  protected void deleteShortCut(int position, HomeScreenFavorite favorite) {
    // The favorite is deleted from storage before it is removed from the list.
    favorite.deleteWithFileDelete();
    favorites.remove(position);
    com.activeandroid.ActiveAndroid.beginTransaction();
    try {
      // Only entries after the deleted one shift; deleting index 1 of [A,B,C,D] stores C as 1 and
      // D as 2, and A keeps 0.
      for (int i = position; i < favorites.size(); i++) {
        HomeScreenFavorite item = favorites.get(i);
        item.position = i;
        item.save();
      }
      ActiveAndroid.setTransactionSuccessful();
    } finally {
      ActiveAndroid.endTransaction();
    }
    int index = listView.getFirstVisiblePosition();
    initListView();
    listView.setSelection(index);
  }

  protected void askForOriginOrDestination(final HomeScreenFavorite homeScreenFavorite, View view) {
    LayoutInflater inflater = (LayoutInflater) getActivity()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A null parent is enough because the dialog supplies the container.
    View layout = inflater.inflate(R.layout.ask_origin_or_destination, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle)
        .setView(layout)
        .setCancelable(true);
    // The dialog is created first so that both button handlers can dismiss it before notifying the
    // listener.
    final AlertDialog alertDialog = builder.create();
    layout.findViewById(R.id.set_origin).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        // true marks the choice as origin; the destination button below passes false.
        mListener.onShortCutSelected(ManageShortCutsFragment.this, homeScreenFavorite, true);
      }
    });

    layout.findViewById(R.id.set_destination).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
        mListener.onShortCutSelected(ManageShortCutsFragment.this, homeScreenFavorite, false);
      }
    });

    alertDialog.show();
  }

  /**
   * Implemented by the host activity; the cast in onAttach enforces it.
   */
  public interface ManageShortCutsListener extends IxroLorBaseListener {

    void onEditShortCut(ManageShortCutsFragment manageShortCutsFragment, int index,
        HomeScreenFavorite favorite);

    void onShortCutSelected(ManageShortCutsFragment manageShortCutsFragment,
        HomeScreenFavorite favorite, boolean asStart);

    void onCreateShortCut(ManageShortCutsFragment parent);
  }
}
