/*
 * Holds one shared AppCoreModule, created on the first getInstance call, whose startUp registers
 * the core's default implementations under their interface or library class keys through addObject
 * from AbstractModule. Each registration passes a boolean flag, set to true for most entries and
 * false for the Retrofit Callback, IRestResult and IRegionInfo entries. shutDown does nothing.
 */
package de.quavotor.android.appcore;

import android.content.Context;

import com.squareup.otto.Bus;

import de.quavotor.android.appcore.api.IResourceHelper;
import de.quavotor.android.appcore.api.configuration.IAppConfiguration;
import de.quavotor.android.appcore.api.configuration.IColorManager;
import de.quavotor.android.appcore.api.configuration.IRegionInfo;
import de.quavotor.android.appcore.api.rest.IOkHttpClientHelper;
import de.quavotor.android.appcore.api.rest.IRequestStatusCodeMapper;
import de.quavotor.android.appcore.api.rest.IRestResult;
import de.quavotor.android.appcore.api.rest.IStandardRestValues;
import de.quavotor.android.appcore.impl.AbstractModule;
import de.quavotor.android.appcore.impl.ResourceHelper;
import de.quavotor.android.appcore.impl.configuration.AppConfiguration;
import de.quavotor.android.appcore.impl.configuration.ColorManager;
import de.quavotor.android.appcore.impl.configuration.RegionInfo;
import de.quavotor.android.appcore.impl.rest.BaseRetrofit2Callback;
import de.quavotor.android.appcore.impl.rest.OkHttpClientHelper;
import de.quavotor.android.appcore.impl.rest.RequestStatusCodeMapper;
import de.quavotor.android.appcore.impl.rest.RestResult;
import de.quavotor.android.appcore.impl.rest.StandardRestValues;

import retrofit2.Callback;

public final class AppCoreModule extends AbstractModule {

	private static AppCoreModule instance;

	/**
	 * private constructor
	 */
	private AppCoreModule() {

	}

	/***
	 * get instance of AppCoreModule
	 * 
	 * @return AppCoreModule
	 */
	public static AppCoreModule getInstance() {
		// The instance is created on the first call only; every later call returns that same
		// object.
		if (instance == null) {
			instance = new AppCoreModule();
		}
		return instance;
	}

	@Override
	public void startUp() {
		addObject(Bus.class, new Bus(),true);
		// Context is registered with a null object, so this method supplies no actual Context.
		addObject(Context.class, null, true);
		addObject(IAppConfiguration.class, new AppConfiguration(), true);
		addObject(IColorManager.class, new ColorManager(), true);
        addObject(IRequestStatusCodeMapper.class, new RequestStatusCodeMapper(), true);
		addObject(IStandardRestValues.class, new StandardRestValues(), true);
		// Keyed by the raw Retrofit Callback interface, with a diamond-typed BaseRetrofit2Callback
		// as its object, and added with the flag set to false.
		addObject(Callback.class, new BaseRetrofit2Callback<>(), false);
		addObject(IOkHttpClientHelper.class,new OkHttpClientHelper(),true);
		addObject(IRestResult.class, new RestResult(), false);
		addObject(IResourceHelper.class, new ResourceHelper(), true);
		addObject(IRegionInfo.class, new RegionInfo(), false);
	}

	@Override
	public void shutDown() {
	}
}
