/*
 * Holds the modules the server offers, each with a type, a resource URI and an untyped
 * configuration. createModule turns a module name into an empty ServerModule. getModule looks up
 * one module by type in the list set through setModules.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.Log;

import java.util.List;

public class ServerModules {

	private static final String LOG_TAG = "ServerModules";
	private List<ServerModule> modules;

	/**
	 * valueOf needs the exact constant name, so "stations" is unknown. In that case the error is
	 * logged and null is returned, so callers must check for null. A null name throws
	 * NullPointerException, which is not caught here.
	 */
	public static ServerModule createModule(String moduleName) {
		ServerModule result = null;
		try {
			ModuleType type = ModuleType.valueOf(moduleName);
			result = new ServerModule(type);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "Unknown module " + moduleName, e);
		}

		return result;
	}

	public static enum ModuleType {
		PAYMENT, WEBPAYMENT, CONNECTION, STATIONS, SERVICE, STATIONMONITOR, NEWS, FAQ, CAMPAIGN, MAPS, SEARCH, ABOFLEX, INDIVIDUALTRANSPORT
	}

	public List<ServerModule> getModules() {
		return modules;
	}

	public void setModules(List<ServerModule> modules) {
		this.modules = modules;
	}

	/**
	 * This is a linear scan where the first module of the given type wins, and null means none
	 * matched. setModules must have been called first, or iterating the null list fails.
	 */
	public ServerModule getModule(ModuleType moduleType) {
		ServerModule result = null;
		for (ServerModule module : modules) {
			if (module.getType().equals(moduleType)) {
				result = module;
				break;
			}
		}
		return result;

	}

	/**
	 * The type is fixed at construction. The resource URI and configuration stay null until their
	 * setters are called.
	 */
	public static class ServerModule {

		private final ModuleType type;
		private String resourceURI;
		
		/**
		 * Needs to be cast to the "right" Configuration according to the type of module
		 */
		private Object configuration;

		public ServerModule(ModuleType type) {
			super();
			this.type = type;
		}

		public ModuleType getType() {
			return type;
		}

		public String getResourceURI() {
			return resourceURI;
		}

		public void setResourceURI(String resourceURI) {
			this.resourceURI = resourceURI;
		}

		public Object getConfiguration() {
			return configuration;
		}

		public void setConfiguration(Object configuration) {
			this.configuration = configuration;
		}
	}
}
