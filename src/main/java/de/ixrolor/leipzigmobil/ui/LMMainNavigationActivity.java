/*
 * Main navigation screen: it extends the shared drawer activity and sends home-screen events,
 * drawer choices and fragment callbacks to the cached fragment or activity that handles each one.
 * On startup it adds the home fragment to the initial list and maps several fragment classes to
 * their handlers. It may also start crash reporting and may redirect first-time users to the intro
 * or the login screen. Map and list home views share one HomeFragment instance, which is told
 * whether to show its map. Sub-activities started for a result report back through
 * onActivityResult, keyed by the request codes below.
 */
package de.ixrolor.leipzigmobil.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoAdditionalInfo;
import de.ixrolor.baselib.server.IndiviualTransportModuleConfiguration;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.util.BasePrefKeys;
import de.ixrolor.leipzigmobil.BuildConfig;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.appintro.AppIntroActivity;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.objects.taxi.AvailableTaxiTransfer;
import de.ixrolor.leipzigmobil.taxi.search.TaxiSearchFragment;
import de.ixrolor.leipzigmobil.teilauto.search.TeilAutoSearchFragment;
import de.ixrolor.leipzigmobil.ui.base.NextBikeHandler;
import de.ixrolor.leipzigmobil.ui.base.StartMode;
import de.ixrolor.leipzigmobil.ui.base.TaxiHandler;
import de.ixrolor.leipzigmobil.ui.base.TeilAutoHandler;
import de.ixrolor.leipzigmobil.ui.fragment.LMConnectionFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMContactFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyTicketsFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMServiceFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMStationMonitorFragment;
import de.ixrolor.leipzigmobil.ui.fragment.SurroundingStationsFragment;
import de.ixrolor.leipzigmobil.ui.home.ConfigureShortCut;
import de.ixrolor.leipzigmobil.ui.home.HomeFragment;
import de.ixrolor.leipzigmobil.ui.home.ManageShortCutsFragment;
import de.ixrolor.leipzigmobil.ui.home.MapHomeFragment;
import de.ixrolor.leipzigmobil.ui.home.SelectShortCut;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookFragment;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeSurroundingFragment;
import de.ixrolor.leipzigmobil.ui.payment.LMMyTicketsHandler;
import de.ixrolor.leipzigmobil.ui.profile.LM_MyProfileFragment;
import de.ixrolor.leipzigmobil.ui.profile.LM_MyProfileHandler;
import de.ixrolor.leipzigmobil.ui.taxi.TaxiSearchActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoSearchActivity;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.FragmentCache;
import de.ixrolor.logic.HomeEvent;
import de.ixrolor.logic.ServiceHandler;
import de.ixrolor.payment.ui.MyTicketsFragment;
import de.ixrolor.payment.ui.ProductGroupsFragment;
import de.ixrolor.ui.connection.ConnectionList;
import de.ixrolor.ui.fragments.ConnectionFragment;
import de.ixrolor.ui.fragments.PlacesFilterSubFragment;
import de.ixrolor.ui.fragments.StationMonitorFragment;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.tormetra.tafdroid.Log;

import io.fabric.sdk.android.Fabric;

import org.joda.time.DateTime;

