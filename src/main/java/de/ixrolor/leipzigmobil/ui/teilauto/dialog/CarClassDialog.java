/*
 * Lets the user pick a subset of car classes from a checkbox list inside an alert dialog, then
 * hands the result back to a target fragment. Before the dialog is shown, the caller supplies the
 * available list, the current selection and the target. onCreateDialog inflates the layout and
 * wires the buttons, and onActivityCreated then fills the list through buildUI. Row clicks change
 * selectedClasses in place, and the adapter reads that same list to draw each checkbox. OK pushes
 * the list to a TeilAutoSearchFragment target before reporting RESULT_OK, while cancel only
 * reports RESULT_CANCELED.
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
import android.widget.Toast;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.CarClassTransfer;
import de.ixrolor.leipzigmobil.teilauto.search.TeilAutoSearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CarClassDialog extends DialogFragment {

    /**
     * Inflated in onCreateDialog and read later by buildUI to find the list view.
     */
    protected View dialogView;

    /**
     * Filled by the overridden setTargetFragment; both button listeners read these two fields.
     */
    private Fragment targetFragment;
    private int targetRequestCode;
    
    private List<CarClassTransfer> availableClasses;
    /**
     * Working copy made in setSelectedClasses; clicks edit it, and the OK listener hands this same
     * list object to the target.
     */
    private List<CarClassTransfer> selectedClasses;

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
                        // Only a TeilAutoSearchFragment receives the selection itself; any other
                        // non-null target gets just the result code and a null intent.
                        if (targetFragment instanceof TeilAutoSearchFragment) {
                            ((TeilAutoSearchFragment) targetFragment).setSelectedCarClasses(selectedClasses);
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
        // buildUI reads dialogView, so it relies on onCreateDialog having already inflated it.
        buildUI();
    }

    @Override
    public void setTargetFragment(@Nullable Fragment fragment, int requestCode) {
        this.targetFragment = fragment;
        this.targetRequestCode = requestCode;
    }

    public void setAvailableClasses(List<CarClassTransfer> availableClasses) {
        this.availableClasses = availableClasses;
    }
    
    /**
     * Copies the list so toggling rows leaves the caller's list untouched until OK hands the copy
     * over; a null argument throws from the ArrayList constructor.
     */
    public void setSelectedClasses(List<CarClassTransfer> selectedClasses) {
        this.selectedClasses = new ArrayList<CarClassTransfer>(selectedClasses);
    }
    
    private void buildUI() {
        // With a null or empty list no adapter is set, and the dialog shows an empty list.
        if (!CollectionUtils.isEmpty(availableClasses)) {

            ListView listView = (ListView) dialogView.findViewById(R.id.listView);

            CarClassAdapter adapter = new CarClassAdapter(getActivity(), availableClasses);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                    // The adapter makes the checkbox non-clickable, so the row click is what flips
                    // it here; position indexes availableClasses, the same list the adapter shows.
                    final CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_item_check_box);
                    final boolean checked = !checkBox.isChecked();

                    checkBox.setChecked(checked);
                    final CarClassTransfer carClass = availableClasses.get(position);
                    if (checked) {
                        // The contains check, which compares by equals, keeps duplicates out of
                        // the selection.
                        if (!selectedClasses.contains(carClass)) {
                            selectedClasses.add(carClass);
                        }
                    } else {
                        // At least one class must stay selected. With selection [A], unchecking A
                        // finds size 1, shows a long toast and re-checks the box, so [A] stays
                        // unchanged.
                        if (selectedClasses.size() == 1) {
                            Toast.makeText(getActivity(), getString(R.string.id_043), Toast.LENGTH_LONG).show();
                            checkBox.setChecked(true);
                        } else {
                            selectedClasses.remove(carClass);
                        }
                    }
                }
            });
        }
    }

    private class CarClassAdapter extends ArrayAdapter<CarClassTransfer> {
        Activity activity;


        public CarClassAdapter(Activity context, List<CarClassTransfer> classes) {
            super(context, R.layout.list_item_multiple_choice_2, classes);
            activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // Reuses a recycled row when one is given; otherwise inflates a row using the parent's
            // layout params without attaching it.
            if (rowView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(R.layout.list_item_multiple_choice_2, parent, false);
            }

            final CarClassTransfer item = getItem(position);

            final TextView listItemText = (TextView) rowView.findViewById(R.id.list_item_text);
            listItemText.setText(item.getName());

            final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.list_item_check_box);
            checkBox.setClickable(false);
            // A null selection draws every row as checked; otherwise only rows whose item is in
            // selectedClasses are checked.
            final boolean checked = selectedClasses == null || selectedClasses.contains(item);
            checkBox.setChecked(checked);

            return rowView;
        }
    }
}
