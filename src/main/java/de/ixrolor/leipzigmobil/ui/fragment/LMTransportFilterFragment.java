package de.ixrolor.leipzigmobil.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.objects.TransportType;
import de.ixrolor.baselib.logic.objects.TransportTypeContainer;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.ixrolor.baselib.util.ResourceTools;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.DateAndTime;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

/**
 * Fragment for display a transportation filter settings.
 * Allows to choose a date, time, {@link #mode} (arrival/departure) and show
 * an list of {@link TransportType}s.
 * Should be embedded in an Activity that implements the {@link LMTransportFilterListener}.
 */

public class LMTransportFilterFragment extends IxroLorBaseFragment {


    /**
     * The source {@link TRANSPORT_FILTER_SOURCE} for transportation information.
     * Depending on this value the choices might differ.
     */
    private TRANSPORT_FILTER_SOURCE source;

    /**
     * PT selection mask as a string of flags. It is loaded from preferences or taken from the
     * container's default mask. Its length fixes where the PT part ends inside the combined
     * selection.
     */
    public String currentPtSelection = null;
    /**
     * IV selection mask. For the station monitor it is reset to null in onActivityCreated, and
     * only the PT mask is stored.
     */
    public String currentIvSelection = null;
    private TransportTypeContainer transportTypeContainer;
    private TransportTypeContainer ivTransportTypeContainer;
    /**
     * One flag per grid item. PT types come first, then IV types, in the same order as the list
     * from getTransportTypes.
     */
    public boolean[] transportSelection;
    public DateTime connectionTime = null;
    public String mode;
    public boolean returnJourney;
    /**
     * Dwelling time in minutes. It is shown and picked in whole hours.
     */
    public int dwellingTime;
    private static final int MAX_DWELLING_TIME = 24*60;
    private Button dateButton;
    private Button timeButton;
    private RadioButton depButton;
    private RadioButton arrButton;
    private TextView dwellingTimeTextView;

    /**
     * Either connections or station monitors.
     */
    public enum TRANSPORT_FILTER_SOURCE {CONNECTION, STATION_MONITOR}

    /**
     * The listener that must be notified if user applies settings.
     * Must be implemented by Activities that use this Fragment.
     */
    public interface LMTransportFilterListener extends IxroLorBaseListener {
        /**
         * Is called when user confirms the settings.
         *
         * @param fragment      the current fragment
         * @param ptSelection   the pt selection String as bit mask
         * @param ivSelection   the iv selection String as bit mask
         * @param connectionTime the chosen date and time
         * @param mode           departure / arrival mode
         * @param returnJourney  whether a return trip is requested
         * @param dwellingTime   in minutes
         */
        void onApplyTransportFilter(Fragment fragment, String ptSelection, String ivSelection, DateTime connectionTime, String mode, boolean returnJourney, int dwellingTime);
    }

    /** the specific listener, taken from mListener in onAttach */
    protected LMTransportFilterListener transportFilterListener;

    /**
     * @return defines for which module this fragment is intended
     */
    @Override
    public String getPiwikTyp() {
        return "Conection";
    }

    /**
     * Creates a new instance of this fragment
     */
    public LMTransportFilterFragment() {

    }

    /**
     * Sets the current transport selections as predefined bit mask {@link TransportTypeContainer#createTypesSelectionString(boolean[])}
     *
     * @param currentPtSelection current pt selection
     * @param currenIvSelection  current iv selection
     */
    public void setTransportFilter(String currentPtSelection, String currenIvSelection) {
        this.currentPtSelection = currentPtSelection;
        this.currentIvSelection = currenIvSelection;
    }


