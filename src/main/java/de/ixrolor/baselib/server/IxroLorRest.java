/*
 * Builds the REST client for one server root. The constructor derives the versioned base endpoint.
 * setModules then creates one client for each module type the server lists, and the accessors hand
 * those clients out. An accessor throws NotAvailableException for any module that was not listed,
 * so setModules must run before any module accessor is used. getErrorMessage turns a failed
 * ServerRequest into text for the user and prefers the server's own message.
 */
package de.ixrolor.baselib.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import de.ixrolor.baselib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.net.MalformedURLException;
import java.net.URL;

public class IxroLorRest {

	/**
	 * Unchecked, so callers are not forced to catch it. As a non-static inner class it can only be
	 * created through an IxroLorRest instance.
	 */
	public class NotAvailableException extends RuntimeException {
		public NotAvailableException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * The constructor appends this to the root URL, and getAPIVersion returns it, so the two
	 * always agree.
	 */
	protected static final String REST_API = "4.4.1";
	protected static final String ROOT_URL_BASE_PATH = "/leipzigmobil/";

	/**
	 * Stays null when the constructor gets a null root or the joined URL is malformed. base()
	 * returns it without the null check the module accessors make.
	 */
	protected IRestBase base;
	protected IRestModuleService service;
	protected IRestModuleMaps maps;
	protected IRestModuleStations stations;
	protected IRestModuleStationMonitor stationMonitor;
	protected IRestModuleConnection connection;
	protected IRestModulePayment payment;
	protected IRestModuleNews news;
	protected IRestModuleFaq faq;
	protected IRestModuleCampaign campaign;
	protected IRestModuleSearch search;
	protected IRestModuleIndividualTransport individualTransport;

	public IxroLorRest(URL rootURL) {
		if (rootURL != null) {
			try {
				// The endpoint is plain string concatenation of the root's text,
				// ROOT_URL_BASE_PATH and REST_API, so a root that ends in a slash gives two
				// slashes in a row.
				base = new RestBase(new URL(rootURL.toString() + ROOT_URL_BASE_PATH + REST_API));
			} catch (MalformedURLException e) {
				// A malformed URL is only logged; the object is still built with base left null.
				Log.e("easy.GO", "failed to setup REST URL", e);
			}
		}
	}

	public String getAPIVersion() {
		return REST_API;
	}

	public void setModules(ServerModules modules) {
		// Everything is cleared first, so a module missing from the new list becomes unavailable
		// instead of keeping a client from an earlier call.
		service = null;
		maps = null;
		stations = null;
		stationMonitor = null;
		connection = null;
		payment = null;
		news = null;
		faq = null;
		campaign = null;
		search = null;
		individualTransport = null;
		// With null modules every module stays null and each module accessor throws.
		if (modules != null) {
			for (ServerModules.ServerModule module : modules.getModules()) {
				// If a type appears twice, the later entry replaces the earlier client. Types
				// without a case fall to default and are ignored.
				switch (module.getType()) {
					case SERVICE:
						service = new RestModuleService(module);
						break;
					case MAPS:
						maps = new RestModuleMaps(module);
						break;
					case STATIONS:
						stations = new RestModuleStations(module);
						break;
					case STATIONMONITOR:
						stationMonitor = new RestModuleStationMonitor(module);
						break;
					case CONNECTION:
						connection = new RestModuleConnection(module);
						break;
					case PAYMENT:
						payment = new RestModulePayment(module);
						break;
					case NEWS:
						news = new RestModuleNews(module);
						break;
					case FAQ:
						faq = new RestModuleFaq(module);
						break;
					case CAMPAIGN:
						campaign = new RestModuleCampaign(module);
						break;
					case SEARCH:
						search = new RestModuleSearch(module);
						break;
					case INDIVIDUALTRANSPORT:
						individualTransport = new RestModuleIndividualTransport(module);
						break;
					default:
						break;
				}
			}
		}
	}

	public IRestBase base() {
		return base;
	}

	/**
	 * Every module accessor below follows this pattern: null means setModules did not provide that
	 * module, so it throws the unchecked exception instead of returning null.
	 */
	public IRestModuleService service() {
		if (service == null) {
			throw new NotAvailableException("Service module is not available");
		}
		return service;
	}

	public IRestModuleStations stations() {
		if (stations == null) {
			throw new NotAvailableException("Stations module is not available");
		}
		return stations;
	}

	public IRestModuleStationMonitor stationMonitor() {
		if (stationMonitor == null) {
			throw new NotAvailableException("StationMonitor module is not available");
		}
		return stationMonitor;
	}

	public IRestModuleConnection connection() {
		if (connection == null) {
			throw new NotAvailableException("Connection module is not available");
		}
		return connection;
	}

	public IRestModuleMaps maps() {
		if (maps == null) {
			throw new NotAvailableException("Maps module is not available");
		}
		return maps;
	}

	public IRestModulePayment payment() {
		if (payment == null) {
			throw new NotAvailableException("Payment module is not available");
		}
		return payment;
	}

	public IRestModuleNews news() {
		if (news == null) {
			throw new NotAvailableException("News module is not available");
		}
		return news;
	}

	public IRestModuleFaq faq() {
		if (faq == null) {
			throw new NotAvailableException("FAQ module is not available");
		}
		return faq;
	}

	public IRestModuleCampaign campaign() {
		if (campaign == null) {
			throw new NotAvailableException("Campaign module is not available");
		}
		return campaign;
	}

	public IRestModuleSearch search() {
		if (search == null) {
			throw new NotAvailableException("Search module is not available");
		}
		return search;
	}

	public IRestModuleIndividualTransport individualTransport() {
		if (individualTransport == null) {
			throw new NotAvailableException("IndividualTransport module is not available");
		}
		return individualTransport;
	}

	public String getErrorMessage(Context context, ServerRequest request) {
		// The request is dereferenced right away, so a null request throws NullPointerException.
		String errorMessage = request.getResponseErrorMessage();
		// Connectivity is checked only when the server gave no message. If there is no connection,
		// the text comes from id_3135.
		if (TextUtils.isEmpty(errorMessage) && !isConnected(context)) {
			errorMessage = context.getString(R.string.id_3135);
		}

		if (TextUtils.isEmpty(errorMessage)) {
			// Reached only when no text has been chosen yet. A timeout gives id_3022, and an
			// unknown host gives the same id_3135 used when there is no connection.
			switch (request.getRequestStatus()) {
				case ServerRequest.REQUEST_TIMEOUT:
					errorMessage = context.getString(R.string.id_3022);
					break;
				case ServerRequest.REQUEST_UKNOWN_HOST:
					errorMessage = context.getString(R.string.id_3135);
					break;
				// An internal server error and any status not listed get the same text.
				case ServerRequest.REQUEST_SERVER_INTERNAL_ERROR:
					errorMessage = context.getString(R.string.id_3210);
					break;
				default:
					errorMessage = context.getString(R.string.id_3210);
					break;
			}
		}
		return errorMessage;
	}

	/**
	 * Returns false for a null context, a missing ConnectivityManager or no active network.
	 */
	private boolean isConnected(Context context) {
		boolean isConnected = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			isConnected = cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
		}
		return isConnected;
	}
}
