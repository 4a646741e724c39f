/*
 * Shows a checkable list of the region's transport types and turns the user's choice into two
 * '1'/'0' masks for the listener. onActivityCreated picks the containers by source, with the
 * station monitor getting an empty IV container. It turns both saved mask strings into boolean
 * arrays and joins them into transportSelection, public types first, then IV types. The list
 * adapter and the row click handler share that one array. The apply button rebuilds a mask from
 * it, refuses an all-zero choice and splits the rest back into a public part and an IV part.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.objects.TransportType;
import de.ixrolor.baselib.logic.objects.TransportTypeContainer;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.util.ResourceTools;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.ui.connection.ConnectionSettings;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

/**
 * Fragment welches eine Auswahl der TransportTypes zeigt und diese an den
 * Listener weitergibt.
 */
public class ConnectionSettingsFragment extends IxroLorBaseFragment {
    /**
     * Narrowed copy of the base class's listener, assigned in onAttach; receives the two masks on
     * apply.
     */
    protected ConnectionSettingsListener mListener;
    /**
     * Public entries first, then IV entries, so each index equals a list position; the adapter
     * holds this same array, so toggles here show on the next bind.
     */
    private boolean[] transportSelection;
    /**
     * Public and IV masks given by the caller; null means the container's default mask is used.
     */
    private String currentSelection;
    private String currentIvSelection;
    /**
     * Any value other than STATION_MONITOR, including null, takes the connections branch.
     */
    private ConnectionSettings.TRANSPORT_FILTER_SOURCE source;

    /**
     * Setzen der aktuellen Selection.
     */
    public void setCurrentSelection(String currentSelection) {
	// The setters must run before onActivityCreated, because the masks and source are only read
	// there.
	this.currentSelection = currentSelection;
    }

    public void setCurrentIvSelection(String currentIvSelection) {
	this.currentIvSelection = currentIvSelection;
    }

    /**
     * Setzen der Quelle, die die Änderung der Transporttypes verlangt.
     */
    public void setSource(ConnectionSettings.TRANSPORT_FILTER_SOURCE source) {
	this.source = source;
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	try {
	    // Reads the base field after super.onAttach; a wrong type is rethrown with a message
	    // naming the object.
	    mListener = (ConnectionSettingsListener) super.mListener;
	} catch (ClassCastException e) {
	    throw new ClassCastException(super.mListener
		    + " must implement ConnectionSettingsListener");
	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	return inflater.inflate(R.layout.connection_settings_fragment,
		container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// Container je nach Quelle bestimmen; der Stationsmonitor hat keine
	// IV-Typen.
	ServerModules modules = getApp().getRegion().getModules();
	TransportTypeContainer transportTypeContainer;
	TransportTypeContainer ivTransportTypeContainer;
	if (source == ConnectionSettings.TRANSPORT_FILTER_SOURCE.STATION_MONITOR) {
	    transportTypeContainer = new ServerModulesUtils(modules)
		    .getStationMonitorsTypeContainer();
	    // An empty IV container adds no list rows and no mask characters, so ivMask later comes
	    // out as an empty string.
	    ivTransportTypeContainer = new TransportTypeContainer();
	    ivTransportTypeContainer.setDefaultMask("");
	    ivTransportTypeContainer.setTransportTypes(new ArrayList<TransportType>());
	} else {
	    transportTypeContainer = new ServerModulesUtils(modules)
		    .getConnectionsTypeContainer();
	    ivTransportTypeContainer = new ServerModulesUtils(modules)
		    .getConnectionsIvTypeContainer();
	}

	if (currentSelection == null)
	    currentSelection = transportTypeContainer.getDefaultMask();
	if (currentIvSelection == null)
	    currentIvSelection = ivTransportTypeContainer.getDefaultMask();

	// Ein Array wird erstellt, welches die Checked states statt des Strings
	// enthält.
	final boolean[] selectionArr = transportTypeContainer
		.createTypesSelectionArray(currentSelection);
	boolean[] ivSelectionArr = ivTransportTypeContainer
		.createTypesSelectionArray(currentIvSelection);
	// With 3 public and 2 IV flags the joined array has length 5: indices 0–2 are public, 3–4 are
	// IV.
	transportSelection = new boolean[selectionArr.length
		+ ivSelectionArr.length];
	System.arraycopy(selectionArr, 0, transportSelection, 0,
		selectionArr.length);
	System.arraycopy(ivSelectionArr, 0, transportSelection,
		selectionArr.length, ivSelectionArr.length);

	ListView lv = (ListView) getView().findViewById(
		R.id.connection_settings_transport_types);
	// The list joins types in the same order as the array, so positions line up as long as each
	// container's selection array has one flag per type.
	lv.setAdapter(new TransportTypeAdapter(getActivity(),
		getTransportTypes(transportTypeContainer,
			ivTransportTypeContainer), transportSelection));
	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// The row checkbox is made non-clickable in the adapter, so this row click is the only way
		// to toggle; it flips the visible box and the shared flag together.
		CheckBox checkBox = (CheckBox) view
			.findViewById(R.id.connection_settings_item_checkbox);
		boolean isChecked = checkBox.isChecked();
		checkBox.setChecked(!isChecked);
		transportSelection[position] = !isChecked;
	    }
	});

