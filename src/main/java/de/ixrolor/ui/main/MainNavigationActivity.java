/*
 * Hosts the app's top-level screens in a navigation drawer and routes every fragment callback to
 * the right screen or activity. onCreate reads the current region and builds the list of fragments
 * allowed as start screen. It also attaches a long-press handler to the drawer and restores the
 * fragment handlers' state. It then either launches the migration assistant or evaluates a scheme
 * URI from the launch intent. onStart resolves the stored start screen, marks it in the drawer and
 * shows it when no content is present. onSwitchContent hands five fragment classes to the handlers
 * added in onPrepareFragmentCache and opens settings as a separate activity. The settings result
 * is checked for a region change or a UI switch. The listener methods at the end configure the
 * connection or station monitor fragment and switch to it, or they start a dedicated activity.
 */
package de.ixrolor.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.logic.BaseFragmentHandler;
import de.ixrolor.logic.ChargeTimeHandler;
import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.logic.IxroLorSchemeParameter;
import de.ixrolor.logic.FragmentCache;
import de.ixrolor.logic.NavigationDrawerActivity;
import de.ixrolor.logic.NavigationDrawerItem;
import de.ixrolor.logic.NetPlanHandler;
import de.ixrolor.logic.RegionHandler;
import de.ixrolor.logic.ServiceHandler;
import de.ixrolor.payment.logic.PrepareTicketOrder;
import de.ixrolor.payment.logic.ProductGroupsHandler;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.payment.ui.MyTicketsFragment;
import de.ixrolor.payment.ui.ProductGroupsFragment;
import de.ixrolor.payment.ui.TicketDetailsActivity;
import de.ixrolor.payment.ui.registration.MyProfileFragment;
import de.ixrolor.payment.ui.registration.MyProfileHandler;
import de.ixrolor.ui.AboutIxroLorActivity;
import de.ixrolor.ui.AboutRegionActivity;
import de.ixrolor.ui.IxroLorPreferenceActivity;
import de.ixrolor.ui.FAQActivity;
import de.ixrolor.ui.ImprintActivity;
import de.ixrolor.ui.PrivacyActivity;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.ui.TermsActivity;
import de.ixrolor.ui.connection.ConnectionSearchActivity;
import de.ixrolor.ui.departure.StationMonitorActivity;
import de.ixrolor.ui.fragments.AboutRegionFragment;
import de.ixrolor.ui.fragments.ChargeTimeFragment;
import de.ixrolor.ui.fragments.ConnectionFragment;
import de.ixrolor.ui.fragments.InfoListFragment;
import de.ixrolor.ui.fragments.NetPlanListFragment;
import de.ixrolor.ui.fragments.RegionFragment;
import de.ixrolor.ui.fragments.ServiceFragment;
import de.ixrolor.ui.fragments.SettingsFragment;
import de.ixrolor.ui.fragments.StationMonitorFragment;
import de.ixrolor.ui.fragments.SubRegionPreferenceFragment;
import de.ixrolor.ui.fragments.favorites.FavoriteBaseFragment;
import de.ixrolor.ui.fragments.favorites.FavoriteFragment;
import de.ixrolor.ui.fragments.history.HistoryBaseFragment;
import de.ixrolor.ui.fragments.history.HistoryFragment;
import de.ixrolor.ui.migration.UserMigrationStartActvitiy;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Implements the listener interfaces of the hosted fragments, so their callbacks (favorites,
 * history, station monitor, connection, tickets, info list, scheme URIs) all arrive in this
 * activity.
 */
