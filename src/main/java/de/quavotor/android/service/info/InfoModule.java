/*
 * Singleton module that wires up the info feature. Its startUp first starts the core module and
 * registers a callback factory there. It then registers one implementation per info interface in
 * its own registry, so lookups need startUp to have run first. shutDown does nothing.
 */
package de.quavotor.android.service.info;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.rest.ICallbackFactory;
import de.quavotor.android.appcore.impl.AbstractModule;
import de.quavotor.android.appcore.impl.rest.CallbackFactory;
import de.quavotor.android.service.info.api.IInfo;
import de.quavotor.android.service.info.api.IInfoFactory;
import de.quavotor.android.service.info.api.IInfoFragment;
import de.quavotor.android.service.info.api.IInfoFragmentProvider;
import de.quavotor.android.service.info.api.IInfoGsonBuilder;
import de.quavotor.android.service.info.api.IInfoPresenter;
import de.quavotor.android.service.info.api.IInfoRestDataProvider;
import de.quavotor.android.service.info.api.IInfoSharedPrefProvider;
import de.quavotor.android.service.info.impl.Info;
import de.quavotor.android.service.info.impl.InfoFactory;
import de.quavotor.android.service.info.impl.InfoFragment;
import de.quavotor.android.service.info.impl.InfoFragmentProvider;
import de.quavotor.android.service.info.impl.InfoGsonBuilder;
import de.quavotor.android.service.info.impl.InfoPresenter;
import de.quavotor.android.service.info.impl.InfoRestDataProvider;
import de.quavotor.android.service.info.impl.InfoSharedPrefProvider;

public final class InfoModule extends AbstractModule {

    private static InfoModule instance;

    private InfoModule() {

    }

    public static InfoModule getInstance() {
        if(instance == null) {
            instance = new InfoModule();
        }
        return instance;
    }

    @Override
    public void startUp() {
        // The core module is started before anything is added to it, so the callback factory and
        // the info objects below rely on an already started core.
        AppCoreModule.getInstance().startUp();
        AppCoreModule.getInstance().addObject(ICallbackFactory.class, new CallbackFactory(), true);

        // The factory, fragment provider, Gson builder, preference provider and REST provider are
        // added with the flag true.
        addObject(IInfoFactory.class, new InfoFactory(), true);
        addObject(IInfoFragmentProvider.class, new InfoFragmentProvider(), true);
        addObject(IInfoGsonBuilder.class, new InfoGsonBuilder(), true);
        addObject(IInfoSharedPrefProvider.class, new InfoSharedPrefProvider(), true);
        addObject(IInfoRestDataProvider.class, new InfoRestDataProvider(), true);

        // The presenter, the info data object and the fragment are added with the flag false,
        // unlike the services above.
        addObject(IInfoPresenter.class, new InfoPresenter(), false);
        addObject(IInfo.class, new Info(), false);
        addObject(IInfoFragment.class, new InfoFragment(), false);
    }

    @Override
    public void shutDown() {

    }

}
