/*
 * Displays one service point's address, daily opening hours, phone, station and name. The point
 * arrives as a JSON string under PARAM_SERVICE_CENTER, as written by ServiceCenterList, and Gson
 * turns it back into a ServicePoint.
 */
package de.ixrolor.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;

import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.objects.ServicePoint;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

public class ServiceCenterDetail extends IxroLorActionBarActivity {

	/**
	 * Extra key shared with ServiceCenterList, which puts the Gson JSON of the tapped list entry
	 * under it.
	 */
	public static final String PARAM_SERVICE_CENTER = "SERVICECENTER";

	/** ArrayList with all service points */
	ArrayList<ServicePoint> list = null;

	private ServicePoint servicePoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_details);

		String s = getIntent().getStringExtra(PARAM_SERVICE_CENTER);

		// Gson returns null for a null extra. In that case the block below is skipped and every
		// text view keeps what the layout gives it.
		servicePoint = new Gson().fromJson(s, ServicePoint.class);

		if (servicePoint != null) {
			// Each view id is paired with one getter below, so a new field needs both a view in
			// service_details and a setText line here.
			TextView adresse = (TextView) findViewById(R.id.service_details_wert_adresse);
			TextView dienstag = (TextView) findViewById(R.id.service_details_wert_dienstag);
			TextView montag = (TextView) findViewById(R.id.service_details_wert_montag);
			TextView mittwoch = (TextView) findViewById(R.id.service_details_wert_mittwoch);
			TextView donnerstag = (TextView) findViewById(R.id.service_details_wert_donnerstag);
			TextView freitag = (TextView) findViewById(R.id.service_details_wert_freitag);
			TextView samstag = (TextView) findViewById(R.id.service_details_wert_samstag);
			TextView sonntag = (TextView) findViewById(R.id.service_details_wert_sonntag);
			TextView telefon = (TextView) findViewById(R.id.service_details_wert_telefon);
			TextView haltestelle = (TextView) findViewById(R.id.service_details_wert_haltestelle);
			TextView name = (TextView) findViewById(R.id.service_details_name);
			
			adresse.setText(servicePoint.getAddress());
			dienstag.setText(servicePoint.getOpenTuesday());
			montag.setText(servicePoint.getOpenMonday());
			mittwoch.setText(servicePoint.getOpenWednesday());
			donnerstag.setText(servicePoint.getOpenThursday());
			freitag.setText(servicePoint.getOpenFriday());
			samstag.setText(servicePoint.getOpenSaturday());
			sonntag.setText(servicePoint.getOpenSunday());
			telefon.setText(servicePoint.getPhone());
			haltestelle.setText(servicePoint.getStationName());
			name.setText(servicePoint.getName());
		} 
	
	}

}