public class LMMainNavigationActivity extends MainNavigationActivity implements HomeFragment.HomeFragmentListener,
		ManageShortCutsFragment.ManageShortCutsListener, SurroundingStationsFragment.SurroundingStationsListener,
        LMMyTicketsFragment.LMMyTicketsListener, NextBikeSurroundingFragment.NextBikeSurroundingListener, PlacesFilterSubFragment.SubFilterListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to decide which visible
	 * fragment receives the returned data.
	 */
	private static final int REQUEST_SHOW_TRANSPORTFILTER = 10;

	private static final int REQUEST_EDIT_FAVORITE = 11;

	private static final int REQUEST_NEW_FAVORITE = 12;

	/**
	 * The super call must come first because it sets up mDrawer and initialFragmentList, which the
	 * lines below change.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Adds the home fragment to the fragments the base activity prepares at startup.
		initialFragmentList.add(HomeFragment.class.getName());

        // disable long-press action from abstract MainNavigationActivity
        mDrawer.setOnItemLongClickListener(null);

        // Crash reporting starts only in release builds and only while the preference is on; if it
        // was never set, it counts as on. A failure while starting it is logged and does not stop
        // startup.
        boolean isReleaseBuild = "release".equals(BuildConfig.BUILD_TYPE);

        boolean isActive = BaseApp.getInstance().getPrefUtility()
                .getBooleanFromPreferences(BasePrefKeys.crashlytics, true);
        if (isReleaseBuild && isActive) {
            Log.i(this.getClass().getName(), "Activate Fabric");
            try {
                Fabric.with(this, new Crashlytics());
            } catch (Exception e) {
                Log.i(this.getClass().getName(), "Crashlytics fail" + e.getMessage(), e);
            }
        }

        // The intro takes priority. The login screen opens only when the intro was already shown,
        // the launch intent carries firstStart, and no user is logged in.
        if (!getApp().getPrefUtility().getBooleanFromPreferences("is_intro_shown",
                false)) {
            Intent intent = new Intent(this, AppIntroActivity.class);
            startActivity(intent);
        } else if(this.getIntent().getBooleanExtra("firstStart", false) &&
                ! this.getApp().getUserProfile().isLoggedIn()){
            Intent intent = new Intent(this, this.getClassFor(LMLoginActivity.class));
            // Asks the login screen to offer continuing without a login.
            intent.putExtra("showNoLogin", true);
            startActivity(intent);
        }
    }

	@Override
	protected Class<? extends Fragment> getDefaultFragment() {
		return HomeFragment.class;
	}

    @Override
    protected void onPrepareFragmentCache(FragmentCache fragmentCache) {
        // The base cache is prepared first. Each handler added below is registered under a
        // fragment class name. ServiceHandler is created separately for the service and contact
        // fragments.
        super.onPrepareFragmentCache(fragmentCache);

        addFragmentHandler(LMServiceFragment.class.getName(), new ServiceHandler(this));
        addFragmentHandler(LMContactFragment.class.getName(), new ServiceHandler(this));

        TeilAutoHandler taHandler = new TeilAutoHandler(this);
        addFragmentHandler(TeilAutoSearchFragment.class.getName(), taHandler);

        addFragmentHandler(LM_MyProfileFragment.class.getName(), new LM_MyProfileHandler(this));
        addFragmentHandler(LMMyTicketsFragment.class.getName(), new LMMyTicketsHandler(this));

        NextBikeHandler nbHandler = new NextBikeHandler(this);
        addFragmentHandler(NextBikeBookFragment.class.getName(), nbHandler);

        TaxiHandler tHandler = new TaxiHandler(this);
        addFragmentHandler(TaxiSearchFragment.class.getName(), tHandler);
    }

    @Override
    protected void onSwitchContent(Class<? extends Fragment> fragmentClass) {
        // MapHomeFragment and HomeFragment share the cached HomeFragment instance, so both end up
        // showing that instance with the map opened or closed.
        if (HomeFragment.class.isAssignableFrom(fragmentClass)) {
            HomeFragment fr = (HomeFragment) getFragment(HomeFragment.class);
            if (MapHomeFragment.class.equals(fragmentClass)) {
                // A fragment that is not resumed cannot open or close its map now, so the choice
                // is stored and applied when it resumes.
                if (fr.isResumed()) {
                    fr.openMap();
                } else {
                    fr.setShowMapOnResume(true);
                }
            } else {
                if (fr.isResumed()) {
                    fr.closeMap();
                } else {
                    fr.setShowMapOnResume(false);
                }
            }
            switchContent(fr);
            // The drawer highlights the requested class, which may be MapHomeFragment, not the
            // HomeFragment class actually shown.
            markNavigationDrawerItem(fragmentClass);
        } else {
            super.onSwitchContent(fragmentClass);
        }
    }

	@Override
	public void onEvent(HomeEvent event) {
		IxroLorBaseFragment fragment = null;
		// NEXTBIKE, CARSHARING, FMS and MORE do their own navigation and leave fragment null. Any
		// unknown type falls back to the home fragment.
		if (event.getType() == HomeEvent.TYPE.HOME) {
			fragment = (HomeFragment) getFragment(HomeFragment.class);
        } else if (event.getType() == HomeEvent.TYPE.NEXTBIKE) {
            showNextBike();
        } else if (event.getType() == HomeEvent.TYPE.CARSHARING) {
            showTeilAuto();
        } else if (event.getType() == HomeEvent.TYPE.FMS) {
            showTaxi();
        } else if (event.getType() == HomeEvent.TYPE.TICKET) {
			fragment = (ProductGroupsFragment) getFragment(ProductGroupsFragment.class);
		} else if (event.getType() == HomeEvent.TYPE.MY_TICKETS) {
			fragment = (IxroLorBaseFragment) getFragment(MyTicketsFragment.class);
		} else if (event.getType() == HomeEvent.TYPE.MORE) {
			showMoreDialog();
		} else if (event.getType() == HomeEvent.TYPE.SURROUND) {
			fragment = (SurroundingStationsFragment) getFragment(SurroundingStationsFragment.class);
		} else {
			fragment = (HomeFragment) getFragment(HomeFragment.class);
		}
		// Skipped when one of the branches above already handled the navigation or did nothing
		// because a module is off.
		if (fragment != null) {
			switchContent(fragment);
		}
	}

	private void showMoreDialog() {
		ArrayAdapter<IxroLorBaseFragment> arrayAdapter = new ArrayAdapter<IxroLorBaseFragment>(this,
				android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1,
							parent, false);
				}
				((TextView) convertView.findViewById(android.R.id.text1)).setText("test");
				return convertView;
			}
		};
		// The dialog lists fragment instances; picking a row switches content to the instance at
		// that position.
		arrayAdapter.add(new StationMonitorFragment());
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.LMPickerStyle);
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IxroLorBaseFragment f = arrayAdapter.getItem(which);
				switchContent(f);
			}
		});
		builder.show();
	}

    public void showTeilAuto()
    {
        // The car-sharing screen opens only if the current region's server modules configure
        // individual transport with a TEILAUTO provider; otherwise the call does nothing.
        // showNextBike and showTaxi follow the same pattern for their providers.
        ServerModules modules = BaseApp.getInstance().getRegion().getModules();
        ServerModulesUtils moduleUtils = new ServerModulesUtils(modules);

        IndiviualTransportModuleConfiguration ivConfig = moduleUtils.getIndividualTransportConfiguration();
        if(ivConfig != null && ivConfig.hasProvider(IndiviualTransportModuleConfiguration.IV_TYPE.TEILAUTO)){
            TeilAutoSearchFragment fragment = (TeilAutoSearchFragment) getFragment(TeilAutoSearchFragment.class);
            switchContent(fragment);
        }
    }

    public void showNextBike()
    {
        ServerModules modules = BaseApp.getInstance().getRegion().getModules();
        ServerModulesUtils moduleUtils = new ServerModulesUtils(modules);

        IndiviualTransportModuleConfiguration ivConfig = moduleUtils.getIndividualTransportConfiguration();
        if(ivConfig != null && ivConfig.hasProvider(IndiviualTransportModuleConfiguration.IV_TYPE.NEXTBIKE)) {

            NextBikeBookFragment fragment = (NextBikeBookFragment) getFragment(NextBikeBookFragment.class);
            switchContent(fragment);
        }
    }

    public void showTaxi()
    {
        ServerModules modules = BaseApp.getInstance().getRegion().getModules();
        ServerModulesUtils moduleUtils = new ServerModulesUtils(modules);

        IndiviualTransportModuleConfiguration ivConfig = moduleUtils.getIndividualTransportConfiguration();
        if(ivConfig != null && ivConfig.hasProvider(IndiviualTransportModuleConfiguration.IV_TYPE.FMS)) {

            TaxiSearchFragment fragment = (TaxiSearchFragment) getFragment(TaxiSearchFragment.class);
            switchContent(fragment);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Transport filter results are used only on RESULT_OK and only when the current content is
		// the home or connection fragment. Results for edited or new favorites refresh the
		// shortcut list regardless of result code. Other codes go to the base class.
		switch (requestCode) {
            case REQUEST_SHOW_TRANSPORTFILTER:
                if (resultCode == RESULT_OK) {
                    if (getContent() instanceof HomeFragment) {
                        ((HomeFragment) getContent()).onTransportFilterResult(data);
                    } else if (getContent() instanceof LMConnectionFragment) {
                        ((LMConnectionFragment) getContent()).onTransportFilterResult(data);
                    }
                }
				break;
			case REQUEST_EDIT_FAVORITE:
			case REQUEST_NEW_FAVORITE:
				if (getContent() instanceof ManageShortCutsFragment) {
					((ManageShortCutsFragment) getContent()).updateList();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void showConnectionFragment(HomeFragment fragment, ConnectionPoint origin, ConnectionPoint destination,
			String ptTransportType, String ivTransportType, DateTime searchDate, String searchMode,
			SourceParam source, boolean returnJourney, int dwellingTime, int favoriteCarClass) {
		// Nothing happens when the region has no connection module.
		if (isServerModuleAvailable(ServerModules.ModuleType.CONNECTION)) {
			// Valid parameters open the connection list as its own activity. Otherwise the
			// connection fragment opens prefilled with the given points, "DEP" and the source, so
			// the user can complete the search.
			if (isConnectionParamsValid(origin, destination)) {
				Intent intent = new Intent().setClass(LMMainNavigationActivity.this, getApp().getClassFor(ConnectionList.class));
				intent.putExtra("origin", origin);
				intent.putExtra("destination", destination);
				intent.putExtra("transportType", ptTransportType);
				intent.putExtra("ivTransportType", ivTransportType);
				intent.putExtra("returnJourney", returnJourney);
				intent.putExtra("dwellingTime", dwellingTime);
				// A missing date is sent as 0 ms, and a missing source as SourceParam.DIRECT, so
				// the receiver always gets a value.
				intent.putExtra("date", searchDate == null ? 0L : searchDate.getMillis());
				intent.putExtra("mode", searchMode);
				intent.putExtra("source", source == null ? SourceParam.DIRECT.name() : source.name());
				intent.putExtra("favoriteCarClass", favoriteCarClass);
				startActivity(intent);
			} else {
				// The cast assumes the fragment cache returns an LMConnectionFragment when asked
				// for ConnectionFragment.
				LMConnectionFragment connectionFragment = (LMConnectionFragment) getFragment(ConnectionFragment.class);
				connectionFragment.setConnection(origin, destination, null, "DEP", source);
				switchContent(connectionFragment);
			}
		}
	}

	@Override
	public void showTransportFilter(HomeFragment fragment, ConnectionPoint origin, ConnectionPoint destination) {
		Intent intent = new Intent(this, getClassFor(LMTransportFilterActivity.class));
		intent.putExtra("origin", origin);
		intent.putExtra("destination", destination);
		// The current search settings come from the home fragment, so the filter screen starts
		// from the same date, return-journey flag, dwelling time and mode.
		DateTime date = fragment.getSearchDate();
		intent.putExtra("date", date == null ? 0L : date.getMillis());
		intent.putExtra("returnJourney", fragment.isReturnJourney());
		// Dwelling time is sent only when positive; if it is 0 the extra is left out.
		if (fragment.getDwellingTime() > 0) {
			intent.putExtra("dwellingTime", fragment.getDwellingTime());
		}
		intent.putExtra("mode", fragment.getSearchMode());
		startActivityForResult(intent, REQUEST_SHOW_TRANSPORTFILTER);
	}


    @Override
    public void showTeilAuto(HomeFragment fragment, SearchPoi poi) {
        Intent intent = new Intent(this, getClassFor(TeilAutoSearchActivity.class));
        intent.putExtra("station", poi);
        // City id and name are added only when the POI carries car-sharing extra info; otherwise
        // only the station is sent.
        if(poi.getAdditionalInfoTransfer() instanceof TeilAutoAdditionalInfo) {
            intent.putExtra("city_name", ((TeilAutoAdditionalInfo) poi.getAdditionalInfoTransfer()).getCity().getName());
            intent.putExtra("city_id", ((TeilAutoAdditionalInfo) poi.getAdditionalInfoTransfer()).getCity().getId());
        }
        startActivity(intent);
    }

    @Override
    public void showTaxi(HomeFragment fragment, SearchPoi poi) {
        Intent intent = new Intent(this, getClassFor(TaxiSearchActivity.class));
        // The three showTaxi overloads open the same taxi search screen, passing the start point
        // under a different extra key: start, station or address.
        intent.putExtra("start", poi);
        startActivity(intent);
    }
    @Override
    public void showTaxi(HomeFragment fragment, SearchStation station) {
        Intent intent = new Intent(this, getClassFor(TaxiSearchActivity.class));
        intent.putExtra("station", station);
        startActivity(intent);
    }

    @Override
    public void showTaxi(HomeFragment fragment, SearchAddress address) {
        Intent intent = new Intent(this, getClassFor(TaxiSearchActivity.class));
        intent.putExtra("address", address);
        startActivity(intent);
    }


    @Override
	public void onBackPressed() {
		HomeFragment homeFragment = (HomeFragment) getFragment(HomeFragment.class);
		// Back on any other screen returns to home. On home, the first press opens the drawer and
		// a press with the drawer open finishes the activity.
		if (homeFragment.equals(getContent())) {
			if (isNavigationDrawerOpen()) {
				getApp().onLastActivityFinished();
				finish();
			} else {
				openNavigationDrawer();
			}
		} else {
			switchContent(homeFragment);
		}
	}

	@Override
	public void openStationSelection() {
		// Switches to the station monitor in search mode, but only when the region has a station
		// monitor module.
		if (isServerModuleAvailable(ServerModules.ModuleType.STATIONMONITOR)) {
			LMStationMonitorFragment stationMonitorFragment = (LMStationMonitorFragment) getFragment(StationMonitorFragment.class);
			stationMonitorFragment.setStartMode(StartMode.SEARCH);
			switchContent(stationMonitorFragment);
		}
	}

	@Override
	public void onTaxiSelected(AvailableTaxiTransfer availableTaxiTransfer) {

	}

	@Override
	public void onEditShortCut(ManageShortCutsFragment fragment, int position, HomeScreenFavorite favorite) {
		// The favorite and its list position are sent so the result can be matched back; a result
		// refreshes the shortcut list.
		Intent intent = new Intent(this, ConfigureShortCut.class);
		intent.putExtra("object", favorite);
		intent.putExtra("index", position);
		startActivityForResult(intent, REQUEST_EDIT_FAVORITE);
	}

	@Override
	public void onShortCutSelected(ManageShortCutsFragment fragment, HomeScreenFavorite favorite,
			boolean addAsOrigin) {
		HomeFragment homeFragment = (HomeFragment) getFragment(HomeFragment.class);
		// The chosen favorite fills either the origin or the destination of the home search, then
		// home is shown.
		if (addAsOrigin) {
			homeFragment.setOrigin(favorite);
		} else {
			homeFragment.setDestination(favorite);
		}
		switchContent(homeFragment);
	}

	@Override
	public void onCreateShortCut(ManageShortCutsFragment fragment) {
		// The next free index is the current favorite count; for example, with 3 favorites the new
		// one gets index 3.
		int index = HomeScreenFavorite.count();
		Intent intent = new Intent(this, SelectShortCut.class);
		intent.putExtra("index", index);
		startActivityForResult(intent, REQUEST_NEW_FAVORITE);
	}

	/**
	 * Both points must exist and be valid, and they must not both be the current location. If
	 * origin is the current location the pair is valid; otherwise names must differ ignoring case,
	 * so "Hauptbahnhof" to "HAUPTBAHNHOF" is rejected.
	 */
	protected boolean isConnectionParamsValid(ConnectionPoint origin, ConnectionPoint destination) {
		if (origin == null || !origin.isValid() || destination == null || !destination.isValid()) {
			return false;
		}
		if (origin.isCurrentLocation() && destination.isCurrentLocation()) {
			return false;
		}
		if (origin.isCurrentLocation() || !origin.getName().equalsIgnoreCase(destination.getName())) {
			return true;
		}
		return false;
	}


    @Override
    public void onServerError(String message) {

    }

    @Override
    public void onNoBookingsAvailable() {

    }

    @Override
    public void onBikeSelected(String bikeId) {

    }

    @Override
    public void onPOIClicked(PoiCategory poiCategory, boolean clicked) {

    }

    @Override
    public void onPOILongPress(PoiCategory category) {

    }
}
