/*
 * Shows multimodal connection results and acts on what the user does with them. onCreate builds
 * the region's connection time styles and selects the user's stored style. When the container
 * fragment's activity is created, the launching intent's extras seed its origin, destination,
 * date, mode, transport types and other search options. The fragment's callbacks then open
 * connection details, ticket products, car sharing or taxi booking, or show error dialogs. As a
 * FragmentListenerProxy, this activity hands the container fragment to any child fragment asking
 * for a listener.
 */
package de.ixrolor.leipzigmobil.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoAdditionalInfo;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.fragment.MultiModalConnectionListContainerFragment;
import de.ixrolor.leipzigmobil.ui.taxi.TaxiSearchActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoSearchActivity;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.payment.ui.ProductListActivity;
import de.ixrolor.ui.connection.ConnectionDetail;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MultiModalConnectionList extends IxroLorActionBarActivity implements
		MultiModalConnectionListContainerFragment.MultiModalConnectionListListener,
		BaseFragment.FragmentListenerProxy {

	private MultiModalConnectionListContainerFragment connectionListFragment;
	/**
	 * Stays null when the region has no server modules, and opening a connection then shows the
	 * internal error instead.
	 */
	private TimeStyles styles;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.multi_modal_connection_list);

		final String currentStyle = this.getApp().getUserProfile().getTimeStyleForConnections();
		final ServerModules modules = this.getApp().getRegion().getModules();
		if (modules != null) {
			this.styles = new TimeStyles(new ServerModulesUtils(modules).getConnectionStyles());
			// Marks the user's stored connection time style as selected among those the region
			// offers.
			this.styles.selectStyle(currentStyle);
		}
	}

	@Override
	public boolean onActivityResult(final Fragment fragment, final int requestCode, final int resultCode,
			final Intent data) {
		// Returning false leaves activity results unhandled here.
		return false;
	}

	@Override
	public void onFragmentActivityCreated(final BaseFragment fragment, final Bundle savedInstanceState) {
		if (fragment instanceof MultiModalConnectionListContainerFragment) {
			this.connectionListFragment = (MultiModalConnectionListContainerFragment) fragment;
			this.connectionListFragment.setOrigin((ConnectionPoint) this.getIntent().getParcelableExtra("origin"));
			this.connectionListFragment
					.setDestination((ConnectionPoint) this.getIntent().getParcelableExtra("destination"));
			// The raw millis are passed on, 0 when the caller sent no date.
			this.connectionListFragment.setDateTime(this.getIntent().getLongExtra("date", 0));
			this.connectionListFragment.setConnectionMode(this.getIntent().getStringExtra("mode"));
			this.connectionListFragment.setTransportType(this.getIntent().getStringExtra("transportType"));
			this.connectionListFragment.setIvTransportType(this.getIntent().getStringExtra("ivTransportType"));
			this.connectionListFragment.setReturnJourney(this.getIntent().getBooleanExtra("returnJourney", false));
			this.connectionListFragment.setDwellingTime(this.getIntent().getIntExtra("dwellingTime", 0));
			// -1 is passed when the caller sent no favorite car class.
			this.connectionListFragment.setFavoriteCarClass(this.getIntent().getIntExtra("favoriteCarClass", -1));
			// Enum.valueOf needs a "source" extra that names a SourceParam constant exactly; a
			// missing extra gives null, for which valueOf throws NullPointerException.
			this.connectionListFragment.setSource(SourceParam.valueOf(this.getIntent().getStringExtra("source")));
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// ignore
	}

	@Override
	public void onDestroyView(final BaseFragment fragment) {
		// ignore
	}

	@Override
	public void userInput(final BaseFragment fragment) {
		// ignore
	}

	@Override
	public void onResume(final BaseFragment fragment) {
		// ignore
	}

	@Override
	public void onConnectionClicked(final MultiModalConnectionListContainerFragment fragment,
			final ConnectionObject connectionObject) {
		// Connection details are opened only when time styles exist; otherwise the internal error
		// dialog is shown.
		if (this.styles != null && this.styles.hasStyles()) {
			final Intent intent = new Intent(this, this.getClassFor(ConnectionDetail.class));
			// The connection travels as a JSON string and the styles as Gson JSON, so the detail
			// screen has to deserialize both.
			intent.putExtra("connection", connectionObject.getJsonObject().toString());
			intent.putExtra("timeStyles", new Gson().toJson(this.styles));
			intent.putExtra("origin", fragment.getOrigin());
			intent.putExtra("destination", fragment.getDestination());
			intent.putExtra("transportType", this.getIntent().getStringExtra("transportType"));
			// Started from the fragment, so Android delivers the result for request code 10 to the
			// fragment's onActivityResult.
			fragment.startActivityForResult(intent, 10);
		} else {
			this.onInternalError(fragment);
		}
	}

	@Override
	public void onTicketClicked(final MultiModalConnectionListContainerFragment fragment, final String ticketUrl,
			final List<String> zones) {
		final Intent intent = new Intent(this, this.getClassFor(ProductListActivity.class));
		intent.putExtra("url", ticketUrl);
		intent.putExtra("retailChannel", "CONNECTION");
		if (zones != null) {
			// Copied into an ArrayList because that is Serializable for the extra, which a plain
			// List is not guaranteed to be.
			intent.putExtra("existingZones", new ArrayList<String>(zones));
		}
		// A new SubRegion with no values set is always sent.
		intent.putExtra("subRegion", new SubRegion());

		this.startActivity(intent);
	}

	@Override
	public void onBookCar(final MultiModalConnectionListContainerFragment fragment, final SearchPoi orderInfo,
			final DateTime startDate) {
		final Intent intent = new Intent(this, this.getClassFor(TeilAutoSearchActivity.class));
		intent.putExtra("station", orderInfo);
		intent.putExtra("startDate", startDate.getMillis());
		// City name and id are added only when the stop's additional info is
		// TeilAutoAdditionalInfo; otherwise the booking screen gets only the station and the start
		// date.
		if (orderInfo.getAdditionalInfoTransfer() instanceof TeilAutoAdditionalInfo) {
			intent.putExtra("city_name",
					((TeilAutoAdditionalInfo) orderInfo.getAdditionalInfoTransfer()).getCity().getName());
			intent.putExtra("city_id", ((TeilAutoAdditionalInfo) orderInfo.getAdditionalInfoTransfer()).getCity()
					.getId());
		}
		this.startActivity(intent);
	}

	@Override
	public void onBookTaxi(final MultiModalConnectionListContainerFragment fragment, final SearchPoi departureInfo,
			final SearchPoi destinationInfo, final ConnectionObject price, final DateTime startDate) {
		final Intent intent = new Intent(this, this.getClassFor(TaxiSearchActivity.class));
		intent.putExtra("start", departureInfo);
		intent.putExtra("target", destinationInfo);
		// startDate is read without a null check, so the fragment has to supply a date.
		intent.putExtra("startDate", startDate.getMillis());
		intent.putExtra("price", price);
		this.startActivity(intent);
	}

	@Override
	public void onCancel(final MultiModalConnectionListContainerFragment connectionListFragment) {
		// ignore
	}

	@Override
	public void onRestError(final MultiModalConnectionListContainerFragment connectionListFragment,
			final ServerRequest request, final boolean hasConnections) {
		final String errorMessage = this.rest().getErrorMessage(this, request);
		// Whether connections are already shown decides between the two-argument and the
		// three-argument dialog builder.
		if (hasConnections) {
			new CustomDialogBuilder(this, errorMessage).showDialog();
		} else {
			new CustomDialogBuilder(this, errorMessage, 0).showDialog();
		}
	}

	@Override
	public void onInternalError(final MultiModalConnectionListContainerFragment fragment) {
		final String message = this.getString(R.string.message_unknown_error);
		new CustomDialogBuilder(this, message).showDialog();
	}

	@Override
	public BaseFragment.BaseListener getListener(final BaseFragment fragment,
			final ArrayList<String> fragmentIdentifier) {
		// Every fragment gets the container fragment as its listener, whatever identifier it
		// passes.
		return this.connectionListFragment;
	}

	public void onAttach(final MultiModalConnectionListContainerFragment fragment) {
		// Sets the same field as onFragmentActivityCreated, so whichever of the two runs first
		// provides the reference for getListener.
		this.connectionListFragment = fragment;
	}
}
