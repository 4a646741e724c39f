/*
 * Lists the service companies of the sub-region passed in the SUBREGION intent extra. update()
 * starts a GetCompaniesTask, whose onPostExecute hands the request and the parsed list to
 * onServerTaskFinished. That method either shows an error dialog, or stores the raw response and
 * fills the list. The list is kept in a field, so a later onStart redraws it without reloading,
 * while onStop cancels any running task. Tapping an entry opens the ServiceCompany activity with
 * the raw response text and the tapped position.
 */
package de.ixrolor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.logic.objects.Company;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

import server.GetCompaniesTask;

public class CompanyMenu extends ServiceBaseActivity {

	/**
	 * Kept so that onStop can cancel the task; it is cleared there, not when the task finishes.
	 */
	private GetCompaniesTask mServerTask = null;
	
	/**
	 * Raw response body of the last successful load, forwarded whole to ServiceCompany on each
	 * tap.
	 */
	String serverResponse;
	ArrayList<Company> serviceCompanies = null;


	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.custom_list);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Null means nothing has been loaded yet, the last load failed, or the load was skipped,
		// so the load runs again. An empty but non-null list is redrawn without reloading.
		if(serviceCompanies == null)
			update();
		else
			showServiceCompanies(serviceCompanies);

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}

	/**
	 * The starting point for loading the companies. Starts the loading task.
	 */
	@Override
	protected void update() {
		//get subregion from calling intent

		SubRegion subregion = getIntent().getParcelableExtra("SUBREGION");
		String region = getApp().getRegion().getShortName();
		// Loads only when the sub-region id is not -1 and the region has a short name; otherwise
		// the no-entries message is shown.
		if (subregion.getId() != -1 && region != null) {
			mServerTask = new GetCompaniesTask(this,
					subregion) {
				// Runs on the UI thread after the background work and forwards the task's request
				// and result list.
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// update the view or show an error dialog
					onServerTaskFinished(this.serverRequest, this.resultList);
				};
			};
			mServerTask.execute();

		} else {
			showServiceCompanies(null);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_default, menu);
		return true;
	}

	/**
	 * Shows the loaded companies or an error dialog if loading failed.
	 * 
	 * @param request
	 *            the finished server request
	 * @param serviceCompanies
	 *            the parsed companies
	 */
	protected void onServerTaskFinished(ServerRequest request,
			ArrayList<Company> serviceCompanies) {
		// Integer division keeps only the status class: 200 and 204 both give 2 and count as
		// success, while 404 gives 4 and shows the server's error text.
		if (request.getRequestStatus() / 100 != 2) {
			String message = rest().getErrorMessage(this, request);
			new CustomDialogBuilder(this, message, 0).showDialog();
		} else {
			// A 2xx reply that produced no list is reported as an unknown error, and nothing is
			// cached, so the next onStart reloads.
			if (serviceCompanies == null) {
				String message = getString(R.string.message_unknown_error);
				new CustomDialogBuilder(this, message, 0).showDialog();
			} else {
				this.serverResponse = request.getResponse();
				showServiceCompanies(serviceCompanies);
			}
		}
	}

	private void showServiceCompanies(ArrayList<Company> serviceCompanies) {
		// Cached before the view is built so that onStart can redraw it; passing null here forces
		// a reload on the next start.
		this.serviceCompanies = serviceCompanies;
		
	    ListView lv = (ListView) findViewById(R.id.custom_listview);

		//show companies
		if (serviceCompanies != null && serviceCompanies.size() > 0) {

			CompanyAdapter adapter = new CompanyAdapter(this);

			// Assign adapter to listview
			lv.setAdapter(adapter);
			lv.setVisibility(View.VISIBLE);
			lv.setFastScrollEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override 
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					//start the company activity
					Intent intent = new Intent(CompanyMenu.this, getClassFor(ServiceCompany.class));

					//put some extra data
					intent.putExtra("SUBREGION", subregion);
					intent.putExtra("COMPANIES", serverResponse);
					// The position indexes the adapter, which is backed by serviceCompanies.
					intent.putExtra("COMPANY", position);
					startActivity(intent);
				}
			});
		} else {
			// Clearing the adapter removes rows left from an earlier result before the no-entries
			// message is shown.
			lv.setAdapter(null);
			showNoEntries(R.string.id_3063);
		}
	}

	class CompanyAdapter extends ArrayAdapter<Company> {
		public CompanyAdapter(Activity context) {
			// Backed by the activity's serviceCompanies list as it is when the adapter is
			// constructed.
			super(context, R.layout.list_item, serviceCompanies);
		}

		private class ViewHolder {
			TextView textView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are recycled: a row is inflated only when none is offered, and its ViewHolder
			// tag saves repeated findViewById calls.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.list_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Company company = getItem(position);

			holder.textView.setText(company.getName());

			return convertView;
		}
	}
}
