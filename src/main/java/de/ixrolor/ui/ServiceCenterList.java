/*
 * Lists the service points of the current subregion and opens a detail screen for a tapped entry.
 * update() starts a GetServicePointsTask whose completion calls onServerTaskFinished, which either
 * shows an error dialog or hands the list to showServicePoints. That method caches the list,
 * builds a ServiceAdapter over it and wires item clicks. The cached list lets onStart redraw
 * without a new request, while onStop cancels any running task.
 */
package de.ixrolor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.ixrolor.logic.objects.ServicePoint;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

import server.GetServicePointsTask;

public class ServiceCenterList extends ServiceBaseActivity {

	public static final String PARAM_URL = "REGION";

	private GetServicePointsTask mServerTask = null;

	/** ArrayList with all service points */
	private ArrayList<ServicePoint> servicePointList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A null cache covers a first start, a skipped load and a failed request, and all three
		// fetch again; an empty but non-null list is only redrawn.
		if (servicePointList == null) {
			update();
		} else {
			showServicePoints(servicePointList);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The running task is cancelled and its reference cleared, so the next update() always
		// builds a new task.
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}

	///////////////////////////////////////////////////
	// Options Menu
	///////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base class version is not called, so the subregion button handler that
		// ServiceBaseActivity attaches is not set up on this screen.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_default, menu);
		return true;
	}

    @Override
	protected void update() {
		// A subregion id of -1, or a missing region, skips the request and goes straight to the
		// empty state.
		if (subregion.getId() != -1 && region != null) {
			mServerTask = new GetServicePointsTask(this, subregion) {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// serverRequest and resultList are members of the task, read here once it has
					// finished.
					onServerTaskFinished(serverRequest, resultList);
				}
			};
			mServerTask.execute();
		} else {
			showServicePoints(null);
		}
    }

	///////////////////////////////////////////////////////////////////
	// Callback to server result
	///////////////////////////////////////////////////////////////////

	protected void onServerTaskFinished(ServerRequest request, ArrayList<ServicePoint> servicePointList) {
		// Integer division groups status codes by hundreds: 200 or 204 give 2 and pass, while 404
		// gives 4 and 500 gives 5, and both of those show an error dialog.
		if (request.getRequestStatus() / 100 != 2) {
			String message = rest().getErrorMessage(this, request);
			new CustomDialogBuilder(this, message, 0).showDialog();
		} else if (servicePointList == null) {
			String message = getString(R.string.message_unknown_error);
			new CustomDialogBuilder(this, message, 0).showDialog();
		} else {
			showServicePoints(servicePointList);
		}
	}

	///////////////////////////////////////////////////////////////////
	// Most private members
	///////////////////////////////////////////////////////////////////

	private void showServicePoints(ArrayList<ServicePoint> servicePointList) {
		this.servicePointList = servicePointList;
		ListView lv = (ListView) findViewById(R.id.custom_listview);

		if (this.servicePointList != null && this.servicePointList.size() > 0) {
			ServiceAdapter adapter = new ServiceAdapter(this);
			lv.setAdapter(adapter);
			lv.setVisibility(View.VISIBLE);
			lv.setFastScrollEnabled(true);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(ServiceCenterList.this, getClassFor(ServiceCenterDetail.class));
					// The click position indexes the cached list, which is the same list the
					// adapter was built over.
					intent.putExtra(ServiceCenterDetail.PARAM_SERVICE_CENTER, new Gson().toJson(ServiceCenterList.this.servicePointList.get(position)));
					startActivity(intent);
				}
			});

		} else {
			lv.setAdapter(null);
			showNoEntries(R.string.id_3062);
		}
	}

	class ServiceAdapter extends ArrayAdapter<ServicePoint> {

		public ServiceAdapter(Activity context) {
			// The adapter takes the activity's current list field, so it must be created after
			// showServicePoints has stored the new list.
			super(context, R.layout.list_item_service_center, servicePointList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Views are inflated only when no recycled view is passed in. The ViewHolder kept in
			// the tag avoids repeated findViewById calls when a view is reused.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) ServiceCenterList.this
				        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = vi.inflate(R.layout.list_item_service_center, null);

				holder = new ViewHolder();

				holder.label = (TextView) convertView.findViewById(R.id.list_item_title);
				holder.name = (TextView) convertView.findViewById(R.id.list_item_subtitle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ServicePoint servicePoint = getItem(position);

			holder.label.setText(servicePoint.getTitle());
			holder.name.setText(servicePoint.getName());
			return convertView;
		}

		private class ViewHolder {
			TextView label;
			TextView name;
		}
	}
}
