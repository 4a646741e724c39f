/*
 * Shows a multiple-choice list of taxi equipment in an AlertDialog and reports the choice back to
 * a target fragment. Callers set the available and selected lists and the target before the dialog
 * is shown. onCreateDialog inflates the view, then onActivityCreated fills the list, and each tap
 * toggles its checkbox and adds to or removes from the working copy of the selection. OK hands
 * that copy to a TaxiSearchFragment target and signals RESULT_OK with the stored request code.
 * Cancel signals RESULT_CANCELED and leaves the target's selection untouched.
 */
package de.ixrolor.leipzigmobil.ui.taxi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import de.ixrolor.leipzigmobil.objects.taxi.TaxiEquipmentTransfer;
import de.ixrolor.leipzigmobil.taxi.search.TaxiSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog view implementation consisting of taxi equipment available for multiple choice
 *
 */
public class TaxiEquipmentDialog extends DialogFragment {

    /** The parent view */
    protected View dialogView;

    /** List of available and selected equipment */
    private List<TaxiEquipmentTransfer> availableEquipments;
    /**
     * Working copy of the selection, which taps edit in place; while it is null, every row is
     * drawn checked.
     */
    private List<TaxiEquipmentTransfer> selectedEquipments;

    /**
     * The target is kept in these fields instead of the base class, because the setTargetFragment
     * override does not call super.
     */
    private Fragment targetFragment;
    private int targetRequestCode;

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();

        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the builder supplies the container through setView.
        dialogView = vi.inflate(R.layout.selection_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
        builder.setView(dialogView);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {

                // The target gets this list object itself, not a copy, so it shares it with the
                // dialog.
                if (targetFragment instanceof TaxiSearchFragment) {
                    // Passing the selected equipments to the taxi search fragment
                    ((TaxiSearchFragment) targetFragment).setSelectedEquipments(selectedEquipments);
                }

                if (targetFragment != null) {
                    // Calling onActivityResult directly lets the target handle the dialog outcome
                    // in its usual result handler; the null intent carries no data.
                    targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (targetFragment != null) {
                    targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null);
                }
            }
        });
        return builder.create();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buildUI runs here, after onCreateDialog has inflated dialogView, because it looks up the
        // list view inside that layout.
        buildUI();
    }

    /**
     * Stores the fragment and request code that receive the dialog result
     */
    @Override
    public void setTargetFragment(@Nullable Fragment fragment, int requestCode) {
        targetFragment = fragment;
        targetRequestCode = requestCode;
    }

    /**
     * Sets the available equipments
     * @param equipments available equipments
     */
    public void setAvailableEquipments(List<TaxiEquipmentTransfer> equipments) {
        this.availableEquipments = equipments;
    }

    /**
     * Sets the selected equipments
     * @param equipments selected equipments
     */
    public void setSelectedEquipments(List<TaxiEquipmentTransfer> equipments) {
        // Copies the given list so taps do not change the caller's list before OK is pressed; a
        // null argument throws NullPointerException.
        selectedEquipments = new ArrayList<>(equipments);
    }

    /**
     * Handling list of available equipments
     */
    private void buildUI() {
        ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        // A null available list is shown as an empty list.
        EquipmentAdapter adapter = new EquipmentAdapter(getActivity(),
                availableEquipments != null ? availableEquipments : new ArrayList<TaxiEquipmentTransfer>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
                CheckBox cb = (CheckBox) item.findViewById(R.id.list_item_check_box);
                // The checkbox itself is not clickable (see getView), so a row tap flips it here;
                // the contains check keeps an item from being added twice.
                boolean checked = !cb.isChecked();
                cb.setChecked(checked);

                // The position indexes availableEquipments directly, which matches the adapter's
                // list whenever that list was non-null.
                TaxiEquipmentTransfer equipment = availableEquipments.get(position);
                if (checked) {
                    if (!selectedEquipments.contains(equipment)) {
                        selectedEquipments.add(equipment);
                    }
                } else {
                    // remove drops the first item equal to this one, and leaves the list unchanged
                    // when there is no match.
                    selectedEquipments.remove(equipment);
                }
            }
        });
    }

    /**
     * Adapter class for list items
     */
    private class EquipmentAdapter extends ArrayAdapter<TaxiEquipmentTransfer> {

        Activity activity;

        public EquipmentAdapter(Activity activity, List<TaxiEquipmentTransfer> equipments)  {
            super(activity, R.layout.list_item_multiple_choice_2, equipments);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View rowView = convertView;
            if (rowView == null) {
                rowView = activity.getLayoutInflater().inflate(R.layout.list_item_multiple_choice_2, null);
            }

            TaxiEquipmentTransfer equipment = getItem(position);

            TextView tv = (TextView) rowView.findViewById(R.id.list_item_text);
            tv.setText(equipment.getLongName());

            CheckBox cb = (CheckBox) rowView.findViewById(R.id.list_item_check_box);
            // Making the checkbox non-clickable lets the row tap reach the list's item click
            // listener, which does the toggling.
            cb.setClickable(false);
            // The check state is redrawn from selectedEquipments on every bind, so recycled rows
            // show their own state; with a null selection every row appears checked.
            cb.setChecked(selectedEquipments == null || selectedEquipments.contains(equipment));

            return rowView;
        }
    }
}
