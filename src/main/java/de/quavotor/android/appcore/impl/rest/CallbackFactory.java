package de.quavotor.android.appcore.impl.rest;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.rest.ICallbackFactory;
import de.quavotor.android.appcore.api.rest.IRestResult;

import retrofit2.Callback;

/**
 * Impl. of {@link ICallbackFactory}. Takes a new callback from the Callback registered in
 * AppCoreModule (a {@link BaseRetrofit2Callback} unless replaced) and tells it the result class,
 * so that errors reach the same subscribers as results.
 */
public class CallbackFactory implements ICallbackFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IRestResult, O extends T> Callback<T> buildCallback(Class<O> callbackClazz) {
        Callback<T> callback = AppCoreModule.getInstance().get(Callback.class);
        if (callback instanceof BaseRetrofit2Callback) {
            ((BaseRetrofit2Callback<T>) callback).setResultClass(callbackClazz);
        } else if (callback == null) {
            callback = new BaseRetrofit2Callback<T>(callbackClazz);
        }
        return callback;
    }
}
