/*
 * Edits the search radius for nearby bike stations. On activity creation it loads
 * "bikesharing_radius" from the "leipzig_mobil" preferences, defaulting to 2000, into a text
 * field. The save button parses and validates the value, writes it back under the same key, and
 * finishes the activity with RESULT_OK. NextBikeSurroundingFragment reads this key when it queries
 * stations.
 */
package de.ixrolor.leipzigmobil.ui.nextbike;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorBaseFragment;

import java.util.HashMap;

public class NextBikeSettingsFragment extends IxroLorBaseFragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.nextbike_settings_fragment, container, false);
		return v;
	}


	@Override
	public String getTitle() {
		return getString(R.string.id_002);
	}

	@Override
	public String getPiwikTyp() {
		return "Bikesharing";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View v = getView();
		v.findViewById(R.id.lm_nextbike_save).setOnClickListener(this);

		EditText text = (EditText) v.findViewById(R.id.lm_nextbike_radius);
		SharedPreferences prefs = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE);
		// The default of 2000 matches the default in NextBikeSurroundingFragment, so an unsaved
		// radius gives the same result in both places.
		int radius = prefs.getInt("bikesharing_radius", 2000);
		text.setText(String.valueOf(radius));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.lm_nextbike_save:
				saveSettings();
				break;
		}
	}

	// speichert die Einstellungen
	private void saveSettings() {
		View v = getView();
		EditText text = (EditText) v.findViewById(R.id.lm_nextbike_radius);
		int radius;
		try {
			radius = Integer.parseInt(text.getText().toString());
		} catch (NumberFormatException e) {
			// Empty or non-numeric text, or a number too large for int (e.g. "abc"), becomes
			// Integer.MAX_VALUE, so checkInput rejects it and shows the same toast as an
			// out-of-range value.
			radius = Integer.MAX_VALUE;
		}
		// Nothing is written and the screen stays open unless the value passes the range check.
		if (checkInput(radius)) {
			HashMap<String, Object> prefs = new HashMap<String, Object>();
			prefs.put("bikesharing_radius", radius);
			BaseApp.getInstance().getPrefUtility().writeMapToPreferences("leipzig_mobil", prefs);
			SharedPreferences prefs2 = getActionBarActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = prefs2.edit();
			editor.commit();

			// The activity closes only after a successful save, telling its caller that the radius
			// changed.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	private boolean checkInput(int radius) {
		boolean result = true;

		// Both bounds are inclusive: 100 and 3000 pass, while 99 or 3001 fail and trigger the
		// toast.
		if (radius < 100 || radius > 3000) {
			result = false;
			Toast.makeText(getActivity(), getString(R.string.id_069), Toast.LENGTH_LONG).show();
		}

		return result;
	}

}
