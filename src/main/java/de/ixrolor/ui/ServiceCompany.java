/*
 * Shows the contact details of one company chosen from a list. The launcher passes the whole
 * company list as a JSON array string under PARAM_COMPANIES and the chosen index under
 * PARAM_COMPANY_INDEX. CompanyJSONParser rebuilds the list, and showServiceCompany fills the views
 * for that index.
 */
package de.ixrolor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.objects.Company;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import server.json.CompanyJSONParser;

public class ServiceCompany extends IxroLorActionBarActivity {

	private static final String LOG_TAG = "ServiceCompany";

	public static final String PARAM_COMPANIES = "COMPANIES";
	public static final String PARAM_COMPANY_INDEX = "COMPANY";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_company);

		try {
			ArrayList<Company> serviceCompanies = CompanyJSONParser.getCompanies(new JSONArray(getIntent().getStringExtra(PARAM_COMPANIES)));
			// A missing index defaults to -1, which fails the bounds check below, so nothing is
			// shown.
			int position = getIntent().getIntExtra(PARAM_COMPANY_INDEX, -1);
			showServiceCompany(serviceCompanies, position);
		} catch (JSONException e) {
			// On a parse failure only a log entry is written, and the screen stays as the layout
			// defines it.
			Log.e(LOG_TAG, "Failed to parse companies", e);
		}
	}

    private void showServiceCompany(ArrayList<Company> serviceCompanies, int position) {
		// The details layout is made visible only for an index inside the list, for example 0 to 2
		// for three companies. Any other index leaves the layout in its initial state.
		if (position >= 0 && position < serviceCompanies.size()) {
			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.company_layout_realtive);
			mainLayout.setVisibility(View.VISIBLE);

			TextView adresse1 = (TextView) findViewById(R.id.company_adresse1);
			TextView adresse2 = (TextView) findViewById(R.id.company_adresse2);
			TextView info = (TextView) findViewById(R.id.company_info);
			TextView info2 = (TextView) findViewById(R.id.company_info2);
			TextView name = (TextView) findViewById(R.id.company_name);
			TextView email = (TextView) findViewById(R.id.company_wert_email);
			TextView phone = (TextView) findViewById(R.id.company_wert_telefon);
			TextView web = (TextView) findViewById(R.id.company_wert_web);

			Log.i(LOG_TAG, ""+serviceCompanies.get(position).getAddress());

			adresse1.setText(serviceCompanies.get(position).getAddress());
			// Zip code and city share one line joined by a space: "12345" and "Town" give "12345
			// Town".
			adresse2.setText(serviceCompanies.get(position).getZipcode() + " " + serviceCompanies.get(position).getCity());
			info.setText(serviceCompanies.get(position).getInfotext1());
			info2.setText(serviceCompanies.get(position).getInfotext2());
			name.setText(serviceCompanies.get(position).getName());
			email.setText(serviceCompanies.get(position).getMail());
			phone.setText(serviceCompanies.get(position).getPhone());
			web.setText(serviceCompanies.get(position).getWeb());

		}

	}

}
