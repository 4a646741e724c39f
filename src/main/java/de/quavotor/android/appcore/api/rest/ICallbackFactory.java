package de.quavotor.android.appcore.api.rest;

import retrofit2.Callback;

/**
 * Factory to build callbacks for rest-service-calls
 */
public interface ICallbackFactory {

    /**
     * Builds a callback
     * @param callbackClazz class
     * @param <T> parent-class
     * @param <O> sub-class
     * @return new instance of callback
     */
    <T extends IRestResult, O extends T> Callback<T> buildCallback(Class<O> callbackClazz);

}
