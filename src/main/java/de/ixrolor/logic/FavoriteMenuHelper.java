/*
 * Keeps a favorite action's menu item in step with the favorites store for one connection point, a
 * from/to pair, a ticket or a ticket template. Each target is wrapped in a ShortCut stamped with
 * the current time, and a new FavoriteDBHelper is asked whether that shortcut is already stored.
 * The onPrepareOptionsMenu overloads only read that state and set the item's icon and title. The
 * single-target overloads also set whether the item is enabled. The onOptionsItemSelected
 * overloads toggle the state, deleting a stored shortcut or adding a missing one, then update the
 * item. Icon and title come from the two private helpers at the end.
 */
package de.ixrolor.logic;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.uilib.R;

/**
 * Has only static methods and no fields, so each call builds its own database helper from the
 * application context.
 */
public class FavoriteMenuHelper {

	/**
	 * A null or invalid point skips the store lookup entirely and shows the plain, not-favorite
	 * icon.
	 */
	public static void onPrepareOptionsMenu(IxroLorBaseApp baseApp,
			MenuItem menuItem_fav,
			ConnectionPoint connectionPoint) {

		FavoriteDBHelper favDbHelper = new FavoriteDBHelper(
				baseApp.getApplicationContext());

		if (connectionPoint != null && connectionPoint.isValid()) {

			// The shortcut is built only when the point is valid, so the store is never queried
			// for an invalid point.
			ShortCut shortCut = new ShortCut(null, connectionPoint,
					System.currentTimeMillis());

			if (favDbHelper.isFavorite(baseApp, shortCut)) {
				menuItem_fav.setIcon(getColoredFavoriteDrawable(baseApp, true));
				menuItem_fav.setTitle(getFavoriteText(baseApp, true));

			} else {
				menuItem_fav.setIcon(getColoredFavoriteDrawable(baseApp, false));
				menuItem_fav.setTitle(getFavoriteText(baseApp, false));
			}

		} else {

			menuItem_fav.setIcon(getColoredFavoriteDrawable(baseApp, false));
			menuItem_fav.setTitle(getFavoriteText(baseApp, false));
		}

		// The item is enabled whenever a point exists, even an invalid one, which then shows the
		// plain icon.
		menuItem_fav.setEnabled(connectionPoint != null);
	}

	/**
	 * Unlike the single-point overload, this checks neither from nor to for null or validity and
	 * leaves the enabled state as it is.
	 */
	public static void onPrepareOptionsMenu(IxroLorBaseApp baseApp,
			MenuItem menuItem_fav,
			ConnectionPoint from, ConnectionPoint to) {

		FavoriteDBHelper favDbHelper = new FavoriteDBHelper(
				baseApp.getApplicationContext());

		ShortCut shortCut = new ShortCut(null, from, to,
				System.currentTimeMillis());

		if (favDbHelper.isFavorite(baseApp, shortCut)) {
			menuItem_fav.setIcon(getColoredFavoriteDrawable(baseApp, true));
			menuItem_fav.setTitle(getFavoriteText(baseApp, true));

		} else {
			menuItem_fav.setIcon(getColoredFavoriteDrawable(baseApp, false));
			menuItem_fav.setTitle(getFavoriteText(baseApp, false));
		}
	}

	/**
	 * The lookup has to come before the write so that each tap flips the stored state exactly
	 * once. A stored pair is deleted and the item gets the plain icon; a missing pair is added and
	 * the item gets the active icon.
	 */
	public static void onOptionsItemSelected(IxroLorBaseApp baseApp,
			MenuItem menuItem, ConnectionPoint from, ConnectionPoint to) {
		BaseShortCut shortCut = new ShortCut(null, from, to,
				System.currentTimeMillis());

		FavoriteDBHelper favDbHelper = new FavoriteDBHelper(
				baseApp.getApplicationContext());
		if (favDbHelper.isFavorite(baseApp, shortCut)) {
			favDbHelper.deleteFavorite(baseApp, shortCut);
			menuItem.setIcon(getColoredFavoriteDrawable(baseApp, false));
			menuItem.setTitle(getFavoriteText(baseApp, false));

		} else {
			favDbHelper.addFavorite(baseApp, shortCut);
			menuItem.setIcon(getColoredFavoriteDrawable(baseApp, true));
			menuItem.setTitle(getFavoriteText(baseApp, false));
		}
	}

	/**
	 * This is the same toggle for one connection point, but it does no null or validity check
	 * before building the shortcut.
	 */
	public static void onOptionsItemSelected(IxroLorBaseApp baseApp,
			MenuItem menuItem, ConnectionPoint connectionPoint) {
		BaseShortCut shortCut = new ShortCut(null, connectionPoint,
				System.currentTimeMillis());

		FavoriteDBHelper favDbHelper = new FavoriteDBHelper(
				baseApp.getApplicationContext());
		if (favDbHelper.isFavorite(baseApp, shortCut)) {
			favDbHelper.deleteFavorite(baseApp, shortCut);
			menuItem.setIcon(getColoredFavoriteDrawable(baseApp, false));
			menuItem.setTitle(getFavoriteText(baseApp, false));

		} else {
			favDbHelper.addFavorite(baseApp, shortCut);
			menuItem.setIcon(getColoredFavoriteDrawable(baseApp, true));
			menuItem.setTitle(getFavoriteText(baseApp, true));
		}
	}

