/*
 * Sets up an OkHttpClient.Builder in three independent steps: timeouts, an interceptor that adds
 * standard headers, and a logging interceptor. Timeouts are read once, when addStandardTimeout
 * runs, while headers are worked out again for each request inside the interceptor. OkHttp runs
 * application interceptors in the order they were added. Calling addStandardHeaders before
 * addLoggingLevel therefore lets the logger see the added headers.
 */
package de.quavotor.android.appcore.impl.rest;

import android.util.Log;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.configuration.IAppConfiguration;
import de.quavotor.android.appcore.api.rest.IOkHttpClientHelper;
import de.quavotor.android.appcore.api.rest.IStandardRestValues;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;

/**
 * Impl. of {@link IOkHttpClientHelper}. The values come from the {@link IStandardRestValues} and
 * the {@link IAppConfiguration} registered in AppCoreModule at the time each request is sent, so
 * a user agent or client id set after building the client is still used.
 */
public class OkHttpClientHelper implements IOkHttpClientHelper {

    private static final String LOG_TAG = "OkHttpClientHelper";

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_ACCEPT = "Accept";

    @Override
    public void addStandardTimeout(OkHttpClient.Builder httpClientBuilder) {
        // Read once here, so changing the registered values after this call does not change this
        // builder's timeouts.
        IStandardRestValues values = AppCoreModule.getInstance().get(IStandardRestValues.class);
        // Without registered values the builder keeps okhttp's own timeouts.
        if (values != null && values.getDefaultTimeoutTimeUnit() != null) {
            // One value serves connect, read and write alike: 30 with SECONDS, as in
            // StandardRestValues, gives 30 s for each; in okhttp, 0 means no timeout.
            long timeout = values.getDefaultTimeout();
            httpClientBuilder.connectTimeout(timeout, values.getDefaultTimeoutTimeUnit());
            httpClientBuilder.readTimeout(timeout, values.getDefaultTimeoutTimeUnit());
            httpClientBuilder.writeTimeout(timeout, values.getDefaultTimeoutTimeUnit());
        }
    }

    @Override
    public void addStandardHeaders(OkHttpClient.Builder httpClientBuilder) {
        // Each call adds one more interceptor; a second call runs addHeaders twice, but
        // putIfMissing then skips the headers the first run set.
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The rebuilt request replaces the original for every later interceptor and for
                // the network call.
                return chain.proceed(addHeaders(chain.request()));
            }
        });
    }

    @Override
    public void addLoggingLevel(OkHttpClient.Builder httpClientBuilder, HttpLoggingInterceptor.Level level) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.v(LOG_TAG, message);
            }
        });
        // A null level becomes NONE, which logs nothing.
        interceptor.setLevel(level == null ? HttpLoggingInterceptor.Level.NONE : level);
        httpClientBuilder.addInterceptor(interceptor);
    }

    /**
     * Adds user agent, client id, accept and content type. Headers the request already carries
     * are kept, and empty values are left out.
     */
    Request addHeaders(Request request) {
        // newBuilder works on a copy, so request.header below still sees only the headers the
        // caller set.
        Request.Builder builder = request.newBuilder();
        IStandardRestValues values = AppCoreModule.getInstance().get(IStandardRestValues.class);
        IAppConfiguration configuration = AppCoreModule.getInstance().get(IAppConfiguration.class);
        // With no registered values no header is added at all; with no configuration only user
        // agent and client id are skipped.
        if (values != null) {
            if (configuration != null) {
                putIfMissing(request, builder, values.getUserAgentKey(), configuration.getUserAgent());
                putIfMissing(request, builder, values.getIxroLorClientIDKey(), configuration.getClientId());
            }
            putIfMissing(request, builder, HEADER_ACCEPT, values.getAcceptValue());
            String contentType = values.getContentTypeValue();
            // With the defaults of StandardRestValues this gives "application/json;
            // charset=UTF-8"; an empty charset leaves the bare content type.
            if (StringUtils.isNotEmpty(contentType) && StringUtils.isNotEmpty(values.getCharset())) {
                contentType = contentType + "; charset=" + values.getCharset();
            }
            putIfMissing(request, builder, HEADER_CONTENT_TYPE, contentType);
        }
        return builder.build();
    }

    private void putIfMissing(Request request, Request.Builder builder, String name, String value) {
        // Example: a request that already has its own Accept header keeps it, and a null or empty
        // header name from the values adds nothing.
        if (StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(value) && request.header(name) == null) {
            builder.header(name, value);
        }
    }
}