    /**
     * Sets the source for transportation information.
     *
     * @param source the source {@link TRANSPORT_FILTER_SOURCE}
     */
    public void setSource(TRANSPORT_FILTER_SOURCE source) {

        this.source = source;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // ensures that you have implemented the listener
        try {
            // mListener is set by the base class. Recasting it here keeps a typed reference for
            // onApplyTransportFilter, and a wrong activity fails at attach time with a message
            // naming the required interface.
            transportFilterListener = (LMTransportFilterListener) mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(mListener
                    + " must implement " + LMTransportFilterListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Return layout
        return inflater.inflate(R.layout.lm_transport_filter_fragment, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        depButton = (RadioButton) getView().findViewById(R.id.connection_mode_dep);
        arrButton = (RadioButton) getView().findViewById(R.id.connection_mode_arr);

        // Both buttons are set before their listeners are attached, so this initial state does not
        // write to mode. If mode matches neither value exactly, both stay unchecked until
        // updateTimeView checks one at the end of setup.
        depButton.setChecked("DEP".equals(mode));
        arrButton.setChecked("ARR".equals(mode));
        depButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A radio switch fires on both buttons, one unchecking and one checking. Both
                // listeners then agree on the resulting mode.
                mode = (isChecked) ? "DEP" : "ARR";
            }
        });

        arrButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mode = (isChecked) ? "ARR" : "DEP";
            }
        });

        //Get the server modules of the current region
        ServerModules modules = getApp().getRegion().getModules();

        //Filter containers
        if (source == TRANSPORT_FILTER_SOURCE.STATION_MONITOR) {
            // The station monitor has only a PT filter, so any IV selection is dropped.
            currentPtSelection = getApp().getPrefUtility().getStringFromPreferences("station_pt_filter", null);
            currentIvSelection = null;
            transportTypeContainer = new ServerModulesUtils(modules).getStationMonitorsTypeContainer();

        } else {
            //should be Connection
            BasePreferencesUtility prefUtil = getApp().getPrefUtility();
            // A null result means nothing has been stored yet. The container default is then used
            // below.
            currentPtSelection = prefUtil.getStringFromPreferences("connection_pt_filter", null);
            currentIvSelection = prefUtil.getStringFromPreferences("connection_iv_filter", null);
            transportTypeContainer = new ServerModulesUtils(modules).getConnectionsTypeContainer();
            ivTransportTypeContainer = new ServerModulesUtils(modules).getConnectionsIvTypeContainer();

        }
        //Modify Transport filter grid data
        ArrayList<TransportType> transportTypes = getTransportTypes( transportTypeContainer,  ivTransportTypeContainer);
        //Lade standard wenn keine Auswahl gespeichert wurde
        if (currentPtSelection == null && transportTypeContainer != null) {
            currentPtSelection = transportTypeContainer.getDefaultMask();
        }
        if (currentIvSelection == null && ivTransportTypeContainer != null) {
            currentIvSelection = ivTransportTypeContainer.getDefaultMask();
        }


        transportSelection = getTransportSelection();

        //build gridview
        GridView lv = (GridView) getView().findViewById(R.id.connection_settings_transport_types);
        lv.setAdapter(new TransportTypeAdapter(getActivity(), transportTypes, transportSelection));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter holds this same array, so toggling here also drives later redraws.
                // The alpha is set directly so the cell changes at once: 1 is selected, 0.3 is
                // deselected.
                LMTransportFilterFragment.this.transportSelection[position] = !LMTransportFilterFragment.this.transportSelection[position];
                View imageView = view.findViewById(R.id.connection_settings_item_icon);
                if (imageView != null) {
                    imageView.setAlpha(LMTransportFilterFragment.this.transportSelection[position] ? 1f : 0.3f);
                }
            }
        });

        // Apply the current settings
        Button okButton = (Button) getView().findViewById(R.id.connection_settings_apply);
        okButton.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newMask = createTransportSelectionString(transportSelection);
                // With nothing selected, a dialog is shown and the listener is not called.
                if (isEmptySelection(transportSelection)) {
                    new CustomDialogBuilder(getActivity(), getString(R.string.id_2658)).showDialog();
                } else {
                    // The combined mask is split by the lengths of the current masks. For example,
                    // with PT length 5 and IV length 3, the mask "11010011" gives PT "11010" and
                    // IV "011".
                    String ptMask = newMask.substring(0,currentPtSelection.length());
                    String ivMask = currentIvSelection == null ? null : newMask.substring(currentPtSelection.length(), (currentPtSelection.length() + currentIvSelection.length()));

                    transportFilterListener.onApplyTransportFilter(LMTransportFilterFragment.this, ptMask, ivMask, connectionTime, mode, returnJourney, dwellingTime);
                }
            }

        });

        //build date picker
        dateButton = (Button) getView().findViewById(R.id.date);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        //build time picker
        timeButton = (Button) getView().findViewById(R.id.time);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        dwellingTimeTextView = (TextView) getView().findViewById(R.id.dwelling_time);
        // Minutes are shown as whole hours by integer division: 90 gives "1".
        dwellingTimeTextView.setText(getString(R.string.dwelling_time, String.valueOf(dwellingTime/60)));
        // The dwelling time only applies to a return trip, so it can be edited only while the box
        // is checked.
        dwellingTimeTextView.setEnabled(returnJourney);
        dwellingTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDwellingTimePicker();
            }
        });

        CheckBox returnBox = (CheckBox) getView().findViewById(R.id.return_trip_check);
        returnBox.setChecked(returnJourney);
        dwellingTimeTextView.setEnabled(returnJourney);
        returnBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                returnJourney = isChecked;
                dwellingTimeTextView.setEnabled(isChecked);
            }
        });

        // Fills the date and time buttons and checks departure when mode is null.
        updateTimeView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The selection is stored on every pause, even if the user never pressed apply.
        storeTransportFilter();
    }


    /**
     * Stores the currents settings in the preferences
     */
    private void storeTransportFilter() {
        String newMask = createTransportSelectionString(transportSelection);
        // currentPtSelection is replaced before its length is used on the next line. The new value
        // has the same length, so the IV offset does not change.
        currentPtSelection = newMask.substring(0,currentPtSelection.length());
        currentIvSelection = currentIvSelection == null ? null : newMask.substring(currentPtSelection.length(), (currentPtSelection.length() + currentIvSelection.length()));

        // Station monitor and connections keep separate preference keys. The station monitor
        // stores no IV mask.
        if (source == TRANSPORT_FILTER_SOURCE.STATION_MONITOR) {
            BasePreferencesUtility prefUtil = getApp().getPrefUtility();
            prefUtil.writeStringToPreferences("station_pt_filter", currentPtSelection);
        } else {
            BasePreferencesUtility prefUtil = getApp().getPrefUtility();
            prefUtil.writeStringToPreferences("connection_pt_filter", currentPtSelection);
            prefUtil.writeStringToPreferences("connection_iv_filter", currentIvSelection);
        }
    }

    /**
     * returns true if selection is empty
     *
     * @param selection the bool array
     */
    protected boolean isEmptySelection(boolean[] selection) {
        // An empty array counts as an empty selection.
        for (boolean b : selection) {
            if (b) {
                return false;
            }
        }
        return true;
    }


    /**
     * Refresh date and time in GUI
     */
    private void updateTimeView() {
        dateButton.setText(DateAndTime.getInstance().getDateString(getContext(), connectionTime, true));
        timeButton.setText(DateAndTime.getInstance().getTimeString(getContext(), connectionTime));
        // Null mode shows departure. Any value other than "DEP", ignoring case, shows arrival,
        // while the setup at creation matches exactly.
        if (mode != null) {
            if (mode.equalsIgnoreCase("DEP")) {
                depButton.setChecked(true);
            } else {
                arrButton.setChecked(true);
            }
        } else {
            depButton.setChecked(true);
        }
    }

    /**
     * Create and show a DatePickerDialog
     */
    protected void showDatePicker() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                setDate(year, month, day);
            }
        };

        // The picker opens at today's date, not at connectionTime.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog newFragment = new DatePickerDialog(getActivity(), R.style.LMPickerStyle, listener, year, month, day);
        newFragment.show();

    }

    /**
     * Create and show a TimePickerDialog
     */
    @SuppressWarnings("deprecation")
    protected void showTimePicker() {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                setTime(hourOfDay, minute);
            }
        };
        // The picker opens at the current time, in 24-hour format when the device uses it.
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog newFragment = new TimePickerDialog(getActivity(), R.style.LMPickerStyle, listener, hour, minute, DateFormat.is24HourFormat(getActivity()));
        newFragment.show();
    }

    /**
     * Helper method to get the transport selection boolean array
     *
     * @return the boolean array with active state for each item
     */
    private boolean[] getTransportSelection() {
        // A null container contributes no flags, so its types get no entries in the result.
        boolean[] transportSelection = new boolean[0];
        boolean[] ivTransportSelection = new boolean[0];
        if (transportTypeContainer != null) {
            transportSelection = transportTypeContainer.createTypesSelectionArray(currentPtSelection);
        }
        if (ivTransportTypeContainer != null) {
            ivTransportSelection = ivTransportTypeContainer.createTypesSelectionArray(currentIvSelection);
        }
        boolean[] result = new boolean[transportSelection.length + ivTransportSelection.length];
        Arrays.fill(result, true);
        System.arraycopy(transportSelection, 0, result, 0, transportSelection.length);
        System.arraycopy(ivTransportSelection, 0, result, transportSelection.length, ivTransportSelection.length);
        return result;
    }


    /**
     * Returns a String which stores the type selection - use
     * {@link TransportTypeContainer#createTypesSelectionString(boolean[])}
     *
     * @return a String that stores the current state
     */

    public String createTransportSelectionString(boolean[] selection) {
        // The combined selection is split at the length of the PT reduced mask, and the rest is
        // IV. A null IV container adds nothing to the mask.
        boolean[] transportSelection = new boolean[transportTypeContainer.getReducedMask().length()];
        boolean[] ivTransportSelection = new  boolean[ivTransportTypeContainer != null ? ivTransportTypeContainer.getReducedMask().length() : 0];
        System.arraycopy(selection, 0, transportSelection, 0, transportSelection.length);
        System.arraycopy(selection, transportSelection.length, ivTransportSelection, 0, ivTransportSelection.length);
        String mask = transportTypeContainer.createTypesSelectionString(transportSelection);
        String ivMask = ivTransportTypeContainer != null ? ivTransportTypeContainer.createTypesSelectionString(ivTransportSelection) : "";
        return mask + ivMask;
    }

    /**
     * The order, PT then IV, must match getTransportSelection, because a grid position indexes the
     * flag array directly.
     */
    private ArrayList<TransportType> getTransportTypes(TransportTypeContainer transportTypeContainer, TransportTypeContainer ivTransportTypeContainer) {
        ArrayList<TransportType> transportTypes = new ArrayList<>();
        if (transportTypeContainer != null) {
            transportTypes.addAll(transportTypeContainer.getTransportTypes());
        }
        if (ivTransportTypeContainer != null) {
            transportTypes.addAll(ivTransportTypeContainer.getTransportTypes());
        }
        return transportTypes;
    }


    /**
     * Sets the date in this.connectionTime
     *
     * @param year       the year
     * @param month      the month
     * @param dayOfMonth day of month
     */
    protected void setDate(int year, int month, int dayOfMonth) {
        // Without a set connection time, the date is applied to the current moment, so that
        // moment's time of day is kept.
        DateTime oldDateTime = new DateTime();
        if (connectionTime != null) {
            oldDateTime = connectionTime;
        }
        // DateTime is immutable, so the fields are changed on a mutable copy.
        MutableDateTime mutable = oldDateTime.toMutableDateTime();
        mutable.setYear(year);
        // DatePicker months start at 0 and Joda months start at 1: 0 becomes January.
        mutable.setMonthOfYear(month + 1);
        mutable.setDayOfMonth(dayOfMonth);
        connectionTime = mutable.toDateTime();
        updateTimeView();
    }

    /**
     * Sets the date and time in this.connectionTime
     *
     * @param hourOfDay the hour
     * @param minute    the minute
     */
    protected void setTime(int hourOfDay, int minute) {
        DateTime oldDateTime = new DateTime();
        if (connectionTime != null) {
            oldDateTime = connectionTime;
        }
        MutableDateTime mutable = oldDateTime.toMutableDateTime();
        // The date, seconds and milliseconds of the previous value are kept.
        mutable.setHourOfDay(hourOfDay);
        mutable.setMinuteOfHour(minute);
        connectionTime = mutable.toDateTime();
        updateTimeView();
    }

    protected void showDwellingTimePicker() {
        View npView = getActivity().getLayoutInflater().inflate(R.layout.number_picker_dialog, null);
        final NumberPicker numberPicker = (NumberPicker) npView.findViewById(R.id.number_picker);
        // The picker works in hours from 0 to 24. The value is stored as minutes, so 3 gives 180.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(24);
        // Minutes are truncated to hours: 90 opens the picker at 1.
        numberPicker.setValue(dwellingTime/60);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle).setTitle(getString(R.string.select_dwelling_time)).setView(npView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dwellingTime = numberPicker.getValue() * 60;
                dwellingTimeTextView.setText(getString(R.string.dwelling_time, String.valueOf(dwellingTime/60)));
            }
        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Time in minutes, the unit expected by the listener and the display.
     */
    public void setDwellingTime(int time) {
        this.dwellingTime = time;
    }

    public void setConnectionDate(DateTime connectionDate) {
        this.connectionTime = connectionDate;
    }

    public void setMode(String newMode) {
        this.mode = newMode;
    }

    public void setReturnJourney(boolean newReturnJourney) {
        this.returnJourney = newReturnJourney;
    }

    /**
     * Adapter module for displaying transportation types in a gridview
     */
    private class TransportTypeAdapter extends ArrayAdapter<TransportType> {

        private Activity activity;
        private boolean[] selection;

        /**
         * Creates new instance of the adapter
         *
         * @param activity          the activity context
         * @param transportTypes    the transportation types
         * @param transportSelection the selection array with each item
         */
        TransportTypeAdapter(Activity activity, List<TransportType> transportTypes, boolean[] transportSelection) {
            super(activity, R.layout.lm_transport_filter_item, transportTypes);
            this.activity = activity;
            this.selection = transportSelection;
        }

        @Override
        public int getCount() {
            // The count follows the flag array, not the list. Positions beyond the list make
            // getItem throw, and those positions get a blank view.
            return selection.length;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Check if an existing view is being reused, otherwise inflate the view
            View view = convertView;

            try {
                if (view == null) {
                    view = this.activity.getLayoutInflater().inflate(R.layout.lm_transport_filter_item, null);
                }
                TransportType type = getItem(position);
                ImageView imageView = (ImageView) view.findViewById(R.id.connection_settings_item_icon);
                // A "filter_" variant of the icon is tried first. The plain icon name is the
                // fallback.
                String iconName = type.getIcon().getIconName().replace("icon_", "filter_");

                int image = ResourceTools.getDrawableResourceID(activity, iconName);
                // A resource ID of 0 means no drawable was found.
                if (image == 0) { //image was no found try found with iconName
                    iconName = type.getIcon().getIconName();
                    image = ResourceTools.getDrawableResourceID(activity, iconName);
                }
                if (image != 0) {
                    imageView.setImageResource(image);
                    imageView.setAlpha(selection[position] ? 1f : 0.3f);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setImageResource(R.drawable.icon_bus);
                    // INVISIBLE keeps the cell's space in the grid while hiding the placeholder
                    // icon.
                    imageView.setVisibility(View.INVISIBLE);
                }

            } catch (IndexOutOfBoundsException e) {
                // Placeholder for positions without a matching transport type.
                view = new View(getContext());
            }
            return view;
        }
    }
}
