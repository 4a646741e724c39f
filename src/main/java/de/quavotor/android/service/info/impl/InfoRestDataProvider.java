/*
 * Fetches an info text from the server. callGetInfo builds a Retrofit with the configured root
 * URL, an OkHttp client and a Gson converter for IInfo. It then queues a request for the given
 * URL. The answer passes through a wrapper that sets the requested URL on the body and then hands
 * it to a callback from ICallbackFactory built for Info.class. A new client and Retrofit are built
 * on every call, and nothing is kept between calls.
 */
package de.quavotor.android.service.info.impl;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.configuration.IAppConfiguration;
import de.quavotor.android.appcore.api.rest.ICallbackFactory;
import de.quavotor.android.appcore.api.rest.IOkHttpClientHelper;
import de.quavotor.android.service.info.InfoModule;
import de.quavotor.android.service.info.api.IInfo;
import de.quavotor.android.service.info.api.IInfoGsonBuilder;
import de.quavotor.android.service.info.api.IInfoRestClient;
import de.quavotor.android.service.info.api.IInfoRestDataProvider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reference implementation of {@link IInfoRestDataProvider}
 */
public class InfoRestDataProvider implements IInfoRestDataProvider {

    private Retrofit buildRetrofit(GsonConverterFactory converter) {
        Retrofit.Builder restAdapterBuilder = new Retrofit.Builder();
        // Retrofit needs a base URL; this is the same root that InfoFactory puts in front of page
        // URLs.
        restAdapterBuilder.baseUrl(AppCoreModule.getInstance().get(IAppConfiguration.class).getRootUrl());
        restAdapterBuilder.client(getClient());
        restAdapterBuilder.addConverterFactory(converter);
        return restAdapterBuilder.build();
    }

    private OkHttpClient getClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        AppCoreModule.getInstance().get(IOkHttpClientHelper.class).addStandardHeaders(client);
        // BODY level logs the headers and full bodies of requests and answers.
        AppCoreModule.getInstance().get(IOkHttpClientHelper.class).addLoggingLevel(client, HttpLoggingInterceptor.Level.BODY);
        AppCoreModule.getInstance().get(IOkHttpClientHelper.class).addStandardTimeout(client);
        return client.build();
    }

    @Override
    public void callGetInfo(final String url) {
        // Built before the request and captured by the wrapper below, which passes every outcome
        // on to it.
        final Callback<IInfo> callback = AppCoreModule.getInstance().get(ICallbackFactory.class).buildCallback(Info.class);

        // The converter uses the IInfo-aware Gson, so the body is returned as the concrete class
        // that InfoModule supplies.
        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(InfoModule.getInstance().get(IInfoGsonBuilder.class).buildImprintGson());
        Call<IInfo> moreLinkResultCall = buildRetrofit(gsonConverterFactory).create(IInfoRestClient.class).callGetInfoText(url);
        // enqueue runs the request asynchronously; the calling method returns at once.
        moreLinkResultCall.enqueue(new Callback<IInfo>() {
            @Override
            public void onResponse(Call<IInfo> call, Response<IInfo> response) {
                // The answer carries no URL; it gets the requested one, so only its page takes it.
                if (response.body() != null) {
                    response.body().setUrl(url);
                }
                // Passed on even when the body is null, for example on an error status, so the
                // factory callback decides how to treat it.
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<IInfo> call, Throwable t) {
                // Network and parse failures are forwarded unchanged.
                callback.onFailure(call, t);
            }
        });
    }

}