	/**
	 * The shortcut is built from the ticket's name, description, rebuy link, product id and
	 * template id. Those getters are called at once, so a null ticket throws before the store is
	 * touched.
	 */
	public static void onOptionsItemSelected(IxroLorBaseApp baseApp,
			MenuItem menuItem, Ticket ticket) {
		BaseShortCut shortCut = new ShortCut(ticket.getName(),
				ticket.getDescription(), ticket.getRebuyLink(),
				ticket.getProductID(), ticket.getTemplateId(),
				System.currentTimeMillis());

		FavoriteDBHelper favDbHelper = new FavoriteDBHelper(
				baseApp.getApplicationContext());

		if (favDbHelper.isFavorite(baseApp, shortCut)) {
			favDbHelper.deleteFavorite(baseApp, shortCut);
			menuItem.setIcon(getColoredFavoriteDrawable(baseApp, false));
			menuItem.setTitle(getFavoriteText(baseApp, false));
		} else {
			favDbHelper.addFavorite(baseApp, shortCut);
			menuItem.setIcon(getColoredFavoriteDrawable(baseApp, true));
			menuItem.setTitle(getFavoriteText(baseApp, true));
		}
	}

	/**
	 * With a null ticket, no lookup happens and icon and title keep whatever they had. Only the
	 * enabled state changes, to false.
	 */
	public static void onPrepareOptionsMenu(IxroLorBaseApp baseApp,
			MenuItem menuItem_fav, Ticket ticket) {

		if (ticket != null) {
			FavoriteDBHelper favDbHelper = new FavoriteDBHelper(
					baseApp.getApplicationContext());

			BaseShortCut shortCut = new ShortCut(ticket.getName(),
					ticket.getDescription(), ticket.getRebuyLink(),
					ticket.getProductID(), ticket.getTemplateId(),
					System.currentTimeMillis());

			if (ticket != null && favDbHelper.isFavorite(baseApp, shortCut)) {
				menuItem_fav.setIcon(getColoredFavoriteDrawable(baseApp, true));
				menuItem_fav.setTitle(getFavoriteText(baseApp, false));
			} else {
				menuItem_fav.setIcon(getColoredFavoriteDrawable(baseApp, false));
				menuItem_fav.setTitle(getFavoriteText(baseApp, true));
			}
		}

		menuItem_fav.setEnabled(ticket != null);
	}
	

	/**
	 * Template counterpart of the ticket toggle, with the template's resource URI in the slot that
	 * the ticket's rebuy link fills.
	 */
	public static void onOptionsItemSelected(IxroLorBaseApp baseApp,
			MenuItem menuItem, TicketTemplate template) {

		BaseShortCut shortCut = new ShortCut(template.getName(),
				template.getDescription(), template.getResourceURI(),
				template.getProductId(), template.getTemplateId(),
				System.currentTimeMillis());

		FavoriteDBHelper favDbHelper = new FavoriteDBHelper(
				baseApp.getApplicationContext());


		if (favDbHelper.isFavorite(baseApp, shortCut)) {
			favDbHelper.deleteFavorite(baseApp, shortCut);
			menuItem.setIcon(getColoredFavoriteDrawable(baseApp, false));
			menuItem.setTitle(getFavoriteText(baseApp, false));
		} else {
			favDbHelper.addFavorite(baseApp, shortCut);
			menuItem.setIcon(getColoredFavoriteDrawable(baseApp, true));
			menuItem.setTitle(getFavoriteText(baseApp, true));
		}
	}

		/**
		 * As with tickets, a null template leaves icon and title unchanged and only disables the
		 * item.
		 */
		public static void onPrepareOptionsMenu(IxroLorBaseApp baseApp,
			MenuItem menuItem_fav, TicketTemplate template) {

		if (template != null) {
			FavoriteDBHelper favDbHelper = new FavoriteDBHelper(
					baseApp.getApplicationContext());

			BaseShortCut shortCut = new ShortCut(template.getName(),
					template.getDescription(), template.getResourceURI(),
					template.getProductId(), template.getTemplateId(),
					System.currentTimeMillis());

			if (template != null
					&& favDbHelper.isFavorite(baseApp, shortCut)) {
				menuItem_fav.setIcon(getColoredFavoriteDrawable(baseApp, true));
				menuItem_fav.setTitle(getFavoriteText(baseApp, true));
			} else {
				menuItem_fav.setIcon(getColoredFavoriteDrawable(baseApp, false));
				menuItem_fav.setTitle(getFavoriteText(baseApp, false));
			}
		}

		menuItem_fav.setEnabled(template != null);
	}

	/**
	 * The title is read from a single string resource of the app.
	 */
	private static String getFavoriteText(IxroLorBaseApp baseApp, Boolean active) {
		String txt_fav = baseApp.getString(R.string.id_2746);

		return txt_fav;
	}

	/**
	 * The if unboxes the Boolean, so a null flag would throw; every caller passes a literal true
	 * or false.
	 */
	private static Drawable getColoredFavoriteDrawable(IxroLorBaseApp baseApp,
			Boolean active) {
		int id;
		if (active)
			id = R.drawable.ab_favorit_aktiv;
		else
			id = R.drawable.ab_favorit;

		return baseApp.getApplicationContext()
				.getResources()
				.getDrawable(id);
	}

}
