/*
 * Receives every line and an optional preselection as string-list extras and hands them to the
 * LineFilterFragment once that fragment's activity is created. When the fragment applies the
 * filter, the chosen lines go back as a RESULT_OK result. Input and result share the
 * PARAM_SELECTED_LINES key, so a caller can pass a previous result straight back in.
 */
package de.ixrolor.ui.departure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.LineFilterFragment;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

/**
 * Activity to configure a line filter for the {@link StationMonitorActivity}.
 */
public class LineFilterActivity extends IxroLorActionBarActivity implements
        LineFilterFragment.LineFilterListener {

    public static final String PARAM_ALL_LINES = "allLines";
    public static final String PARAM_SELECTED_LINES = "selectedLines";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.line_filter_activity);
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        if(fragment instanceof LineFilterFragment){
            final LineFilterFragment f = (LineFilterFragment)fragment;
            // If PARAM_ALL_LINES is absent, getStringArrayListExtra yields null, and null is
            // passed to setLines unchanged.
            f.setLines(getIntent().getStringArrayListExtra(PARAM_ALL_LINES));
            // The preselection is optional; when it is absent, setSelectedLines is not called and
            // the fragment keeps its own state.
            if(getIntent().hasExtra(PARAM_SELECTED_LINES)) {
                f.setSelectedLines(getIntent().getStringArrayListExtra(PARAM_SELECTED_LINES));
            }
        }
    }

    @Override
    public void onDestroyView(BaseFragment fragment) {
        // N/A
    }

    @Override
    public void userInput(BaseFragment fragment) {
        // N/A
    }

    @Override
    public void onResume(BaseFragment fragment) {
        // N/A
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // N/A
        return false;
    }

    @Override
    public void onApplyLineFilter(Fragment fragment, ArrayList<String> filteredLines) {
        Intent result = new Intent();
        // A null list leaves the extra out, so the caller gets RESULT_OK with an Intent where
        // hasExtra(PARAM_SELECTED_LINES) is false.
        if(filteredLines != null) {
            result.putStringArrayListExtra(PARAM_SELECTED_LINES, filteredLines);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
