/*
 * Shows a list of ticket templates, either parsed from a JSON string handed in before the view
 * exists or fetched by a background LoadProductServerTask, and reports selections, zone requests
 * and errors to the host through ProductListListener. After a successful first fetch for a
 * logged-in user with known existing zones, the returned zones are compared with the user's zones.
 * If only some are held, the missing ones are stored and a second, zone-restricted fetch starts
 * through setMissingZones. Each result replaces mTicketTemplatesContainer, and showProducts
 * rebuilds the list, the junction-ticket button and any server message from it. URL, group ID,
 * zones and paramAllJunctionZones must be set before onActivityCreated for the first load to use
 * them.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.baselib.payment.TicketTemplatesContainer;
import de.ixrolor.baselib.server.json.TicketTemplateJSONParser;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import server.ServerTask;

public class ProductListFragment extends IxroLorBaseFragment {
	
	private static final String LOG_TAG = "ProductListFragment";

	/**
	 * Holds the latest parsed templates. Null means nothing is loaded yet, so onActivityCreated
	 * fetches from the server and the next successful result counts as a first request.
	 */
	protected TicketTemplatesContainer mTicketTemplatesContainer;

	private int mGroupId;
	private String mProductsUrl;
	private LoadProductServerTask mServerTask = null;
	protected ProductListListener productListListener;

	/**
	 * Zones sent with a zone-restricted fetch. It stays null until setMissingZones sets it or the
	 * junction button defaults it to all container zones.
	 */
	private List<String> missingZones = null;
	/**
	 * Zones the user already holds. While this is null, the missing-zone comparison after a fetch
	 * is skipped entirely.
	 */
	private List<String> existingZones;
	/**
	 * Read only when a new task is created, so changing it affects later loads, not one already
	 * running.
	 */
	public boolean paramAllJunctionZones;

	public void setTicketTemplates(String ticketTemplates) {
		// Cleared first so that an empty string or a JSON parse failure leaves no container, and
		// onActivityCreated then loads from the server instead.
		mTicketTemplatesContainer = null;
		if (!TextUtils.isEmpty(ticketTemplates)) {
			try {
				JSONObject jsonObject = JSONUtil.stringToJSONObject(ticketTemplates);
				mTicketTemplatesContainer = TicketTemplateJSONParser.getTicketTemplatesContainer(jsonObject);
			} catch (JSONException e) {
				Log.e(LOG_TAG, "Failed to parse ticket templates", e);
			}
		}
	}

	public void setProductsUrl(String url) {
		mProductsUrl = url;
	}

	public void setGroupId(int groupId) {
		mGroupId = groupId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mListener comes from the base fragment. A host that does not implement
		// ProductListListener fails here at attach time with a readable message rather than at the
		// first callback.
		try {
			productListListener = (ProductListListener) mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(mListener + " must implement ProductListListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.product_groups_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (TextUtils.isEmpty(getSubRegionName())) {
			hideView(R.id.tv_region_info);
		} else {
			showTextView(R.id.tv_region_info, getSubRegionName());
		}
		showTextView(R.id.tv_infotext, getString(R.string.text_select_product));

		// A container given through setTicketTemplates is shown directly, with no network request.
		if (mTicketTemplatesContainer != null) {
			showProducts();
		} else {
			loadProductGroups();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels a running load so its onPostExecute does not act on a destroyed view.
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}

	}

	@Override
	public String getPiwikTyp() {
		return "Ticket";
	};

	private void loadProductGroups() {
		// Any earlier load is cancelled before its replacement starts, so only the latest result
		// is delivered.
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		// Values are captured at this call, so the task sees missingZones and the container as
		// they are now. A non-null container makes the task issue a zone-restricted request.
		mServerTask = new LoadProductServerTask(getActivity(), mTicketTemplatesContainer, mGroupId, mProductsUrl, missingZones, getApp()
				.getUserProfile(), subRegion.getId(), paramAllJunctionZones) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Here mTicketTemplatesContainer is the task's own field, which shadows the
				// fragment's. The freshly parsed container, or null after a parse failure, is
				// passed on together with the task's serverRequest.
				onServerTaskFinished(serverRequest, mTicketTemplatesContainer);
			}
		};

		mServerTask.execute();
	}

	protected void onServerTaskFinished(ServerRequest request, TicketTemplatesContainer ticketTemplatesContainer) {

		// Integer division by 100 groups statuses into classes: 404 / 100 = 4 goes to onRestError,
		// while any status from 200 to 299 gives 2.
		if (request.getRequestStatus() / 100 != 2) {
			productListListener.onRestError(this, request);

		}

		else { // Status 2xx returned.
			// Handle missing zones if neccessary.
			boolean firstRequest;
			// Computed before the field is overwritten. Only a load that started from no container
			// counts as first, so the zone-restricted reload it triggers does not ask again.
			if (mTicketTemplatesContainer == null) {
				firstRequest = true;
			} else {
				firstRequest = false;
			}
			mTicketTemplatesContainer = ticketTemplatesContainer;

			// Skipped for anonymous users, for a null parse result, or when existingZones was
			// never set; the result is then simply shown.
			if (firstRequest && mTicketTemplatesContainer != null && existingZones != null && getApp().getUserProfile().isLoggedIn()) {
				List<String> misZones = new ArrayList<String>();
				// clone
				if (mTicketTemplatesContainer.getZones() == null || mTicketTemplatesContainer.getZones().isEmpty()) {
					showProducts();
					return;
				} 
				// Copies the zones so removeAll does not change the container's own list. For
				// example, zones [A, B, C] with existing [B] leave [A, C].
				misZones.addAll(mTicketTemplatesContainer.getZones());

				misZones.removeAll(existingZones);
				// Equal sizes mean removeAll took nothing out, so no selected zone is held, and
				// the products are shown without a reload.
				if (misZones.size() == mTicketTemplatesContainer.getZones().size()) {
					// NONE of the selected zones is included in the user's zones.
					showProducts();
					return;
				}
				
				// An empty remainder means every zone is already held. The user is told so and no
				// reload follows.
				if(misZones.isEmpty()) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
					dialogBuilder.setMessage(R.string.all_zones_available).setPositiveButton(R.string.id_3115, null).create().show();
					showProducts();
					return;
					
				} 
			
				
				// Collects the zones not found in existingZones. With [A, B, C] and existing [B]
				// this gives [A, C], and setMissingZones then starts the zone-restricted load.
				List<String> zonesForAsk = new ArrayList<String>();
				for (String missing : mTicketTemplatesContainer.getZones()) {
					if (!isExistingZone(missing)) {
						zonesForAsk.add(missing);
					}
				}
				if (!zonesForAsk.isEmpty()) {
					setMissingZones(zonesForAsk);
				} else {
					setMissingZones(mTicketTemplatesContainer.getZones());
				}
				
			}
			// The container is shown at once, even when setMissingZones above has just started a
			// second load whose result replaces it later.
			mTicketTemplatesContainer = ticketTemplatesContainer;
			showProducts();
		}
	}

	/**
	 * Linear equals search. It is only reached when existingZones is non-null, which
	 * onServerTaskFinished checks first.
	 */
	private boolean isExistingZone(String missingZone) {
		for (String existing : existingZones) {
			if (existing.equals(missingZone)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null container, for example after a failed parse, is reported as an internal error. The
	 * list is filled when there are templates or a junction URI is set; otherwise the main layout
	 * is hidden and a no-entries text is shown. A non-empty server message opens a dialog on every
	 * call.
	 */
	protected void showProducts() {
		if (mTicketTemplatesContainer != null) {

			// The button and its listener are set up on each call, since the container may have
			// changed since the last one.
			if (needsJunctionTicketButton()) {
				showView(R.id.tv_junctionTicket);
				getView().findViewById(R.id.tv_junctionTicket).setOnClickListener(createJunctionButtonListener());
			} else {
				hideView(R.id.tv_junctionTicket);
			}

			if (mTicketTemplatesContainer.getTicketTemplates() != null
					&& (mTicketTemplatesContainer.getTicketTemplates().size() > 0 || !TextUtils.isEmpty(mTicketTemplatesContainer.getJunctionTicketURI()))) {

				if (getView() != null)
					getView().setVisibility(View.VISIBLE);

				ListView lv = (ListView) getView().findViewById(R.id.lv_productgroups);
				final ProductAdapter adapter = new ProductAdapter(getActivity(), mTicketTemplatesContainer.getTicketTemplates());

				lv.setAdapter(adapter);
				lv.setFastScrollEnabled(true);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View v, int position, long id) {
						productListListener.onItemSelected(ProductListFragment.this, adapter.getItem(position));
					}
				});

				String message = mTicketTemplatesContainer.getMessage();
				if (null != message && !message.equals("")) {

					CustomDialogBuilder dialog = new CustomDialogBuilder(getActivity(), message);
					dialog.showDialog();

				}

			} else {
				View llMain = getView().findViewById(R.id.ll_main);
				if (llMain != null)
					llMain.setVisibility(View.GONE);

				showNoEntries(R.string.no_ticket_templates);
			}
		} else
			productListListener.onInternalError(this);
	}

	/**
	 * True only with a non-empty junction URI and at least two zones; a single zone such as [A]
	 * hides the button.
	 */
	protected boolean needsJunctionTicketButton() {
		return mTicketTemplatesContainer.getJunctionTicketURI() != null && !mTicketTemplatesContainer.getJunctionTicketURI().equals("")
				&& mTicketTemplatesContainer.getZones() != null && mTicketTemplatesContainer.getZones().size() > 1;
	}

	protected View.OnClickListener createJunctionButtonListener() {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final ArrayList<String> zones = mTicketTemplatesContainer.getZones();

				// If no missing zones were recorded, all container zones are used and stored in
				// missingZones, so later loads send them too.
				if (missingZones == null) {
					missingZones = mTicketTemplatesContainer.getZones();
				}
				productListListener.onSelectZones(ProductListFragment.this, zones, missingZones);
			}
		};
	}

	/**
	 * Callbacks the host activity must implement; onAttach enforces this.
	 */
	public interface ProductListListener extends IxroLorBaseListener {
		void onRestError(ProductListFragment productListFragment, ServerRequest serverRequest);

		void onItemSelected(ProductListFragment productListFragment, TicketTemplate ticketTemplate);

		void onSelectZones(ProductListFragment productListFragment, List<String> zones, List<String> mMissingZones);

		void onInternalError(ProductListFragment productListFragment);
	}

	/**
	 * Builds rows from product_list_row, keeping a ViewHolder in each row's tag so recycled rows
	 * skip the findViewById lookups.
	 */
	private class ProductAdapter extends ArrayAdapter<TicketTemplate> {

		ProductAdapter(Activity activity, ArrayList<TicketTemplate> items) {
			super(activity.getApplicationContext(), R.layout.product_list_row, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.product_list_row, null);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.list_item_icon);
				holder.textTitle = (TextView) convertView.findViewById(R.id.list_item_title);
				holder.textDescription = (TextView) convertView.findViewById(R.id.list_item_subtitle);
				holder.textValidTimeAndPrice = (TextView) convertView.findViewById(R.id.list_item_subtitle2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TicketTemplate ticketTemplate = getItem(position);

			holder.iconView.setImageResource(R.drawable.buy);

			// Junction templates get an extra text line below their name.
			String full_title = ticketTemplate.getName();
			if (ticketTemplate.isJunction()) {
				full_title = full_title + "\n" + getString(R.string.id_3221);
			}

			holder.textTitle.setText(full_title);

			String description = ticketTemplate.getDescription();
			if (TextUtils.isEmpty(description)) {
				holder.textDescription.setVisibility(View.GONE);
			} else {
				holder.textDescription.setVisibility(View.VISIBLE);
				holder.textDescription.setText(description);
			}

			String validTime = ticketTemplate.getValidTime();
			String price = ticketTemplate.getPrice();

			// Joins the non-empty parts with a newline. Valid time "60 min" and price "2,50" give
			// "60 min\n2,50", price alone gives "2,50", and with neither the line is hidden.
			String validTimeAndPrice = "";
			if (!TextUtils.isEmpty(validTime)) {
				validTimeAndPrice += validTime;
			}

			if (!TextUtils.isEmpty(price)) {
				if (!TextUtils.isEmpty(validTimeAndPrice)) {
					validTimeAndPrice += "\n";
				}

				validTimeAndPrice += price;
			}

			if (TextUtils.isEmpty(validTimeAndPrice)) {
				holder.textValidTimeAndPrice.setVisibility(View.GONE);
			} else {
				holder.textValidTimeAndPrice.setVisibility(View.VISIBLE);
				holder.textValidTimeAndPrice.setText(validTimeAndPrice);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView iconView;
			TextView textTitle;
			TextView textDescription;
			TextView textValidTimeAndPrice;
		}
	}

	/**
	 * Storing the zones also starts a new load at once with the current container, so a non-null
	 * container makes that load zone-restricted.
	 */
	public void setMissingZones(List<String> missingZones) {
		this.missingZones = missingZones;
		loadProductGroups();
	}

	/**
	 * Only stores the list; it takes effect at the next successful first load.
	 */
	public void setExistingZones(List<String> existingZones) {
		this.existingZones = existingZones;
	}

	/**
	 * Static, so it holds no fragment reference. It picks one of three requests in the background
	 * and parses the response into its own container field.
	 */
	static class LoadProductServerTask extends ServerTask {

		TicketTemplatesContainer mTicketTemplatesContainer;
		private List<String> mMissingZones;
		String mProductsUrl;
		int groupId;
		private UserProfile userProfile;
		private int subRegion;
		private boolean paramAllJunctionZones;

		LoadProductServerTask(Activity activity, TicketTemplatesContainer ticketTemplatesContainer, int groupId, String productsUrl,
				List<String> missingZones, UserProfile userProfile, int subRegion, boolean paramAllJunctionZones) {
			super(activity);
			mTicketTemplatesContainer = ticketTemplatesContainer;
			this.groupId = groupId;
			mProductsUrl = productsUrl;
			mMissingZones = missingZones;
			this.userProfile = userProfile;
			this.subRegion = subRegion;
			this.paramAllJunctionZones = paramAllJunctionZones;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// With a container but no missing zones, neither branch here issues a request, and the
			// default region request below is used.
			if (mTicketTemplatesContainer != null) {
				if (mMissingZones != null && !mMissingZones.isEmpty()) {
					String uri;
					// Zone-restricted request: paramAllJunctionZones picks the products URL, where
					// there is one (not from a product group), over the container's junction URI.
					if (paramAllJunctionZones && mProductsUrl != null) {
						uri = mProductsUrl;
					} else {
						uri = mTicketTemplatesContainer.getJunctionTicketURI();
					}

					// List.toString gives, for example, "[A, C]"; removing spaces and brackets
					// yields the comma list "A,C".
					String zonesStr = mMissingZones.toString().replace(" ", "").replace("[", "").replace("]", "");
					serverRequest = BaseApp.getInstance().rest().payment().getProducts(uri, zonesStr, userProfile.getUserID(),
							userProfile.getPassword());

				}
			} else if (mProductsUrl != null) {

				// With no container yet but a products URL, that URL is fetched without zones.
				serverRequest = BaseApp.getInstance().rest().payment()
						.getProducts(mProductsUrl, null, userProfile.getUserID(), userProfile.getPassword());
			}

			// Reached when no request was built above. Logged-in users send their customer ID and
			// others an anonymous customer ID, along with the subregion and group ID.
			if (serverRequest == null) { // Default case
				String s;
				if (userProfile.isLoggedIn()) {
					s = userProfile.getCustomerID();
				} else {
					s = userProfile.getAnonymousCustomerID();
				}
				serverRequest = BaseApp.getInstance().rest().payment()
						.getProducts(subRegion, groupId, s, userProfile.getUserID(), userProfile.getPassword());
			}

			JSONObject jsonObject = JSONUtil.stringToJSONObject(serverRequest.getResponse());
			try {
				// On a parse failure the field is cleared, so no earlier container is passed on.
				mTicketTemplatesContainer = TicketTemplateJSONParser.getTicketTemplatesContainer(jsonObject);
			} catch (JSONException e) {
				mTicketTemplatesContainer = null;
				Log.e(LOG_TAG, "Failed to parse ticket templates container", e);
			}

			return null;
		}
	}
}
