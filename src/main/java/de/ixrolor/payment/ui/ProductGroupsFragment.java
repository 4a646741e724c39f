/*
 * Shows the product groups for the current subregion in a list and fetches them from the server in
 * a background task when no cached list exists. onStart shows the subregion name and calls
 * loadProductGroups. That method either redraws the cached list or starts a
 * LoadProductGroupsServerTask, whose onPostExecute hands the request and the parsed groups to
 * onServerTaskFinished. That method then shows the list, a no-entries message, or an error with a
 * refresh menu item. Changing the region or subregion clears the cache, so the next load fetches
 * again. Item taps and subregion selection go to the host through ProductGroupsListener.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.ProductGroup;
import de.ixrolor.baselib.server.json.ProductGroupJSONParser;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.IIxroLorBaseWithSubRegionListener;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;

import server.ServerTask;

public class ProductGroupsFragment extends IxroLorBaseFragment {
	
	public interface ProductGroupsListener extends IIxroLorBaseWithSubRegionListener {
		public void onItemSelected(ProductGroupsFragment fragment, ProductGroup product);
	}
	
	protected ProductGroupsListener mListener;
	
	/**
	 * Null means not loaded yet or invalidated; an empty list is a real loaded result and shows
	 * the no-entries message.
	 */
	private ArrayList<ProductGroup> mProductGroups = null;
	private LoadProductGroupsServerTask mServerTask = null;

	/**
	 * Read by onPrepareOptionsMenu to show or hide the refresh item; it is set true only after a
	 * failed load and false whenever a new load starts.
	 */
	private boolean mShowRefresh = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
	        // Narrows the base class listener to this fragment's interface, so a host with the
	        // wrong type fails here at attach time rather than at the first callback.
	        mListener = (ProductGroupsListener) super.mListener;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(super.mListener + " must implement ProductGroupsListener");
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.product_groups_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that the fragment would like to add items to the Options Menu
		setHasOptionsMenu(true);
		// show subregion
		TextView regionInfoView = (TextView) getView().findViewById(R.id.tv_region_info);
		regionInfoView.setText(getSubRegionName());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// show subregion
		TextView regionInfoView = (TextView) getView().findViewById(R.id.tv_region_info);
		regionInfoView.setText(getSubRegionName());
		// load productGroups
		loadProductGroups();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// cancel serverTask
		if (mServerTask != null) {
			// A load cancelled here has not stored a result, so mProductGroups stays null and the
			// next onStart fetches again.
			mServerTask.cancel(true);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_product_groups, menu);
		// custom subregion action view
		MenuItem item = menu.findItem(R.id.menu_subregion);
		// A custom action view does not route clicks through onOptionsItemSelected, which is why a
		// click listener is attached to it explicitly.
		item.setActionView(R.layout.subregion_button);
		View actionView = MenuItemCompat.getActionView(item);
		if (actionView != null) {
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onSelectSubRegion(ProductGroupsFragment.this);
				}
			});
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_refresh);
		if (item != null) {
			// Runs again after supportInvalidateOptionsMenu in onServerTaskFinished, which is how
			// a failed load makes the refresh item appear.
			item.setVisible(mShowRefresh);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.menu_subregion) {
			mListener.onSelectSubRegion(this);
		} else if (item.getItemId() == R.id.menu_refresh) {
			// Hidden at once; the refresh item is only shown after a failure, where the cache was
			// nulled, so loadProductGroups fetches again instead of reusing data.
			item.setVisible(false);
			loadProductGroups();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void setRegion(Region region) {
		super.setRegion(region);
		// Only invalidates the cache; the fetch for the new region happens on the next
		// loadProductGroups call, for example in onStart.
		mProductGroups = null;
	}
	
	@Override
	public void setSubRegion(SubRegion subRegion) {
		super.setSubRegion(subRegion);
		mProductGroups = null;
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.id_2682);
	}
	
	@Override
	public String getPiwikTyp() {
		return "Ticket";
	}
	
	private void loadProductGroups() {
		// A cached list, for example when returning to this screen, is redrawn without a server
		// round trip.
		if (mProductGroups != null) {
			showProductGroups();
		} else {
			// cancel serverTask
			if (mServerTask != null) {
				mServerTask.cancel(true);
			}
			// load productGroups
			hideNoEntries();
			mShowRefresh = false;
			// Inside this anonymous subclass, serverRequest and mProductGroups resolve to the
			// task's own fields, not the fragment's, so this task's parsed result is what gets
			// passed to onServerTaskFinished.
			mServerTask = new LoadProductGroupsServerTask(getActivity(), getApp().getUserProfile(), subRegion.getId()) {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					ProductGroupsFragment.this.onServerTaskFinished(serverRequest, mProductGroups);
				}
			};
			mServerTask.execute();
		}
	}
	
	/** called by ServerTask to inform,
	 *  that the async server request is finished */
	protected void onServerTaskFinished(ServerRequest request, ArrayList<ProductGroup> productGroups) {
		// remember results
		mProductGroups = productGroups;
		// serverrequest successfull?
		ListView lv = (ListView) getView().findViewById(R.id.lv_productgroups);
		// Any status outside 200 to 299 counts as failure: 200 / 100 is 2 and keeps the list,
		// while 404 / 100 is 4 and discards it, so the next load fetches again.
		if (request.getRequestStatus() / 100 != 2) {
			mProductGroups = null;
			// show error
			String message = rest().getErrorMessage(getActivity(), request);
			showNoEntries(message);
			lv.setVisibility(View.GONE);
			// show refresh
			mShowRefresh = true;
		}
		// Rebuilds the options menu so the changed mShowRefresh takes effect.
		getActionBarActivity().supportInvalidateOptionsMenu();
		// display!
		showProductGroups();
	}
	
	/**
	 * Does nothing when mProductGroups is null, so after a failure the error message stays
	 * visible.
	 */
	private void showProductGroups() {
		ListView lv = (ListView) getView().findViewById(R.id.lv_productgroups);
		if (mProductGroups != null) {
			if (mProductGroups.size() > 0) {
				lv.setVisibility(View.VISIBLE);
				hideNoEntries();
				// set adapter
				final ProductGroupAdapter adapter = new ProductGroupAdapter(getActivity(), mProductGroups);
				lv.setAdapter(adapter);
				lv.setFastScrollEnabled(true);
				// set listener
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View v, int position, long id) {
						mListener.onItemSelected(ProductGroupsFragment.this, adapter.getItem(position));
					}
				});
			} else {
				lv.setVisibility(View.GONE);
				showNoEntries(R.string.id_3402);
			}
		}
	}
	
	/** Adapter */
	private class ProductGroupAdapter extends ArrayAdapter<ProductGroup> {
		ProductGroupAdapter(Activity activity, ArrayList<ProductGroup> array) {
			super(activity, R.layout.list_item_icon_title_subtitle2, array);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/*
			 * ViewHolder pattern
			 */
			ViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_icon_title_subtitle2, null);
				// new ViewHolder
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.list_item_icon);
				holder.textTitle = (TextView) convertView.findViewById(R.id.list_item_title);
				holder.textDescription = (TextView) convertView.findViewById(R.id.list_item_subtitle);
				holder.textOptionalDescription = (TextView) convertView.findViewById(R.id.list_item_subtitle2);
				// remember holder
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProductGroup product = getItem(position);
			holder.iconView.setImageResource(R.drawable.zone);
			holder.textTitle.setText(product.getName());
			holder.textDescription.setText(product.getDescription());
			// optional description set?
			if (TextUtils.isEmpty(product.getOptionalDescription())) {
				// optional description not set. hide it
				holder.textOptionalDescription.setVisibility(View.GONE);
			} else {
				// optional description set. show it
				holder.textOptionalDescription.setText(product.getOptionalDescription());
				// The subtitle must be made visible again here because a recycled row may have
				// been hidden for an earlier product without an optional description.
				holder.textOptionalDescription.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		/** ViewHolder */
		class ViewHolder {
			ImageView iconView;
			TextView textTitle;
			TextView textDescription;
			TextView textOptionalDescription;
		}
	}
	
	/** ServerTask */
	static class LoadProductGroupsServerTask extends ServerTask {
		/**
		 * Filled only when the request succeeds and stays null otherwise; the fragment reads it
		 * through the onPostExecute override.
		 */
		ArrayList<ProductGroup> mProductGroups = null;

		private UserProfile userProfile;
		private int subRegion;
		
		LoadProductGroupsServerTask(Activity activity, UserProfile userProfile, int subRegion) {
			super(activity);
			this.userProfile = userProfile;
			this.subRegion = subRegion;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Logged-in users send their customer ID, others the anonymous one; the user ID and
			// password are sent in both cases.
			String customerId = userProfile.isLoggedIn() ? userProfile.getCustomerID() : userProfile.getAnonymousCustomerID();
			serverRequest = BaseApp.getInstance().rest().payment().getProductGroups(subRegion, customerId, userProfile.getUserID(), userProfile.getPassword());
			if (serverRequest.isSuccesfullRequest()) {
				// create JSONArray from server answer
				JSONArray jsonArray = getServerRequest().getResponseAsJSONArray();
				// get productGroups
				mProductGroups = ProductGroupJSONParser.getProductGroups(jsonArray);
			}
			// The result is carried in the task's fields, not in the return value.
			return null;
		}
	}
}
