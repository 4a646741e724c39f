/*
 * Shows the saved shortcuts (favorites) of the app's current region as a list and lets the user
 * open, rename or delete them. Whenever the fragment becomes visible (start, resume, pager
 * visibility, unhide), it cancels any load still running and reads the favorites again on a
 * background task. The result goes to showInUI, which filters it by the subclass's typesToShow and
 * binds it to a FavoritesAdapter. Taps go to the hosting activity's FavoriteListener, chosen by
 * shortcut type. Deleting by context menu, swipe or star, and renaming, write to FavoriteDBHelper;
 * the menu actions then trigger a reload. Subclasses fill typesToShow in initTypesToShow and set
 * the protected flags in onCreate, before the list is built.
 */
package de.ixrolor.ui.fragments.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.GeoShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.IShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.StationShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.TicketShortCutData;
import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.FavoriteDBHelper;
import de.ixrolor.logic.objects.shortcut.IxroLorConnectionShortCutData;
import de.ixrolor.ui.views.FavoriteImageView;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.AsyncUtil;
import de.tormetra.tafdroid.ui.SwipeDismissListViewTouchListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;

@SuppressWarnings({"incomplete-switch"})
public abstract class FavoriteBaseFragment
        extends IxroLorBaseFragment
{

	// Hosting activity, cast in onAttach; it receives every item selection made in the list.
	protected FavoriteListener mListener;
	// When true, rows show the stored date, but only for shortcuts whose date is above zero.
	protected Boolean showCreationDate     = true;
	// When true, long-pressing a row offers delete and rename.
	protected Boolean contextMenuEnabled   = true;
	// Shortcut type names that showInUI keeps. While null, no filtering happens and every loaded
	// favorite is shown.
	protected ArrayList<String> typesToShow       = null;
	// Swipe-to-delete; it only takes effect on API level 12 (HONEYCOMB_MR1) or later.
	protected Boolean dismissViaSwipe      = false;
	protected Boolean showFavoriteStar     = true;
	// At most one load is tracked; each new request cancels and replaces the previous one.
	private DBRequestTask dbTask             = null;
	// Item ids for the context menu, matched again in onContextItemSelected.
	private static final int CONTEXT_DELETE      = 1111;
	private static final int CONTEXT_CHANGE      = 1112;
	// Filtered list last passed to the adapter. Context menu positions index into it, so it must
	// stay in adapter order.
	private ArrayList<BaseShortCut> favorites = null;
	private BaseShortCut selectedFavorite   = null;
	// Set in onAttach; while it is null, the background load skips the database and the list shows
	// as empty.
	private IxroLorBaseApp appContext     = null;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// The listener was stored by the base fragment; it is narrowed here so the callbacks
			// below can be used.
			mListener = (FavoriteListener) super.mListener;
		}
		catch (ClassCastException e)
		{
			// Rethrown with a message that names the object which lacks the interface.
			throw new ClassCastException(super.mListener + " must implement FavoriteListener");
		}

		appContext = getApp();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container,
	                         final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.favorite_fragment, container, false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Subclasses build typesToShow here. The filter is only applied if it exists by the time a
		// load finishes.
		initTypesToShow();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// startDBRequest cancels any running task, so this load and the one in onResume end in a
		// single list update.
		startDBRequest();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (dbTask != null)
		{
			// A cancelled AsyncTask does not run onPostExecute, so a paused fragment's views are
			// not touched by a late result.
			dbTask.cancel(true);
			dbTask = null;
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible)
	{
		super.setMenuVisibility(menuVisible);

		// Pagers and menus call this when the page appears or leaves. Visible pages reload, and
		// hidden ones drop their load.
		if (menuVisible)
		{
			startDBRequest();
		}
		else
		{
			if (dbTask != null)
			{
				dbTask.cancel(true);
				dbTask = null;
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		// Same reload/cancel rule as setMenuVisibility, driven by the user-visible hint that view
		// pagers set.
		if (isVisibleToUser)
		{
			startDBRequest();
		}
		else
		{
			if (dbTask != null)
			{
				dbTask.cancel(true);
				dbTask = null;
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Covers show/hide transactions, which don't go through the pause/resume path.
		if (!hidden)
		{
			startDBRequest();
		}
		else
		{
			if (dbTask != null)
			{
				dbTask.cancel(true);
				dbTask = null;
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		startDBRequest();
	}

	// Cancels and discards any running load, then starts a fresh DBRequestTask. Only the newest
	// result reaches showInUI.
	private void startDBRequest()
	{
		if (dbTask != null)
		{
			dbTask.cancel(true);
			dbTask = null;
		}

		dbTask = new DBRequestTask();
		AsyncUtil.execute(dbTask);
	}

	// Reads the region's favorites off the main thread and hands them to showInUI on the main
	// thread.
	private class DBRequestTask
	        extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Holds the result between the background and UI phases. It shadows the outer list until
		 * showInUI copies it over.
		 */
		private ArrayList<BaseShortCut> favorites = null;

		@Override
		protected Void doInBackground(final Void... unused)
		{
			if (appContext != null)
			{
				// The region's short name selects which stored favorites are returned.
				String region = getApp().getRegion().getShortName();
				FavoriteDBHelper dbHelper = new FavoriteDBHelper(appContext);
				favorites = dbHelper.getFavorites(region);
			}

			return (null);
		}

		@Override
		protected void onPostExecute(final Void unused)
		{
			// A detached fragment has no view or activity, so the result is dropped instead of
			// being shown.
			if (isAdded())
				showInUI(favorites);
		}
	}

	// Hides the progress bar, filters the list in place, then shows either the no-entries message
	// or a bound ListView with the click, swipe and context-menu handlers.
	private void showInUI(final ArrayList<BaseShortCut> favorites)
	{
		this.favorites = favorites;
		ProgressBar pb = (ProgressBar) getView().findViewById(R.id.ProgressBar01);
		pb.setVisibility(View.GONE);

		// The filter uses exact contains, not ignore-case. With typesToShow [STATION] and loaded
		// types [STATION, TICKET, GEO], only the STATION entry remains.
		if (this.favorites != null && this.favorites.size() > 0 && typesToShow != null)
		{
			// Removal goes through the iterator, so the list can shrink while it is being walked.
			ListIterator<BaseShortCut> historyIterator = this.favorites.listIterator();
			BaseShortCut tmpItem = null;
			while (historyIterator.hasNext())
			{
				tmpItem = historyIterator.next();

				if (!typesToShow.contains(tmpItem.getType()))
					historyIterator.remove();
			}
		}

		// A null list (no appContext) and a list emptied by the filter both show the no-entries
		// view.
		if (this.favorites == null || this.favorites.size() == 0)
		{
			getView().findViewById(R.id.no_entries).setVisibility(View.VISIBLE);
			hideView(R.id.nl_listview);
		}
		else
		{
			getView().findViewById(R.id.no_entries).setVisibility(View.GONE);

			final ListView lv = (ListView) getView().findViewById(R.id.nl_listview);
			lv.setVisibility(View.VISIBLE);

			final FavoritesAdapter adapter = new FavoritesAdapter(getActionBarActivity(),
					this.favorites);
			lv.setAdapter(adapter);
			lv.setFastScrollEnabled(true);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
					&& dismissViaSwipe)
			{
				SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
						lv, new SwipeDismissListViewTouchListener.DismissCallbacks()
				{
					@Override
					public boolean canDismiss(int position)
					{
						// Every row may be swiped away; there is no per-type exception.
						return true;
					}

					@Override
					public void onDismiss(ListView listView,
					                      int[] reverseSortedPositions)
					{
						FavoriteDBHelper dbHelper = new FavoriteDBHelper(appContext);
						// Positions arrive in descending order, so each removal leaves the lower
						// ones valid. For [4, 1], row 4 goes first and index 1 still names the
						// same item.
						for (int position : reverseSortedPositions)
						{
							// The database row is deleted before the adapter entry, while
							// getItem(position) still returns that favorite.
							dbHelper.deleteFavorite(appContext,
									adapter.getItem(position));
							lv.removeAllViewsInLayout();
							adapter.remove(adapter.getItem(position));
					}

					// If the last row was swiped away, the view switches to no-entries without a
					// reload.
					if (adapter.getCount() == 0)
					{
							getView().findViewById(R.id.no_entries).setVisibility(View.VISIBLE);
							hideView(R.id.nl_listview);
					}
				}
				}, .15f, 0.f);

				lv.setOnTouchListener(touchListener);
			}

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
				                        long id)
				{
					BaseShortCut shortCut = (BaseShortCut) lv.getItemAtPosition(position);
					// The type string picks the callback and how getEquivalentObject is cast.
					// Types not listed here are ignored on tap.
					if (shortCut.getType().equalsIgnoreCase("STATION"))
						mListener.onStationSelectedFromFavorites((ConnectionPoint) shortCut.getEquivalentObject(), view);
					else if (shortCut.getType().equalsIgnoreCase("POI"))
						mListener.onPOISelectedFromFavorites((ConnectionPoint) shortCut.getEquivalentObject(), view);
					else if (shortCut.getType().equalsIgnoreCase("GEO"))
						mListener.onAddressSelectedFromFavorites((ConnectionPoint) shortCut.getEquivalentObject(), view);
					else if (shortCut.getType().equalsIgnoreCase("CONNECTION"))
					{
						// For connections, the equivalent object is a list whose first two
						// elements are the start and end points.
						ArrayList<ConnectionPoint> points = (ArrayList<ConnectionPoint>) shortCut.getEquivalentObject();
						mListener.onConnectionSelectedFromFavorites(points.get(0), points.get(1));
					}
					else if (shortCut.getType().equalsIgnoreCase("TICKET"))
					{
						mListener.onTicketSelectedFromFavorites((String) shortCut.getEquivalentObject());
					}
				}
			});

			if (contextMenuEnabled)
			{
				lv.setOnCreateContextMenuListener(
						new View.OnCreateContextMenuListener()
						{
							@Override
							public void onCreateContextMenu(ContextMenu menu,
							                                View v, ContextMenu.ContextMenuInfo menuInfo)
							{
								menu.setHeaderTitle(R.string.favourites_context_menu_title);
								// Order values 0 and 1 place delete above rename.
								menu.add(0, CONTEXT_DELETE, 0, getString(R.string.id_3136));
								menu.add(0, CONTEXT_CHANGE, 1,
										getString(R.string.favourites_rename_entry));
							}
						});
			}
		}
	}

	// Resolves the pressed row through the menu info's position in favorites. It deletes and
	// reloads, or opens the rename dialog, and defers unknown ids to the superclass.
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		selectedFavorite = favorites.get(info.position);
		boolean handled = false;

		switch (item.getItemId())
		{
			case CONTEXT_DELETE:
				FavoriteDBHelper favHelper = new FavoriteDBHelper(
						getApp().getApplicationContext());
				// The deletion is confirmed with a toast, and the list is reloaded from the
				// database rather than edited in place.
				favHelper.deleteFavorite(getApp(), selectedFavorite);
				showToastMessage(getString(R.string.msg_favourite_deleted));
				startDBRequest();
				handled = true;
				break;
			case CONTEXT_CHANGE:
				changeFavText(selectedFavorite);
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	// Opens a dialog that is prefilled with the current or derived name and saves a changed name
	// through updateFavorite. Cancel does nothing beyond closing the dialog.
	private void changeFavText(final BaseShortCut favorite)
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout1 = inflater.inflate(R.layout.change_name_dialog, null);
		final EditText editTextFavName = (EditText) layout1.findViewById(R.id.change_edit);

		// data stays null unless the stored name is "null" and the type is one of the five parsed
		// below.
		IShortCutData data = null;
		// Unnamed favorites store the literal name "null"; derive a name from their data
		if (favorite.getName().equalsIgnoreCase("null"))
		{
			Gson gson = new Gson();
			if (favorite.getType().equalsIgnoreCase("CONNECTION"))
			{
				data = gson.fromJson(favorite.getData(), IxroLorConnectionShortCutData.class);
			}
			else if (favorite.getType().equalsIgnoreCase("GEO"))
			{
				data = gson.fromJson(favorite.getData(), GeoShortCutData.class);
			}
			else if (favorite.getType().equalsIgnoreCase("STATION"))
			{
				data = gson.fromJson(favorite.getData(), StationShortCutData.class);
			}
			else if (favorite.getType().equalsIgnoreCase("TICKET"))
			{
				data = gson.fromJson(favorite.getData(), TicketShortCutData.class);
			}
			else if (favorite.getType().equalsIgnoreCase("POI"))
			{
				data = gson.fromJson(favorite.getData(), PoiShortCutData.class);
			}
		}

		final String name;
		if (favorite.getName().equalsIgnoreCase("null"))
		{
			// For unnamed favorites the dialog shows the name derived from the stored JSON, not
			// the literal "null".
			name = data.createName();
		}
		else
		{
			name = favorite.getName();
		}

		editTextFavName.setText(name);
		// The dialog is built with the LMPickerStyle theme, and the inflated change_name_dialog
		// layout is its content.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
		builder.setView(layout1);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(getString(R.string.favourites_change_name));

		final String text = name;
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.text_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String newText = editTextFavName.getEditableText().toString();
				// The entry is compared exactly with the name shown. For example,
				// changing "Main St" to "main st" is written.
				if (!newText.equals(text))
				{
					updateFavorite(favorite, newText);
				}
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.id_3169), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		// Focus and the soft keyboard are requested only once the dialog is on screen, so the
		// field can be edited at once.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				editTextFavName.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editTextFavName, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		alertDialog.show();
	}

	// Writes the new name only if it differs from the stored one, then reloads either way. For an
	// unnamed favorite shown as "Central Station", entering "null" passes the dialog check but
	// matches the stored name, so nothing is written.
	private void updateFavorite(final BaseShortCut favorite, final String newFavName)
	{
		if (!newFavName.equals(favorite.getName()))
		{
			new FavoriteDBHelper(appContext).renameFavorite(getApp(), favorite, newFavName);
		}
		startDBRequest();
	}

	// Sets the star from the favorite's current database state. Each tap checks that state again
	// and either deletes the favorite or adds it with a fresh date.
	protected void initFavoriteIcon(final FavoriteImageView view, final BaseShortCut tmpHistObject)
	{
		final FavoriteDBHelper dbHelper = new FavoriteDBHelper(getApp().getApplicationContext());
		view.setActive(dbHelper.isFavorite(getApp(), tmpHistObject));
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (dbHelper.isFavorite(getApp(), tmpHistObject))
				{
					dbHelper.deleteFavorite(getApp(), tmpHistObject);
					view.setActive(false);
				}
				else
				{
					// The date is stamped before adding, so the stored entry carries the time of
					// this tap.
					tmpHistObject.setDate(System.currentTimeMillis());
					dbHelper.addFavorite(getApp(), tmpHistObject);
					view.setActive(true);
				}
			}
		});
	}

	protected abstract void initTypesToShow();

	// Builds one row per shortcut, reusing recycled row views through a ViewHolder kept in the
	// view's tag.
	private class FavoritesAdapter extends ArrayAdapter<BaseShortCut>
	{

		public FavoritesAdapter(final Context context,
		                        final ArrayList<BaseShortCut> favorites)
		{
			super(context, R.layout.shortcut_row, favorites);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			View v = convertView;
			ViewHolder holder;

			// Inflation and the view lookups run only for new rows; recycled rows reuse the cached
			// holder.
			if (v == null)
			{
				final LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.shortcut_row, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) v.findViewById(R.id.text_top1);
				holder.text2 = (TextView) v.findViewById(R.id.text_top2);
				holder.textTime = (TextView) v.findViewById(R.id.text_time);
				holder.icon = (ImageView) v.findViewById(R.id.icon);
				holder.favoriteImage = (FavoriteImageView) v.findViewById(R.id.fav_selector_icon);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}

			final BaseShortCut tmpShortCut = getItem(position);
			// The type checks are separate ifs, but each type string matches only one of them.
			// Each branch sets max lines, visibility and, where two lines show, the typeface
			// again, because a recycled holder keeps the previous row's settings.
			if (tmpShortCut.getType().equalsIgnoreCase("CONNECTION"))
			{
				holder.icon.setImageResource(R.drawable.verbindung);
				// An unnamed connection is shown as start and end names on two single-line rows,
				// with the end in bold.
				if (tmpShortCut.getName().equalsIgnoreCase("null"))
				{
					IxroLorConnectionShortCutData connectionObject = new Gson().fromJson(
							tmpShortCut.getData(),
							IxroLorConnectionShortCutData.class);
					holder.text1.setMaxLines(1);
					holder.text2.setMaxLines(1);
					holder.text2.setTypeface(Typeface.DEFAULT_BOLD);
					holder.text1.setText(connectionObject.createStartName());
					holder.text2.setText(connectionObject.createEndName());
					holder.text1.setVisibility(View.VISIBLE);
					holder.text2.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.text1.setMaxLines(2);
					holder.text1.setText(tmpShortCut.getName());
					holder.text1.setVisibility(View.VISIBLE);
					holder.text2.setVisibility(View.GONE);
				}
			}

			if (tmpShortCut.getType().equalsIgnoreCase("STATION"))
			{
				holder.icon.setImageResource(R.drawable.haltestelle);
				if (tmpShortCut.getName().equalsIgnoreCase("null"))
				{
					StationShortCutData stationObject = new Gson().fromJson(
							tmpShortCut.getData(),
							StationShortCutData.class);
					// The derived name is written into the shortcut itself. Later redraws and the
					// rename dialog then see a real name instead of "null".
					tmpShortCut.setName(stationObject.createName());
				}
				holder.text1.setMaxLines(2);
				holder.text1.setText(tmpShortCut.getName());
				holder.text1.setVisibility(View.VISIBLE);
				holder.text2.setVisibility(View.GONE);
			}

			if (tmpShortCut.getType().equalsIgnoreCase("POI"))
			{
				holder.icon.setImageResource(R.drawable.poihistoryfavorite_default);
				if (tmpShortCut.getName().equalsIgnoreCase("null"))
				{
					PoiShortCutData stationObject = new Gson().fromJson(
							tmpShortCut.getData(),
							PoiShortCutData.class);
					tmpShortCut.setName(stationObject.createName());
				}
				holder.text1.setMaxLines(2);
				holder.text1.setText(tmpShortCut.getName());
				holder.text1.setVisibility(View.VISIBLE);
				holder.text2.setVisibility(View.GONE);
			}

			if (tmpShortCut.getType().equalsIgnoreCase("GEO"))
			{
				holder.icon.setImageResource(R.drawable.adresse);
				if (tmpShortCut.getName().equalsIgnoreCase("null"))
				{
					GeoShortCutData stationObject = new Gson().fromJson(
							tmpShortCut.getData(),
							GeoShortCutData.class);
					tmpShortCut.setName(stationObject.createName());
				}
				holder.text1.setMaxLines(2);
				holder.text1.setText(tmpShortCut.getName());
				holder.text1.setVisibility(View.VISIBLE);
				holder.text2.setVisibility(View.GONE);
			}

			if (tmpShortCut.getType().equalsIgnoreCase("TICKET"))
			{
				holder.icon.setImageResource(R.drawable.buy);
				if (tmpShortCut.getName().equalsIgnoreCase("null"))
				{
					TicketShortCutData stationObject = new Gson().fromJson(
							tmpShortCut.getData(),
							TicketShortCutData.class);
					// An unnamed ticket shows its name and description from the JSON data, with
					// the description in the default typeface.
					holder.text1.setMaxLines(1);
					holder.text2.setMaxLines(1);
					holder.text2.setTypeface(Typeface.DEFAULT);
					holder.text1.setText(stationObject.getName());
					holder.text2.setText(stationObject.getDescription());
					holder.text1.setVisibility(View.VISIBLE);
					holder.text2.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.text1.setMaxLines(2);
					holder.text1.setText(tmpShortCut.getName());
					holder.text1.setVisibility(View.VISIBLE);
					holder.text2.setVisibility(View.GONE);
				}
			}

			if (showCreationDate)
			{
				if (tmpShortCut.getDate() > 0)
				{
					Date date = new Date(tmpShortCut.getDate());
					// The date is formatted with the default locale's date-time format and put
					// into the id_3110 string.
					String dateString = DateFormat.getDateTimeInstance().format(date);
					holder.textTime.setText(String.format(getString(R.string.id_3110), dateString));
					holder.textTime.setVisibility(View.VISIBLE);
				}
				else
					holder.textTime.setVisibility(View.GONE);
			}
			else
			{
				holder.textTime.setVisibility(View.GONE);
			}

			// With the star on, each row's icon is checked against the database and wired to
			// toggle its favorite.
			if (showFavoriteStar)
				initFavoriteIcon(holder.favoriteImage, tmpShortCut);
			else
				holder.favoriteImage.setVisibility(View.GONE);

			return v;
		}

		/**
		 * Caches the row's child views, so findViewById runs once per inflated row.
		 */
		class ViewHolder
		{
			TextView text1;
			TextView text2;
			TextView textTime;
			ImageView icon;
			FavoriteImageView favoriteImage;
		}
	}

	// The hosting activity must implement this, or onAttach throws. There is one callback per
	// shortcut type that the list can open.
	public interface FavoriteListener
	        extends IxroLorBaseFragment.IxroLorBaseListener
	{

		public void onStationSelectedFromFavorites(final ConnectionPoint station, View view);

		public void onAddressSelectedFromFavorites(final ConnectionPoint station, View view);

		public void onTicketSelectedFromFavorites(final String ticket);

		public void onConnectionSelectedFromFavorites(final ConnectionPoint startPoint,
		                                              final ConnectionPoint endPoint);

		public void onPOISelectedFromFavorites(final ConnectionPoint station, View view);
	}
}