	// Bestätigungs-Button wird steuerbar gemacht.
	Button okButton = (Button) getView().findViewById(
		R.id.connection_settings_apply);
	okButton.setClickable(true);
	okButton.setOnClickListener(new View.OnClickListener() {

	    // Indem das Array in Strings übersetzt wird.
	    @Override
	    public void onClick(View v) {
		// For example, flags [true,false,false,true,true] give "10011".
		String newMask = "";
		for (boolean b : transportSelection) {
		    newMask += b ? "1" : "0";
		}
		// A mask with no '1' shows a dialog and does not call the listener; an empty list gives an
		// empty mask and is refused the same way.
		if (!newMask.contains("1")) {
		    // Es darf nicht kein Transporttyp ausgewählt werden!
		    new CustomDialogBuilder(getActivity(),
			    getString(R.string.id_2658)).showDialog();
		} else {

		    // The combined mask is split by the number of public and IV types. For
		    // example, with counts 3 and 2, "10011" becomes ptMask "100" and ivMask "11".
		    String ptMask = newMask.substring(0,
			    selectionArr.length);
		    // Takes everything after the public part, which is empty when there are no IV types.
		    String ivMask = newMask
			    .substring(selectionArr.length,
				    newMask.length());

		    mListener.onApplyTransportType(
			    ConnectionSettingsFragment.this, ptMask, ivMask);
		}
	    }
	});
    }

    @Override
    public String getPiwikTyp() {
	return "Conection";
    }

    /**
     * Bildet zwei TransportTypeContainer auf eine Liste an TransportTypes ab.
     * TODO: Überprüfen, ob die doppelten raus mögen ^^
     */
    private ArrayList<TransportType> getTransportTypes(
	    TransportTypeContainer transportTypeContainer,
	    TransportTypeContainer ivTransportTypeContainer) {
	// A null container adds nothing, so the list holds only the other container's types.
	ArrayList<TransportType> tts = new ArrayList<TransportType>();
	if (transportTypeContainer != null)
	    tts.addAll(transportTypeContainer.getTransportTypes());
	if (ivTransportTypeContainer != null)
	    tts.addAll(ivTransportTypeContainer.getTransportTypes());
	return tts;
    }

    /**
     * Adapter um die TransportTypes und ihre Selection anzuzeigen.
     */
    private class TransportTypeAdapter extends ArrayAdapter<TransportType> {
	private Activity activity;
	private boolean[] selection;

	public TransportTypeAdapter(Activity activity,
		ArrayList<TransportType> transportTypes,
		boolean[] transportSelection) {
	    super(activity, R.layout.connection_settings_row, transportTypes);
	    this.activity = activity;
	    this.selection = transportSelection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Recycled rows are reused; icon, name and checkbox are all set again below, so no old
	    // content remains.
	    View view = convertView;
	    if (view == null) {
		view = activity.getLayoutInflater().inflate(
			R.layout.connection_settings_row, null);
	    }
	    TransportType type = getItem(position);
	    ImageView imageView = (ImageView) view
		    .findViewById(R.id.connection_settings_item_icon);
	    imageView.setImageResource(ResourceTools.getIconResourceID(activity,
		    type.getIcon().getIconName()));
	    TextView textView = (TextView) view
		    .findViewById(R.id.connection_settings_item_name);
	    textView.setText(type.getName());
	    CheckBox checkBox = (CheckBox) view
		    .findViewById(R.id.connection_settings_item_checkbox);
	    // Richtige state für den Checked/Unchecked state
	    checkBox.setClickable(false);
	    // Reading the state from the shared array on each bind keeps recycled rows in step with
	    // the current selection.
	    checkBox.setChecked(selection[position]);
	    return view;
	}
    }

    /**
     * Interface, um auf die Auswahl des Nutzers reagieren zu können.
     */
    public interface ConnectionSettingsListener extends IxroLorBaseListener {
	/**
	 * Called only when at least one type is selected; the fragment passes itself as the first
	 * argument.
	 */
	public void onApplyTransportType(Fragment fragment, String ptSelection,
		String ivSelection);
    }
}
