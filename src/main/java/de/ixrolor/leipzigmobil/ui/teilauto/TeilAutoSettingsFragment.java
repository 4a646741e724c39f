/*
 * Shows a carsharing settings screen with three number fields (period, radius and alternative
 * count). onActivityCreated fills the fields from the "leipzig_mobil" preferences, and
 * saveSettings runs when the save button is clicked. saveSettings parses the fields and lets
 * checkInput accept or reject them. Only when they are accepted does it hand the values to the
 * app's preference utility, under the same file name and keys that onActivityCreated reads, and
 * then end the hosting activity with RESULT_OK. When they are rejected, a toast is shown and the
 * screen stays open.
 */
package de.ixrolor.leipzigmobil.ui.teilauto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorBaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Dieses Fragment ermöglicht das Setzen von Einstellungen.
 */
public class TeilAutoSettingsFragment extends IxroLorBaseFragment implements
        View.OnClickListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teilauto_settings_fragment, container,
                false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return this.getString(R.string.id_001);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPiwikTyp() {
        return "Carsharing";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is usable here because onCreateView has already returned the inflated layout,
        // and the fragment itself handles the save click in onClick.
        getView().findViewById(R.id.lm_teilauto_save).setOnClickListener(this);
        EditText period = (EditText) getView().findViewById(R.id.lm_teilauto_period);
        EditText radius = (EditText) getView().findViewById(R.id.lm_teilauto_radius);
        EditText alternativeCars = (EditText) getView().findViewById(R.id.lm_teilauto_alternative);

        SharedPreferences prefs = getActivity().getSharedPreferences(
                "leipzig_mobil", Context.MODE_PRIVATE);

        // These defaults apply until values have been saved: radius 1000, 5 alternatives and
        // period 2, all inside the ranges checkInput accepts.
        int radiusString = prefs.getInt("carsharing_radius", 1000);
        int alternativeResults = prefs.getInt("carsharing_alternative", 5);
        int userPeriod = Integer.valueOf(prefs.getInt("carsharing_period", 2));

        period.setText(String.valueOf(userPeriod));
        radius.setText(String.valueOf(radiusString));
        alternativeCars.setText(String.valueOf(alternativeResults));

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lm_teilauto_save) {
            saveSettings();
        }
    }

    private void saveSettings() {

        EditText period = (EditText) getView().findViewById(
                R.id.lm_teilauto_period);
        EditText radius = (EditText) getView().findViewById(
                R.id.lm_teilauto_radius);
        EditText alternativeCars = (EditText) getView().findViewById(
                R.id.lm_teilauto_alternative);

        // Integer.MAX_VALUE lies above every accepted range. An empty or non-numeric field makes
        // parseInt throw and leaves this value in place, so checkInput rejects it instead of it
        // being saved.
        int periodValue = Integer.MAX_VALUE;
        try {
            periodValue = Integer.parseInt(period.getText().toString());
        } catch (NumberFormatException e) {
            // Ungültige Eingabe: Wert bleibt außerhalb des erlaubten Bereichs
        }

        int radiusValue = Integer.MAX_VALUE;
        try {
            radiusValue = Integer.parseInt(radius.getText().toString());
        } catch (NumberFormatException e) {
            // Ungültige Eingabe: Wert bleibt außerhalb des erlaubten Bereichs
        }

        int alternativeCarsValue = Integer.MAX_VALUE;
        try {
            alternativeCarsValue = Integer.parseInt(alternativeCars.getText()
                    .toString());
        } catch (NumberFormatException e) {
            // Ungültige Eingabe: Wert bleibt außerhalb des erlaubten Bereichs
        }

        // For example, period "abc" leaves periodValue at Integer.MAX_VALUE, which is above 48, so
        // checkInput shows its period toast, returns false and nothing is written.
        if (checkInput(periodValue, radiusValue, alternativeCarsValue) == true) {

            // Map aufbauen
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("carsharing_period", periodValue);
            map.put("carsharing_radius", radiusValue);
            map.put("carsharing_alternative", alternativeCarsValue);

            // Einstellungen speichern
            BaseApp.getInstance().getPrefUtility()
                    .writeMapToPreferences("leipzig_mobil", map);

            SharedPreferences prefs = getActionBarActivity()
                    .getSharedPreferences("leipzig_mobil",
                            Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.commit();

            // The caller receives RESULT_OK only after the values have been handed over for
            // saving; invalid input never reaches these lines.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();

        }

    }

    /**
     * Checks period 1..48, radius 100..3000 and alternatives 0..10, all bounds inclusive. The
     * else-if chain stops at the first field out of range, so at most one toast appears per click.
     * For example, period 5 with radius 50 passes the first test and fails the second, showing the
     * radius message.
     */
    private boolean checkInput(int period, int radius, int alternatives) {
        boolean okay = true;

        if (period < 1 || period > 48) {
            Toast.makeText(getActivity(), getString(R.string.id_068),
                    Toast.LENGTH_LONG).show();
            okay = false;
        } else if (radius < 100 || radius > 3000) {
            Toast.makeText(getActivity(), getString(R.string.id_069),
                    Toast.LENGTH_LONG).show();
            okay = false;
        } else if (alternatives < 0 || alternatives > 10) {
            Toast.makeText(getActivity(), getString(R.string.id_070),
                    Toast.LENGTH_LONG).show();
            okay = false;
        }
        return okay;
    }

}
