/*
 * Shows the available equipment items as a checkbox list in an alert dialog and returns the chosen
 * subset to a target fragment. Before the dialog is shown, callers set the available list, the
 * current selection and the target. onCreateDialog inflates the layout and adds the buttons, and
 * onActivityCreated then builds the list. Row clicks add to or remove from selectedEquipments,
 * which the adapter also reads to draw each checkbox. OK passes that list to a
 * TeilAutoSearchFragment target and reports RESULT_OK, while cancel reports RESULT_CANCELED
 * without passing it.
 */
package de.ixrolor.leipzigmobil.ui.teilauto.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.EquipmentTransfer;
import de.ixrolor.leipzigmobil.teilauto.search.TeilAutoSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class EquipmentDialog extends DialogFragment {

    /**
     * Inflated in onCreateDialog; buildUI looks up the list view inside it.
     */
    protected View dialogView;

    private Fragment targetFragment;
    private int targetRequestCode;
    
    private List<EquipmentTransfer> availableEquipments;
    /**
     * Working copy from setSelectedEquipments; clicks edit it, and OK hands this same object to
     * the target.
     */
    private List<EquipmentTransfer> selectedEquipments;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.selection_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
        builder.setView(dialogView);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Only a TeilAutoSearchFragment gets the list; other non-null targets
                        // receive just the result code and a null intent.
                        if (targetFragment instanceof TeilAutoSearchFragment) {
                            ((TeilAutoSearchFragment) targetFragment).setSelectedEquipments(selectedEquipments);
                        }
                        if (targetFragment != null) {
                            targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
                        }
                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (targetFragment != null) {
                            targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null);
                        }
                    }
                });
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buildUI relies on dialogView, which onCreateDialog has already inflated by this point.
        buildUI();
    }
    
    public void setAvailableEquipments(List<EquipmentTransfer> carClasses) {
        this.availableEquipments = carClasses;
    }
    
    public void setSelectedEquipments(List<EquipmentTransfer> carClasses) {
        // Copying keeps row toggles off the caller's list; a null argument throws from the
        // ArrayList constructor.
        this.selectedEquipments = new ArrayList<EquipmentTransfer>(carClasses);
    }

    @Override
    public void setTargetFragment(@Nullable Fragment fragment, int requestCode) {
        this.targetFragment = fragment;
        this.targetRequestCode = requestCode;
    }
    
    private void buildUI() {
        
        ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        
        EquipmentAdapter adapter = new EquipmentAdapter(getActivity(),
                availableEquipments != null ? availableEquipments : new ArrayList<EquipmentTransfer>());
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // The row click flips the non-clickable checkbox; position indexes
                // availableEquipments, the list the adapter shows.
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_item_check_box);
                final boolean checked = !checkBox.isChecked();
                
                checkBox.setChecked(checked);
                final EquipmentTransfer equipment = availableEquipments.get(position);
                if (checked) {
                    // Skips items already selected, compared by equals, so no item is added twice.
                    if (!selectedEquipments.contains(equipment)) {
                        selectedEquipments.add(equipment);
                    }
                } else {
                    // There is no lower bound here: unchecking the last item leaves the selection
                    // empty, and that empty list is what OK passes on.
                    selectedEquipments.remove(equipment);
                }
            }
        });
    }
    
    
    private class EquipmentAdapter extends ArrayAdapter<EquipmentTransfer> {
        Activity activity;


        public EquipmentAdapter(Activity context, List<EquipmentTransfer> equipmentTransfers) {
            super(context, R.layout.list_item_multiple_choice_2, equipmentTransfers);
            activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                // Inflated without a parent, so the layout params of the row's root from the XML
                // are not applied.
                rowView = inflater.inflate(R.layout.list_item_multiple_choice_2, null);
            }

            final EquipmentTransfer item = getItem(position);

            final TextView listItemText = (TextView) rowView.findViewById(R.id.list_item_text);
            listItemText.setText(item.getLongName());

            final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.list_item_check_box);
            checkBox.setClickable(false);
            // A null selection draws every row as checked; otherwise only items in
            // selectedEquipments are checked.
            final boolean checked = selectedEquipments == null || selectedEquipments.contains(item);
            checkBox.setChecked(checked);

            return rowView;
        }
    }
}
