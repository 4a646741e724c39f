/*
 * Builds the navigation drawer for the current region: each entry ties an icon and a label to a
 * fragment class, and header items group the entries into sections. The region's server modules
 * decide which optional entries appear. Home, map, surrounding stations, shortcut management,
 * settings, contact, feedback and info are added unconditionally, and entries are added in the
 * order of the calls in addItems.
 */
package de.ixrolor.leipzigmobil.ui.base;

import android.content.Context;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.server.IndiviualTransportModuleConfiguration;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.taxi.search.TaxiSearchFragment;
import de.ixrolor.leipzigmobil.teilauto.search.TeilAutoSearchFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMContactFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyTicketsFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMServiceFragment;
import de.ixrolor.leipzigmobil.ui.fragment.SurroundingStationsFragment;
import de.ixrolor.leipzigmobil.ui.home.HomeFragment;
import de.ixrolor.leipzigmobil.ui.home.ManageShortCutsFragment;
import de.ixrolor.leipzigmobil.ui.home.MapHomeFragment;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookFragment;
import de.ixrolor.logic.DrawerListItems;
import de.ixrolor.payment.ui.ProductGroupsFragment;
import de.ixrolor.payment.ui.registration.MyProfileFragment;
import de.ixrolor.ui.fragments.ConnectionFragment;
import de.ixrolor.ui.fragments.FeedbackFragment;
import de.ixrolor.ui.fragments.InfoListFragment;
import de.ixrolor.ui.fragments.NetPlanListFragment;
import de.ixrolor.ui.fragments.SettingsFragment;
import de.ixrolor.ui.fragments.StationMonitorFragment;

public class LMDrawerListItems extends DrawerListItems {
	private static final long serialVersionUID = 1L;

	public LMDrawerListItems(Context context) {
		super(context);
	}

	@Override
	protected void addItems(Context context) {
		// add click targets to fragments....
		ServerModules modules = BaseApp.getInstance().getRegion().getModules();
		// Every module check below goes through this one wrapper around the region's module set,
		// so all of them see the same configuration.
		ServerModulesUtils moduleUtils = new ServerModulesUtils(modules);
		
		add(createListItem(context, R.drawable.slm_home_w, R.string.id_301, HomeFragment.class));

		add(createHeaderItem(context, R.string.id_200));	
		if (moduleUtils.hasModule(ServerModules.ModuleType.CONNECTION)) {
			add(createListItem(context, R.drawable.slm_verbindung_w, R.string.id_180, ConnectionFragment.class));
		}

		add(createListItem(context, R.drawable.ab_map, R.string.lm_slm_map, MapHomeFragment.class));
		
		// The payment check is stored because it controls two entries: product groups here and my
		// tickets after the individual-transport block. The profile entry further down queries the
		// module set again and gets the same answer.
		boolean hasPayment = moduleUtils.hasModule(ServerModules.ModuleType.PAYMENT);
		if (hasPayment) {
			add(createListItem(context, R.drawable.slm_buy_w, R.string.id_2682, ProductGroupsFragment.class));	
		}

		add(createListItem(context, R.drawable.slm_surround_w, R.string.id_300, SurroundingStationsFragment.class));
		
		// A null configuration skips the car-sharing, bike and taxi entries entirely. Otherwise
		// each of them is added only when its provider is listed, always in the fixed order car,
		// bike, taxi.
		IndiviualTransportModuleConfiguration ivConfig = moduleUtils.getIndividualTransportConfiguration();
		if(ivConfig != null){
			boolean nextBike = ivConfig.hasProvider(IndiviualTransportModuleConfiguration.IV_TYPE.NEXTBIKE);
			boolean teilAuto = ivConfig.hasProvider(IndiviualTransportModuleConfiguration.IV_TYPE.TEILAUTO);
			// The FMS provider type is the one that enables the taxi entry.
			boolean taxi = ivConfig.hasProvider(IndiviualTransportModuleConfiguration.IV_TYPE.FMS);
			if (teilAuto) {
				add(createListItem(context, R.drawable.slm_car, R.string.id_001, TeilAutoSearchFragment.class));
			}
			if (nextBike) {
				add(createListItem(context, R.drawable.slm_bike, R.string.id_002, NextBikeBookFragment.class));
			}
			if (taxi) {
				add(createListItem(context, R.drawable.slm_taxi, R.string.id_720, TaxiSearchFragment.class));
			}
		}

		if (hasPayment) {
			add(createListItem(context, R.drawable.slm_meinefahrkarten_w, R.string.lm_slm_my_tickets, LMMyTicketsFragment.class));	
		}

		// Headers are added even when every optional entry under them is missing. For example,
		// without the STATIONMONITOR, MAPS and SERVICE modules the id_2651 header is followed
		// directly by the id_2686 header.
		add(createHeaderItem(context, R.string.id_2651));
		if (moduleUtils.hasModule(ServerModules.ModuleType.STATIONMONITOR)) {
			add(createListItem(context, R.drawable.slm_haltestelle_w, R.string.id_2678, StationMonitorFragment.class));
		}
		if (moduleUtils.hasModule(ServerModules.ModuleType.MAPS)) {
			add(createListItem(context, R.drawable.slm_netzplan_w, R.string.id_2681, NetPlanListFragment.class));
		}
		if (moduleUtils.hasModule(ServerModules.ModuleType.SERVICE)) {
			add(createListItem(context, R.drawable.slm_info_w, R.string.lm_slm_info, LMServiceFragment.class));
		}
				
		add(createHeaderItem(context, R.string.id_2686));
				
		if (moduleUtils.hasModule(ServerModules.ModuleType.PAYMENT)) {
			add(createListItem(context, R.drawable.slm_leer, R.string.id_2653, MyProfileFragment.class));
		}

		// Shortcut management and settings are always present, so the id_2686 section is never
		// empty.
		add(createListItem(context, R.drawable.slm_leer, R.string.id_181, ManageShortCutsFragment.class));

		add(createListItem(context, R.drawable.slm_leer, R.string.id_2686, SettingsFragment.class));

		add(createHeaderItem(context, R.string.id_2654));

		add(createListItem(context, R.drawable.slm_leer, R.string.lm_slm_contact, LMContactFragment.class));

		add(createListItem(context, R.drawable.slm_leer, R.string.id_202, FeedbackFragment.class));

		add(createListItem(context, R.drawable.slm_leer, R.string.id_3482, InfoListFragment.class));
	}
}
