/*
 * Builds the settings screen from several XML resources bound to the app's main shared-preferences
 * file, and wires preferences to actions. onCreate checks whether the region has the
 * station-monitor module; that check decides whether that section and its alarm-settings link
 * exist. It opens the region, sub-region and alarm activities through BaseApp.getClassFor. It asks
 * for confirmation before deleting history and mirrors the crash-reporting checkbox into
 * preferences. onResume refreshes the region and sub-region summaries each time the screen
 * returns, so changes made in the opened activities appear.
 */
package de.ixrolor.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.util.BasePrefKeys;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.ui.SetRegionActivity;
import de.ixrolor.ui.SetSubRegionActivity;
import de.ixrolor.ui.departure.AlarmSettingsActivity;
import de.ixrolor.uilib.R;

public class IxroLorPreferenceFragment extends PreferenceFragment {
    private Preference regionPreference;
    private Preference subregionPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Region region = BaseApp.getInstance().getRegion();
        final ServerModulesUtils mutil = new ServerModulesUtils(region.getModules());
        final boolean hasStationMonitor = mutil.hasModule(ServerModules.ModuleType.STATIONMONITOR);

        PreferenceManager preferenceManager = getPreferenceManager();
        // The file name has to be set before addPreferencesFromResource so the inflated
        // preferences read and write that file.
        preferenceManager.setSharedPreferencesName(BaseApp.getInstance().getPrefUtility().getMainPrefName());
        addPreferencesFromResource(R.xml.preferences_region);

        // The station-monitor section is added only when the region offers that module.
        if (hasStationMonitor) {
            addPreferencesFromResource(R.xml.preferences_station_monitor);
        }

        addPreferencesFromResource(R.xml.preferences_other);
        addPreferencesFromResource(R.xml.preferences_crashlytics);

        regionPreference = findPreference(BasePrefKeys.region);
        regionPreference.setEnabled(false); //the region can't be changed here, only the subregion

        if (regionPreference != null) {
            regionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    // getClassFor supplies the activity class to start for SetRegionActivity.
                    startActivity(new Intent(getActivity(), BaseApp.getInstance().getClassFor(SetRegionActivity.class)));
                    return true;
                }
            });
        }

        subregionPreference = findPreference(BasePrefKeys.subRegion);
        if (subregionPreference != null) {
            subregionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    // Opens the sub-region picker; onResume updates this summary once the user
                    // comes back.
                    startActivity(new Intent(getActivity(), BaseApp.getInstance().getClassFor(SetSubRegionActivity.class)));
                    return true;
                }
            });
        }



        // The alarm-settings entry exists only when the station-monitor section was added above.
        if (hasStationMonitor) {
            Preference alarmSettings = findPreference(BasePrefKeys.alarmSettings);
            if (alarmSettings != null) {
                alarmSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference pref) {
                        startActivity(new Intent(getActivity(), BaseApp.getInstance().getClassFor(AlarmSettingsActivity.class)));
                        return true;
                    }
                });
            }
        }

        Preference deleteHistory = findPreference(BasePrefKeys.deleteHistory);
        if (deleteHistory != null) {
            deleteHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    onDeleteHistoryClicked();
                    return true;
                }
            });
        }

        //flag for crashlytics
        Preference about = findPreference(BasePrefKeys.crashlytics);
        // instanceof also rejects null, so a missing preference is skipped.
        if (about instanceof CheckBoxPreference){
            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) about;
            // The stored flag is shown on open, defaulting to true when nothing has been saved
            // yet.
            checkBoxPreference.setChecked(BaseApp.getInstance().getPrefUtility().getBooleanFromPreferences(BasePrefKeys.crashlytics, true));
            checkBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    // Android toggles a CheckBoxPreference before calling this listener, so
                    // isChecked is the new state that gets saved.
                    BaseApp.getInstance().getPrefUtility().writeBooleanToPreferences(BasePrefKeys.crashlytics, checkBoxPreference.isChecked());
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.id_3170);
                    builder.setMessage(R.string.preferences_crashlytics_dialog_text);
                    builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Region region = BaseApp.getInstance().getRegion();
        // Summaries are set here rather than in onCreate so they update after returning from the
        // picker activities.
        regionPreference.setSummary(region.getName());
        SubRegion subregion = BaseApp.getInstance().getSubRegion();
        // An empty sub-region shows a blank summary instead of a name.
        subregionPreference.setSummary(subregion.isEmpty() ? "" : subregion.getName());
    }

    private void onDeleteHistoryClicked() {
        // Deletion happens only through the positive button of this confirmation dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle).create();
        alertDialog.setMessage(getString(R.string.id_3481));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.id_3115), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(final DialogInterface pInterface, final int pI) {
                // The helper gets the application context, and the history is deleted before the
                // toast confirms it.
                final HistoryDBHelper helper = new HistoryDBHelper(getActivity().getApplicationContext());
                helper.deleteHistory();
                Toast.makeText(getActivity(), getString(R.string.id_3498), Toast.LENGTH_SHORT).show();
            }
        });
        // The negative button does nothing beyond the dialog's own dismissal.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.id_3116), new AlertDialog.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        alertDialog.show();

    }
}
