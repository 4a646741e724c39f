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
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lets the user pick which lines to keep. selectedLines == null means all lines are selected. An
 * empty list means none are selected, which the apply button refuses.
 */
public class LineFilterFragment extends IxroLorBaseFragment {

    /** The listener which is used to pass the events to the activity */
    protected LineFilterListener mListener;

    /** The list of all lines that can be displayed */
    private ArrayList<String> lines;

    /** The list of all selected lines. If this is null, all lines are selected */
    private ArrayList<String> selectedLines;

    private LineFilterAdapter lineFilterAdapter;

    /**
     * @param lines
     *            the lines to set
     */
    public void setLines(ArrayList<String> lines) {
        this.lines = lines;
    }

    /**
     * @param selectedLines
     *            the selectedLines to set
     */
    public void setSelectedLines(ArrayList<String> selectedLines) {
        // Call setLines first, because lines is read here. The given list is changed in place:
        // entries not in lines are removed. The iterator's remove avoids a
        // ConcurrentModificationException.
        this.selectedLines = selectedLines;

        // Filter an invalid list of selected lines
        if (selectedLines != null) {
            Iterator<String> iterator = selectedLines.iterator();
            while (iterator.hasNext()) {
                String line = iterator.next();
                if (!lines.contains(line)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see Fragment#onAttach(Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (LineFilterListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener + " must implement LineFilterListener");
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.line_filter_fragment, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Register a callback to check or uncheck all list items
        getView().findViewById(R.id.line_filter_select_all).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Select-all toggles between all selected (null) and none selected (empty list).
                // From a partial selection, one tap selects all.
                if (selectedLines == null) {
                    selectedLines = new ArrayList<String>();
                } else {
                    selectedLines = null;
                }
                // Rows read their check state from selectedLines in getView, so they must be
                // redrawn.
                lineFilterAdapter.notifyDataSetChanged();
            }
        });

        // Setup line list
        final ListView lineList = (ListView) getView().findViewById(R.id.line_filter_list);
        lineFilterAdapter = new LineFilterAdapter(getActivity(), lines);
        lineList.setAdapter(lineFilterAdapter);

        lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggle the checked marker
                CheckBox check = (CheckBox) view.findViewById(R.id.list_item_check_box);
                // The checkbox itself is not clickable, so the row click flips it here.
                boolean isChecked = !check.isChecked();
                check.setChecked(isChecked);

                String line = lines.get(position);
                if (isChecked) {
                    // A box is shown unchecked only when selectedLines is non-null, so this branch
                    // never sees null.
                    if (!selectedLines.contains(line)) {
                        selectedLines.add(line);

                        // If all lines are selected again, all lines are
                        // applied
                        if (selectedLines.size() == lines.size()) {
                            // Collapses back to the "all" marker. Example: with 3 lines and 2
                            // selected, checking the third gives size 3, so the list becomes null.
                            selectedLines = null;
                        }
                    }
                } else {

                    // Create a selected lines ArrayList
                    if (selectedLines == null) {
                        // Expands the "all" marker into an explicit list before one line is
                        // removed. Example: 3 lines and null become [a, b, c], and unchecking b
                        // leaves [a, c].
                        selectedLines = new ArrayList<String>();
                        selectedLines.addAll(lines);
                    }

                    selectedLines.remove(line);
                }
            }
        });

        Button okButton = (Button) getView().findViewById(R.id.line_filter_apply);
        okButton.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If all checkboxes are unchecked, a dialog is shown
                if (selectedLines == null || !selectedLines.isEmpty()) {
                    mListener.onApplyLineFilter(LineFilterFragment.this, selectedLines);
                } else {
                    // Show a dialog which informs the user that at least one
                    // line must be selected
                    new CustomDialogBuilder(getActivity(), getString(R.string.id_2998)).showDialog();

                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPiwikTyp() {
        return "Station";
    }

    private class LineFilterAdapter extends ArrayAdapter<String> {

        private Activity activity;

        public LineFilterAdapter(Activity activity, ArrayList<String> lines) {
            // The adapter shows the same lines list that row positions index into.
            super(activity, R.layout.list_item_multiple_choice_2, lines);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            if (rowView == null) {
                // Create a row view
                final LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(R.layout.list_item_multiple_choice_2, null);
            }

            String line = getItem(position);

            TextView nameView = (TextView) rowView.findViewById(R.id.list_item_text);
            nameView.setText(line);

            CheckBox boxView = (CheckBox) rowView.findViewById(R.id.list_item_check_box);
            // Left unclickable so that clicks reach the list's item click listener.
            boxView.setClickable(false);
            // null means every line is shown as checked.
            boolean checked = selectedLines == null || selectedLines.contains(line);
            boxView.setChecked(checked);

            return rowView;
        }
    }

    /**
     * The listener interface for receiving LineFilterFragment events. The
     * activity the fragment is attached to implements this interface.
     */
    public interface LineFilterListener extends IxroLorBaseListener {

        /**
         * Called when the line filter should be applied
         * 
         * @param fragment
         *            the fragment this event source is occurred in
         * @param selectedLines
         *            the selected lines, or <code>null</code> if all lines
         *            are selected
         */
        public void onApplyLineFilter(final Fragment fragment,
                final ArrayList<String> selectedLines);

    }

}