public class MainNavigationActivity extends NavigationDrawerActivity implements SubRegionPreferenceFragment.SubRegionPreferenceListener,
        FavoriteBaseFragment.FavoriteListener, HistoryBaseFragment.HistoryListener, StationMonitorFragment.StationMonitorListener,
        ConnectionFragment.ConnectionFragmentListener, MyTicketsFragment.MyTicketsListener, InfoListFragment.InfoListener, IxroLorSchemeParameter.SchemeListener {

    private static final String LOG_TAG = "MainNavigationActivity";

    /**
     * Request codes that let onActivityResult tell the migration assistant's result apart from the
     * preference screen's result.
     */
    private static final int REQUEST_USER_MIGRATION = 1;
    private static final int REQUEST_PREFERENCES = 2;

    /**
     * Preference key for the chosen start screen. The long-press dialog stores a start fragment
     * identifier under it, and getInitialFragment maps that identifier back to a class name.
     */
    private static final String PREF_INITIAL_FRAGMENT = "initialFragment";

    public static final String PARAM_FIRST_START = "firstStart";

    /**
     * Time in milliseconds of the previous back press. The initial 0 makes the first press always
     * fall outside the one-second window.
     */
    protected long lastBackPressed = 0;
    /**
     * Toast shown after the first back press. It is kept so that it can be cancelled on pause or
     * when the next press shows a new one.
     */
    protected Toast backPressToast;

    /**
     * Fully qualified class names of the fragments that may become the start screen. It is filled
     * in onCreate and is only queried with contains.
     */
    protected ArrayList<String> initialFragmentList;

    /**
     * Region read in onCreate. After the preference screen returns, its short name is compared
     * with the app's current region to detect a change.
     */
    private Region region;

    /**
     * Most recent ticket order preparation, cancelled in onStop. Each ticket selection from
     * favorites or history replaces this reference.
     */
    private PrepareTicketOrder prepareTicketOrder = null;

    /**
     * Brings this activity to the front, reusing a running instance through CLEAR_TOP and
     * SINGLE_TOP. The requested fragment's class name goes in the "showFragment" extra. The
     * activity class is resolved through getClassFor, so a mapped class can be started in its
     * place.
     */
    public static void startTopActivity(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent().setClass(context, IxroLorBaseApp.getInstance().getClassFor(MainNavigationActivity.class));
        intent.putExtra("showFragment", fragmentClass.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before any preference result arrives, because onActivityResult dereferences
        // this field for the comparison.
        region = getApp().getRegion();

        // The list has to exist before onStart calls setDefault and before any drawer long-press,
        // since both read it.
        initStartFragmetList();

        // A long press on a drawer item offers to make that item the start screen.
        mDrawer.setOnItemLongClickListener(new DrawerItemLongClickListener());

        // restore instance state (for fragment handlers)
        if (savedInstanceState != null) {
            // profile
            BaseFragmentHandler profileHandler = (BaseFragmentHandler) getFragmentListener(MyProfileFragment.class.getName());
            // Each handler is looked up by its fragment's class name and may be absent. Only
            // handlers that are present restore their state from the shared bundle, matching what
            // onSaveInstanceState wrote.
            if (profileHandler != null) {
                profileHandler.onRestoreInstanceState(savedInstanceState);
            }

            // net plan
            BaseFragmentHandler netPlanHandler = (BaseFragmentHandler) getFragmentListener(NetPlanListFragment.class.getName());
            if (netPlanHandler != null) {
                netPlanHandler.onRestoreInstanceState(savedInstanceState);
            }

            // ticket groups
            BaseFragmentHandler productGroupsHandler = (BaseFragmentHandler) getFragmentListener(ProductGroupsFragment.class.getName());
            if (productGroupsHandler != null) {
                productGroupsHandler.onRestoreInstanceState(savedInstanceState);
            }

            // service handler
            BaseFragmentHandler serviceHandler = (BaseFragmentHandler) getFragmentListener(ServiceFragment.class.getName());
            if (serviceHandler != null) {
                serviceHandler.onRestoreInstanceState(savedInstanceState);
            }
        }

        // migration assistant needed?
        if (getApp().getUserProfile().isMigrationAssistantRequired()) {
            Intent intent = new Intent(this, getClassFor(UserMigrationStartActvitiy.class));
            startActivityForResult(intent, REQUEST_USER_MIGRATION);
        }
        else if (getIntent().getData() != null) {
            // Evaluation reports back through the onScheme callbacks below, because this activity
            // is passed as the listener.
            IxroLorSchemeParameter params = new IxroLorSchemeParameter(getIntent().getData(), this);
            params.evaluate(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With SINGLE_TOP a running instance receives later URIs here. An intent without data
        // causes no action in this method.
        if (intent.getData() != null) {
            IxroLorSchemeParameter params = new IxroLorSchemeParameter(intent.getData(), this);
            params.evaluate(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.v(LOG_TAG, "onStart");

        // Runs on every start, so the drawer's start-screen marker is refreshed each time the
        // activity becomes visible again.
        setDefault();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.v(LOG_TAG, "onPause");
        // Removes the back-press hint once the activity leaves the foreground, so it does not
        // linger over other screens.
        cancelBackPressToast();
    }

    @Override
    protected void onRestartWithDefault() {
        super.onRestartWithDefault();

        setDefault();
    }

    /**
     * Marks the start screen in the drawer and shows the initial fragment only when no content is
     * displayed. When the activity returns from another screen, its current fragment is kept.
     */
    private void setDefault() {
        setInitialFragment();

        if (getContent() == null) {
            Class<? extends Fragment> fragmentClass = getInitialFragment();
            // getInitialFragment can return null when nothing valid is stored, even though
            // setInitialFragment has just written a default in most cases.
            onSwitchContent(fragmentClass);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops a pending ticket order so that it does not continue after the activity is no
        // longer visible.
        if (prepareTicketOrder != null) {
            prepareTicketOrder.cancel();
        }

        closeNavigationDrawer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_USER_MIGRATION) {
            UserProfile userProfile = getApp().getUserProfile();
            // After the migration assistant returns, feedback is still needed if the user is not
            // logged in or migration is still required. In that case a long toast is centered on
            // screen.
            boolean requestMigration = !userProfile.isLoggedIn() || userProfile.isMigrationRequired();

            // give feedback
            if (requestMigration) {
                Toast toast = Toast.makeText(this, R.string.id_3003, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
        else if (requestCode == REQUEST_PREFERENCES) {
            // check new region
            Region newRegion = getApp().getRegion();
            // Regions are compared by short name. On a change the default fragment for the new
            // region's modules is shown, and the start screen is resolved again against the new
            // drawer.
            if (!region.getShortName().equals(newRegion.getShortName())) {
                // region has changed
                region = newRegion;

                // The default depends on the new region's modules: connection if available,
                // otherwise station monitor, otherwise the region info.
                Class<? extends Fragment> fragmentClass = getDefaultFragment();
                onSwitchContent(fragmentClass);

                // update start screen for the new region
                regionChanged();
            }

            // switch UI?
            if (data != null && data.getBooleanExtra("switchUI", false)) {
                // close all activities and start new splash screen
                finish();
                // A UI switch finishes this activity and reports the last activity as finished
                // before the splash screen is started fresh.
                getApp().onLastActivityFinished();
                Intent intent = new Intent(this, getClassFor(SplashScreen.class));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mirrors the restore in onCreate: the same four handlers write into the same bundle they
        // later read from.
        super.onSaveInstanceState(outState);

        // profile
        BaseFragmentHandler profileHandler = (BaseFragmentHandler) getFragmentListener(MyProfileFragment.class.getName());
        if (profileHandler != null) {
            profileHandler.onSaveInstanceState(outState);
        }

        // net plan
        BaseFragmentHandler netPlanHandler = (BaseFragmentHandler) getFragmentListener(NetPlanListFragment.class.getName());
        if (netPlanHandler != null) {
            netPlanHandler.onSaveInstanceState(outState);
        }

        // ticket groups
        BaseFragmentHandler productGroupsHandler = (BaseFragmentHandler) getFragmentListener(ProductGroupsFragment.class.getName());
        if (productGroupsHandler != null) {
            productGroupsHandler.onSaveInstanceState(outState);
        }

        // service handler
        BaseFragmentHandler serviceHandler = (BaseFragmentHandler) getFragmentListener(ServiceFragment.class.getName());
        if (serviceHandler != null) {
            serviceHandler.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onPrepareFragmentCache(FragmentCache fragmentCache) {
        // Registers six handlers under their fragment class names. These are the objects
        // getFragmentListener returns for state saving and for showing content in onSwitchContent.
        super.onPrepareFragmentCache(fragmentCache);

        addFragmentHandler(ServiceFragment.class.getName(), new ServiceHandler(this));
        addFragmentHandler(ProductGroupsFragment.class.getName(), new ProductGroupsHandler(this));
        addFragmentHandler(MyProfileFragment.class.getName(), new MyProfileHandler(this));
        addFragmentHandler(ChargeTimeFragment.class.getName(), new ChargeTimeHandler(this));
        addFragmentHandler(NetPlanListFragment.class.getName(), new NetPlanHandler(this));
        addFragmentHandler(RegionFragment.class.getName(), new RegionHandler(this));
    }

    /**
     * Five fragment classes are shown through their handlers' showContents rather than by the base
     * class. RegionFragment also has a handler but takes the default path, along with every class
     * not listed.
     */
    @Override
    protected void onSwitchContent(Class<? extends Fragment> fragmentClass) {
        // the following fragments are shown by their corresponding handlers
        if (fragmentClass.equals(ServiceFragment.class)) {
            ServiceHandler serviceHandler = (ServiceHandler) getFragmentListener(ServiceFragment.class.getName());
            if (serviceHandler == null) {
                // If the handler is missing, nothing is shown and only an error is logged; the
                // same applies to the branches below.
                Log.e(LOG_TAG, "serviceHandler=null, can't show subRegions fragment");
            }
            else {
                serviceHandler.showContents(fragmentClass);
            }
        }
        else if (fragmentClass.equals(NetPlanListFragment.class)) {
            NetPlanHandler netPlanHandler = (NetPlanHandler) getFragmentListener(NetPlanListFragment.class.getName());
            if (netPlanHandler == null) {
                Log.e(LOG_TAG, "netPlanHandler=null, can't show subRegions fragment");
            }
            else {
                netPlanHandler.showContents(fragmentClass);
            }
        }
        else if (fragmentClass.equals(ProductGroupsFragment.class)) {
            ProductGroupsHandler ticketGroupsHandler = (ProductGroupsHandler) getFragmentListener(ProductGroupsFragment.class.getName());
            if (ticketGroupsHandler == null) {
                Log.e(LOG_TAG, "ticketGroupsHandler=null, can't show subRegions fragment");
            }
            else {
                ticketGroupsHandler.showContents(fragmentClass);
            }
        }
        else if (fragmentClass.equals(MyProfileFragment.class)) {
            MyProfileHandler myProfilelHandler = (MyProfileHandler) getFragmentListener(MyProfileFragment.class.getName());
            if (myProfilelHandler == null) {
                Log.e(LOG_TAG, "myProfilelHandler=null, can't show myProfile fragment");
            }
            else {
                myProfilelHandler.showContents(fragmentClass);
            }
        }
        else if (fragmentClass.equals(ChargeTimeFragment.class)) {
            ChargeTimeHandler myProfilelHandler = (ChargeTimeHandler) getFragmentListener(ChargeTimeFragment.class.getName());
            if (myProfilelHandler == null) {
                Log.e(LOG_TAG, "myProfilelHandler=null, can't show chargeTimeWebView fragment");
            }
            else {
                myProfilelHandler.showContents(fragmentClass);
            }
        }
        else if (fragmentClass.equals(SettingsFragment.class)) {
            Intent intent = new Intent(this, getClassFor(IxroLorPreferenceActivity.class));
            // Settings is an activity, not a fragment. Its result is handled under
            // REQUEST_PREFERENCES in onActivityResult.
            startActivityForResult(intent, REQUEST_PREFERENCES);

            // we can stay in the current fragment
            if (getContent() != null) {
                // No switch happens, so the drawer highlight is moved back to the fragment still
                // on screen. When there is no content, nothing is marked.
                markNavigationDrawerItem(getContent().getClass());
            }
        }
        else {
            super.onSwitchContent(fragmentClass);
        }
    }

    @Override
    public void onBackPressed() {
        // exit when back button is pressed twice within one second
        if (System.currentTimeMillis() - lastBackPressed < 1000) {
            // all activities are now finished, notify the app about it
            getApp().onLastActivityFinished();
            finish();
        }
        else {
            lastBackPressed = System.currentTimeMillis();

            // abort existing toast when necessary
            cancelBackPressToast();

            backPressToast = Toast.makeText(this, getString(R.string.id_2789), Toast.LENGTH_SHORT);
            backPressToast.show();
        }
    }

    /**
     * Can be called repeatedly: the reference is cleared after cancelling, so a second call does
     * nothing.
     */
    protected void cancelBackPressToast() {
        if (backPressToast != null) {
            backPressToast.cancel();
            backPressToast = null;
        }
    }

    public void regionChanged() {
        // Only recomputes the drawer's start-screen marker. The stored preference is replaced only
        // if the new drawer lacks that item or nothing was stored.
        setInitialFragment();
    }

    private class DrawerItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
            // The listener is attached to the drawer list, so the parent is that ListView and its
            // adapter supplies NavigationDrawerItem objects.
            ListView listView = (ListView) parent;
            ListAdapter adapter = listView.getAdapter();
            final NavigationDrawerItem item = (NavigationDrawerItem) adapter.getItem(position);

            final Class<? extends Fragment> fragment = item.getFragmentClass();

            // is fragment available as start screen?
            if (fragment != null && initialFragmentList.contains(fragment.getName())) {
                new AlertDialog.Builder(MainNavigationActivity.this,
                        R.style.LMPickerStyle).setTitle(getString(R.string.id_3170))
                        .setMessage(getString(R.string.id_3106, item.getTitle()))
                        .setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // set new start screen
                                getApp().getPrefUtility().writeStringToPreferences(PREF_INITIAL_FRAGMENT,
                                        BaseApp.getInstance().getStartFragmentIdentifier(fragment.getName()));
                                // Updates the drawer marker immediately, without waiting for the
                                // next onStart.
                                mDrawerAdapter.setStartScreenItem(fragment.getName());
                            }
                        }).setNegativeButton(getString(R.string.id_2738), null).show();

                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Nine fragments qualify. AboutRegionFragment, the last fallback of getDefaultFragment, is not
     * among them.
     */
    protected void initStartFragmetList() {
        // all fragments which are available as start screen
        initialFragmentList = new ArrayList<String>();
        initialFragmentList.add(ConnectionFragment.class.getName());
        initialFragmentList.add(StationMonitorFragment.class.getName());
        initialFragmentList.add(FavoriteFragment.class.getName());
        initialFragmentList.add(HistoryFragment.class.getName());
        initialFragmentList.add(ServiceFragment.class.getName());
        initialFragmentList.add(NetPlanListFragment.class.getName());
        initialFragmentList.add(ProductGroupsFragment.class.getName());
        initialFragmentList.add(ChargeTimeFragment.class.getName());
        initialFragmentList.add(MyTicketsFragment.class.getName());
    }
    
    protected void setInitialFragment() {
        Class<? extends Fragment> fragmentClass = getInitialFragment();

        // Nothing valid is stored yet, or the stored name could not be resolved. The region
        // default is used and persisted only if it is an allowed start screen. For example,
        // AboutRegionFragment would be marked but not saved.
        if (fragmentClass == null) {
            // initial fragment not set
            // write region default fragment to preferences
            fragmentClass = getDefaultFragment();

            if (initialFragmentList.contains(fragmentClass.getName())) {
                getApp().getPrefUtility().writeStringToPreferences(PREF_INITIAL_FRAGMENT,
                        BaseApp.getInstance().getStartFragmentIdentifier(fragmentClass.getName()));
            }
        }
        Log.v(LOG_TAG, "setInitialFragment to " + fragmentClass.getName());

        // first try to set list item
        if (!mDrawerAdapter.setStartScreenItem(fragmentClass.getName())) {
            // if not available in list, set corresponding default fragment again
            fragmentClass = getDefaultFragment();
            mDrawerAdapter.setStartScreenItem(fragmentClass.getName());
            // This fallback writes the class name itself, not a start fragment identifier.
            getApp().getPrefUtility().writeStringToPreferences(PREF_INITIAL_FRAGMENT, fragmentClass.getName());
        }
    }

    /**
     * Returns null when no preference is stored or when the mapped class name cannot be loaded;
     * the latter is also logged.
     */
    private Class<? extends Fragment> getInitialFragment() {
        String fragmentName = getApp().getPrefUtility().getStringFromPreferences(
                PREF_INITIAL_FRAGMENT, null);
        Class<? extends Fragment> c = null;
        if (fragmentName != null) {
            try {
                fragmentName = BaseApp.getInstance().getStartFragmentClassName(fragmentName);
                // asSubclass turns the loaded class into a Fragment subclass type, so callers can
                // pass it directly to onSwitchContent.
                c = Class.forName(fragmentName).asSubclass(Fragment.class);
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "Failed to get fragment from name " + fragmentName,
                        e);
            }
        }

        return c;
    }

    /**
     * Picks the first available module in a fixed order: connection, then station monitor.
     * AboutRegionFragment is used when the region offers neither, so the result is never null.
     */
    protected Class<? extends Fragment> getDefaultFragment() {
        Class<? extends Fragment> fragment;

        // connection is preferable
        if (isServerModuleAvailable(ServerModules.ModuleType.CONNECTION)) {
            fragment = ConnectionFragment.class;
        } else if (isServerModuleAvailable(ServerModules.ModuleType.STATIONMONITOR)) {
            fragment = StationMonitorFragment.class;
        } else {
            Log.e(LOG_TAG, "Neither connection nor station monitor module is available!");
            fragment = AboutRegionFragment.class;
        }

        return fragment;
    }

    /**
     * SubRegionPreferenceListener
     */
    @Override
    public void onSubRegionChanged(Fragment sender, SubRegion subRegion) {
    }

    /**
     * FavoriteListener
     */
    @Override
    public void onStationSelectedFromFavorites(ConnectionPoint station, View sourceView) {
        // Reuses the fragment instance from getFragment, sets the station with FAVORITE as source,
        // and only then switches to it.
        StationMonitorFragment stationMonitorFragment = (StationMonitorFragment) getFragment(StationMonitorFragment.class);
        stationMonitorFragment.setStation(station, null, SourceParam.FAVORITE, null);

        switchContent(stationMonitorFragment);
    }

    @Override
    public void onConnectionSelectedFromFavorites(ConnectionPoint origin, ConnectionPoint destination) {
        ConnectionFragment connectionFragment = (ConnectionFragment) getFragment(ConnectionFragment.class);
        // The same literal "DEP" is passed by every setConnection call in this activity.
        connectionFragment.setConnection(origin,
                destination, null, "DEP", SourceParam.FAVORITE);

        switchContent(connectionFragment);
    }

    @Override
    public void onTicketSelectedFromFavorites(String rebuyLink) {
        // The previous PrepareTicketOrder is replaced without being cancelled. Only the latest one
        // is cancelled in onStop.
        prepareTicketOrder = new PrepareTicketOrder(rebuyLink, "FAVORITE", this);
        prepareTicketOrder.prepareOrder();
    }

    @Override
    public void onAddressSelectedFromFavorites(ConnectionPoint address, View sourceView) {
        ConnectionFragment connectionFragment = (ConnectionFragment) getFragment(ConnectionFragment.class);
        // The origin is built with ConnectionPoint(true), and the address becomes the destination.
        // The source is DIRECT, not FAVORITE, as for POIs and for addresses from history.
        ConnectionPoint origin = new ConnectionPoint(true);
        connectionFragment.setConnection(origin,
                address, null, "DEP", SourceParam.DIRECT);

        switchContent(connectionFragment);
    }

    @Override
    public void onPOISelectedFromFavorites(ConnectionPoint poi, View sourceView) {
        ConnectionFragment connectionFragment = (ConnectionFragment) getFragment(ConnectionFragment.class);
        ConnectionPoint origin = new ConnectionPoint(true);
        connectionFragment.setConnection(origin,
                poi, null, "DEP", SourceParam.DIRECT);

        switchContent(connectionFragment);
    }

    /**
     * StationMonitorListener
     */
    @Override
    public void getConnectionFromStation(StationMonitorFragment stationMonitor, ConnectionPoint station) {
        // Without the connection module, the request is ignored without feedback.
        if (isServerModuleAvailable(ServerModules.ModuleType.CONNECTION)) {
            Intent intent = new Intent().setClass(this, getApp().getClassFor(ConnectionSearchActivity.class));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The station is sent as the "origin" extra of the connection search activity.
            intent.putExtra("origin", station);
            startActivity(intent);
        }
    }

    /**
     * MyTicketsListener
     */
    @Override
    public void onTicketSelected(MyTicketsFragment fragment, Ticket ticket) {
        Intent intent = new Intent(this, getClassFor(TicketDetailsActivity.class));
        // The ticket travels to the details screen as its JSON description string under the
        // "Ticket" extra.
        intent.putExtra("Ticket", ticket.getJsonDescription());
        startActivity(intent);
    }

    /**
     * HistoryListener
     */
    @Override
    public void onStationSelectedFromHistory(ConnectionPoint station, View sourceView) {
        StationMonitorFragment stationMonitorFragment = (StationMonitorFragment) getFragment(StationMonitorFragment.class);
        // Same flow as the favorites case, with HISTORY as source.
        stationMonitorFragment.setStation(station, null, SourceParam.HISTORY, null);
        switchContent(stationMonitorFragment);
    }

    @Override
    public void onConnectionSelectedFromHistory(ConnectionPoint origin, ConnectionPoint destination) {
        ConnectionFragment connectionFragment = (ConnectionFragment) getFragment(ConnectionFragment.class);
        connectionFragment.setConnection(origin,
                destination, null, "DEP", SourceParam.HISTORY);

        switchContent(connectionFragment);
    }

    @Override
    public void onAddressSelectedFromHistory(ConnectionPoint address, View sourceView) {
        ConnectionFragment connectionFragment = (ConnectionFragment) getFragment(ConnectionFragment.class);
        ConnectionPoint origin = new ConnectionPoint(true);
        connectionFragment.setConnection(origin,
                address, null, "DEP", SourceParam.DIRECT);

        switchContent(connectionFragment);
    }

    @Override
    public void onTicketSelectedFromHistory(String rebuyLink) {
        // Same as the favorites ticket path, tagged "HISTORY" instead of "FAVORITE".
        prepareTicketOrder = new PrepareTicketOrder(rebuyLink, "HISTORY", this);
        prepareTicketOrder.prepareOrder();
    }

    @Override
    public void onPOISelectedFromHistory(ConnectionPoint poi, View sourceView) {
        ConnectionFragment connectionFragment = (ConnectionFragment) getFragment(ConnectionFragment.class);
        ConnectionPoint origin = new ConnectionPoint(true);
        connectionFragment.setConnection(origin,
                poi, null, "DEP", SourceParam.DIRECT);

        switchContent(connectionFragment);
    }

    /**
     * ConnectionFragmentListener
     */
    @Override
    public void getStationMonitorFromConnectionFragment(ConnectionFragment connectionFragment, ConnectionPoint cp, DateTime dateTime) {
        // Opens a separate station monitor activity rather than switching the drawer fragment.
        Intent intent = new Intent().setClass(this, getApp().getClassFor(StationMonitorActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("station", cp);
        // The date is optional and is sent as epoch milliseconds; without it no "date" extra is
        // set.
        if (dateTime != null) {
            intent.putExtra("date", dateTime.getMillis());
        }
        intent.putExtra("source", SourceParam.CONNECTION.name());
        startActivity(intent);
    }

    /**
     * InfoListener
     */
    @Override
    public void onShowFaq(InfoListFragment infoList) {
        // Each info entry starts its own activity, resolved through getClassFor like the other
        // screens here.
        Intent intent = new Intent(this, getClassFor(FAQActivity.class));
        startActivity(intent);
    }

    @Override
    public void onShowAboutIxroLor(InfoListFragment infoList) {
        Intent intent = new Intent(this, getClassFor(AboutIxroLorActivity.class));
        startActivity(intent);
    }

    @Override
    public void onShowPrivacy(InfoListFragment infoList) {
        Intent intent = new Intent(this, getClassFor(PrivacyActivity.class));
        startActivity(intent);
    }

    @Override
    public void onShowImprint(InfoListFragment infoList) {
        Intent intent = new Intent(this, getClassFor(ImprintActivity.class));
        startActivity(intent);
    }

    @Override
    public void onShowTermsAndConditions(InfoListFragment infoList) {
        Intent intent = new Intent(this, getClassFor(TermsActivity.class));
        startActivity(intent);
    }

    @Override
    public void onShowRegionInfo(InfoListFragment infoList) {
        Intent intent = new Intent(this, getClassFor(AboutRegionActivity.class));
        startActivity(intent);
    }


    /**
     * SchemeListener
     */
    @Override
    public void onSchemeParameterError(Uri data) {
        // Invalid URIs are only logged, with no message to the user.
        Log.e(LOG_TAG, "Scheme URI is not valid: " + data.toString());
    }

    @Override
    public void onSchemeOtherRegion(String requestedRegion) {
        // Tells the user that the link targets another region, naming the requested region in the
        // dialog.
        new CustomDialogBuilder(this, getString(R.string.region_does_not_match, requestedRegion)).showDialog();
    }

    @Override
    public void onSchemeConnection(ConnectionPoint origin, ConnectionPoint destination) {
        // The module check reads the current region's modules directly. Without the connection
        // module, the link is ignored.
        ServerModulesUtils modules = new ServerModulesUtils(getApp().getRegion().getModules());
        if (modules.hasModule(ServerModules.ModuleType.CONNECTION)) {
            ConnectionFragment fragment = (ConnectionFragment) getFragment(ConnectionFragment.class);
            fragment.setConnection(origin, destination, null, "DEP", SourceParam.LINK);
            switchContent(fragment);
        }
    }

    @Override
    public void onSchemeStation(ConnectionPoint station) {
        // Without the station monitor module, the link is ignored.
        if (isServerModuleAvailable(ServerModules.ModuleType.STATIONMONITOR)) {
            StationMonitorFragment fragment = (StationMonitorFragment) getFragment(StationMonitorFragment.class);
            fragment.setStation(station, null, SourceParam.LINK, null);
            switchContent(fragment);
        }
    }

    @Override
    public void onSchemeTickets() {
        // Goes through onSwitchContent so that ProductGroupsHandler shows the ticket groups, as
        // when the item is picked from the drawer.
        onSwitchContent(ProductGroupsFragment.class);
    }
}
