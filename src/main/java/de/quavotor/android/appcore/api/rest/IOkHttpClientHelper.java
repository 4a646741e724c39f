/*
 * Declares the steps that set up a caller-supplied OkHttpClient.Builder before the client is
 * built: a timeout, default headers and a logging level.
 */
package de.quavotor.android.appcore.api.rest;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Helper to build okhttpclient for retrofit-service-calls
 */
public interface IOkHttpClientHelper {

    public void addStandardTimeout(OkHttpClient.Builder httpClientBuilder);

    public void addStandardHeaders(OkHttpClient.Builder httpClientBuilder);

    public void addLoggingLevel(OkHttpClient.Builder httpClientBuilder, HttpLoggingInterceptor.Level level);

}
