/*
 * Builds the navigation drawer's entries from the current region's server modules: header rows,
 * and item rows that each tie an icon, a title and a fragment class together. All entries are
 * appended while the object is constructed, so the list order is the order of the add calls in
 * addItems. Module checks decide which items appear. Favorites, settings, feedback and info always
 * appear. A purchase section is added only when payment or charging time is configured. A
 * developer section is added only when the application reports developer infos as available.
 */
package de.ixrolor.logic;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.server.PaymentModuleConfiguration;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.payment.ui.MyTicketsFragment;
import de.ixrolor.payment.ui.ProductGroupsFragment;
import de.ixrolor.payment.ui.registration.MyProfileFragment;
import de.ixrolor.ui.fragments.ChargeTimeFragment;
import de.ixrolor.ui.fragments.ConnectionFragment;
import de.ixrolor.ui.fragments.DeveloperInfosFragment;
import de.ixrolor.ui.fragments.FeedbackFragment;
import de.ixrolor.ui.fragments.InfoListFragment;
import de.ixrolor.ui.fragments.NetPlanListFragment;
import de.ixrolor.ui.fragments.ServiceFragment;
import de.ixrolor.ui.fragments.SettingsFragment;
import de.ixrolor.ui.fragments.StationMonitorFragment;
import de.ixrolor.ui.fragments.favorites.FavoriteFragment;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

/**
 * The instance itself is the list, so callers receive the entries directly once the constructor
 * returns.
 */
public class DrawerListItems extends ArrayList<NavigationDrawerItem> {
    public DrawerListItems(Context context) {
        super();
        // addItems is protected and runs from this constructor, so a subclass override executes
        // before that subclass's own field initializers have run.
        addItems(context);
    }

    protected static NavigationDrawerItem createHeaderItem(Context context, int titleStringId) {
        NavigationDrawerItem i = new NavigationDrawerItem();
        // Header rows get the header layout and a title only; icon and fragment class keep
        // whatever NavigationDrawerItem holds by default.
        i.setLayoutResourceId(R.layout.main_slide_menu_row_header);
        i.setTitle(context.getString(titleStringId));
        return i;
    }

    protected static NavigationDrawerItem createListItem(Context context, int iconResourceId,
                                                         int titleStringResourceId, Class<? extends Fragment> clazz) {
        NavigationDrawerItem i = new NavigationDrawerItem();
        i.setLayoutResourceId(R.layout.main_slide_menu_row_item);
        i.setIconResourceId(iconResourceId);
        // A title id of 0 yields an empty title rather than a getString call, because 0 is never a
        // valid resource id.
        i.setTitle((titleStringResourceId == 0) ? "" : context.getString(titleStringResourceId));
        i.setFragmentClass(clazz);
        return i;
    }

    protected void addItems(Context context) {
        // serverModules may be null, which the charge-time check below tests, yet
        // ServerModulesUtils is built with it either way.
        ServerModules serverModules = BaseApp.getInstance().getRegion().getModules();
        ServerModulesUtils smu = new ServerModulesUtils(serverModules);

        add(createHeaderItem(context, R.string.id_2651));

        if (smu.hasModule(ServerModules.ModuleType.CONNECTION)) {
            add(createListItem(context, R.drawable.slm_verbindung_w, R.string.id_2677,
                    ConnectionFragment.class));
        }
        if (smu.hasModule(ServerModules.ModuleType.STATIONMONITOR)) {
            add(createListItem(context, R.drawable.slm_haltestelle_w, R.string.id_2678,
                    StationMonitorFragment.class));
        }
        // Favorites have no module check and are always present after the first header.
        add(createListItem(context, R.drawable.slm_favoriten_w, R.string.id_2679,
                FavoriteFragment.class));
        if (smu.hasModule(ServerModules.ModuleType.SERVICE)) {
            add(createListItem(context, R.drawable.slm_info_w, R.string.id_2680,
                    ServiceFragment.class));
        }
        if (smu.hasModule(ServerModules.ModuleType.MAPS)) {
            add(createListItem(context, R.drawable.slm_netzplan_w, R.string.id_2681,
                    NetPlanListFragment.class));
        }

        // Product groups and tickets depend on the PAYMENT module. Charging time depends instead
        // on the type of the web payment configuration.
        boolean hasProductGroups = smu.hasModule(ServerModules.ModuleType.PAYMENT);
        boolean hasChargeTime = false;
        if (serverModules != null
                && smu.getWebPaymentConfiguration() != null
                && smu.getWebPaymentConfiguration().getType() ==
                PaymentModuleConfiguration.PaymentType.CHARGING_TIME)
            hasChargeTime = true;

        // The purchase header is added only if at least one purchase item will follow it, so it
        // never appears empty.
        if (hasProductGroups || hasChargeTime) {
            add(createHeaderItem(context, R.string.id_2665));
        }

        // With both flags set, the section reads: header, product groups, charge time, my tickets.
        // With only charging time set, it reads: header, charge time.
        if (hasProductGroups) {
            add(createListItem(context, R.drawable.slm_buy_w, R.string.id_2682,
                    ProductGroupsFragment.class));
        }
        if (hasChargeTime) {
            add(createListItem(context, R.drawable.slm_buy_charge_w, R.string.id_3098,
                    ChargeTimeFragment.class));
        }
        if (hasProductGroups) {
            add(createListItem(context, R.drawable.slm_meinefahrkarten_w, R.string.id_2685,
                    MyTicketsFragment.class));
        }

        // This header is always added. The profile entry beneath it needs PAYMENT, the settings
        // entry does not.
        add(createHeaderItem(context, R.string.id_2686));
        if (smu.hasModule(ServerModules.ModuleType.PAYMENT)) {
            add(createListItem(context, R.drawable.slm_leer, R.string.id_2653,
                    MyProfileFragment.class));
        }
        add(createListItem(context, R.drawable.slm_leer, R.string.id_2686,
                SettingsFragment.class));

        add(createHeaderItem(context, R.string.id_2654));

        add(createListItem(context, R.drawable.slm_leer, R.string.id_202,
                FeedbackFragment.class));
        add(createListItem(context, R.drawable.slm_leer, R.string.id_3482,
                InfoListFragment.class));
        // Throws ClassCastException if the application instance is not an IxroLorBaseApp.
        if (((IxroLorBaseApp) BaseApp.getInstance()).isDeveloperInfosAvailable()) {
            // The developer section is a header and a single item that both use the same text
            // resource.
            add(createHeaderItem(context, R.string.text_developer_infos));
            add(createListItem(context, R.drawable.slm_leer, R.string.text_developer_infos,
                    DeveloperInfosFragment.class));
        }
    }
}
