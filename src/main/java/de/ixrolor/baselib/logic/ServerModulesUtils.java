/*
 * Gives null-safe, typed access to the configurations of the server modules. Each configuration
 * getter fetches its module by ModuleType through getModule and casts that module's configuration
 * to the class expected for that type. The style and transport-type-container getters build on
 * those getters. They return null as soon as the modules object, the module or its configuration
 * is missing.
 */
package de.ixrolor.baselib.logic;

import de.ixrolor.baselib.logic.objects.TimeStyle;
import de.ixrolor.baselib.logic.objects.TransportTypeContainer;
import de.ixrolor.baselib.server.ConnectionModuleConfiguration;
import de.ixrolor.baselib.server.IndiviualTransportModuleConfiguration;
import de.ixrolor.baselib.server.PaymentModuleConfiguration;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.server.ServerModules.ModuleType;
import de.ixrolor.baselib.server.StationMonitorModuleConfiguration;
import de.ixrolor.baselib.server.WebPaymentModuleConfiguration;

import java.util.ArrayList;

public class ServerModulesUtils
{
	private final ServerModules modules;

	public ServerModulesUtils( ServerModules modules )
	{
		this.modules = modules;
	}

	/**
	 * Returns null when no ServerModules object was given, or when that object has no module of
	 * the type.
	 */
	public ServerModules.ServerModule getModule( ModuleType moduleType )
	{
		if (modules == null)
			return null;

		return modules.getModule(moduleType);
	}

	/**
	 * True only if a module of that type exists; its configuration may still be null.
	 */
	public boolean hasModule( ModuleType moduleType )
	{
		return (getModule(moduleType) != null);
	}

	public PaymentModuleConfiguration getPaymentConfiguration()
	{
		ServerModules.ServerModule payment = getModule(de.ixrolor.baselib.server.ServerModules.ModuleType.PAYMENT);
		if (payment == null)
			return null;

		// The cast assumes a PAYMENT module holds a PaymentModuleConfiguration; any other class
		// throws ClassCastException here, and the getters below rely on the same pairing for their
		// types.
		return (PaymentModuleConfiguration) payment.getConfiguration();
	}

	public WebPaymentModuleConfiguration getWebPaymentConfiguration()
	{
		ServerModules.ServerModule payment = getModule(ModuleType.WEBPAYMENT);
		if (payment == null)
			return null;

		return (WebPaymentModuleConfiguration) payment.getConfiguration();
	}

	public StationMonitorModuleConfiguration getStationMonitorConfiguration()
	{
		ServerModules.ServerModule stationMonitor = getModule(de.ixrolor.baselib.server.ServerModules.ModuleType.STATIONMONITOR);
		if (stationMonitor == null)
			return null;

		return (StationMonitorModuleConfiguration) stationMonitor.getConfiguration();
	}

	public ConnectionModuleConfiguration getConnectionConfiguration()
	{
		ServerModules.ServerModule connectionModule = getModule(de.ixrolor.baselib.server.ServerModules.ModuleType.CONNECTION);
		if (connectionModule == null)
			return null;

		return (ConnectionModuleConfiguration) connectionModule.getConfiguration();
	}

	public IndiviualTransportModuleConfiguration getIndividualTransportConfiguration()
	{
		// The INDIVIDUALTRANSPORT module's configuration, cast to
		// IndiviualTransportModuleConfiguration.
		ServerModules.ServerModule connectionModule = getModule(de.ixrolor.baselib.server.ServerModules.ModuleType.INDIVIDUALTRANSPORT);
		if (connectionModule == null)
			return null;

		return (IndiviualTransportModuleConfiguration) connectionModule.getConfiguration();
	}

	/**
	 * Null either when there is no station monitor module or when its configuration has no styles.
	 */
	public ArrayList<TimeStyle> getStationMonitorStyles()
	{
		ArrayList<TimeStyle> result = null;

		StationMonitorModuleConfiguration stationMonitorConfiguration = getStationMonitorConfiguration();
		if (stationMonitorConfiguration != null)
		{
			result = stationMonitorConfiguration.getStyles();
		}

		return result;
	}

	public ArrayList<TimeStyle> getConnectionStyles()
	{
		ArrayList<TimeStyle> result = null;

		ConnectionModuleConfiguration connectionConfiguration = getConnectionConfiguration();
		if (connectionConfiguration != null)
		{
			result = connectionConfiguration.getStyles();
		}

		return result;
	}

	/**
	 * The regular transport types of the connection module, as opposed to the IV container that
	 * getConnectionsIvTypeContainer reads from the same configuration.
	 */
	public TransportTypeContainer getConnectionsTypeContainer()
	{
		TransportTypeContainer result = null;

		ConnectionModuleConfiguration connectionConfiguration = getConnectionConfiguration();
		if (connectionConfiguration != null)
		{
			result = connectionConfiguration.getTransportTypeContainer();
		}

		return result;
	}

	/**
	 * Reads the separate IV container from the connection configuration; null when there is no
	 * connection module.
	 */
	public TransportTypeContainer getConnectionsIvTypeContainer()
	{
		TransportTypeContainer result = null;

		ConnectionModuleConfiguration connectionConfiguration = getConnectionConfiguration();
		if (connectionConfiguration != null)
		{
			result = connectionConfiguration.getIvTransportTypeContainer();
		}

		return result;
	}

	/**
	 * Reads the container from the station monitor configuration, not the connection one, so the
	 * two lists can differ.
	 */
	public TransportTypeContainer getStationMonitorsTypeContainer()
	{
		TransportTypeContainer result = null;

		StationMonitorModuleConfiguration stationMonitorConfiguration = getStationMonitorConfiguration();
		if (stationMonitorConfiguration != null)
		{
			result = stationMonitorConfiguration.getTransportTypeContainer();
		}

		return result;
	}
}
