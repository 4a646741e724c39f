package de.quavotor.android.appcore.impl.rest;

import android.os.Handler;
import android.os.Looper;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.squareup.otto.Bus;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.rest.IRequestStatusCodeMapper;
import de.quavotor.android.appcore.api.rest.IRestResult;
import de.quavotor.android.appcore.api.rest.RequestConstants;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for retrofit calls that posts every outcome on the {@link Bus} of AppCoreModule.
 * A successful call posts its body; a failed one posts a result of the result class (see
 * {@link #setResultClass(Class)}) carrying the status code and the message of the
 * {@link IRequestStatusCodeMapper}. Subscribers are found by the posted object's class, so each
 * module receives its own result type, also for errors.
 *
 * @param <T> type of the response body
 */
public class BaseRetrofit2Callback<T extends IRestResult> implements Callback<T> {

    private static final String LOG_TAG = "BaseRetrofit2Callback";

    private Class<? extends T> resultClass;

    /**
     * AppCoreModule builds a new callback per get() through this constructor. Without a result
     * class, errors are posted as the IRestResult registered in AppCoreModule.
     */
    public BaseRetrofit2Callback() {
    }

    public BaseRetrofit2Callback(Class<? extends T> resultClass) {
        this.resultClass = resultClass;
    }

    public void setResultClass(Class<? extends T> resultClass) {
        this.resultClass = resultClass;
    }

    public Class<? extends T> getResultClass() {
        return resultClass;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null) {
            // The server's own status is kept; only a missing one is filled from the HTTP code.
            if (body.getStatusCode() == null || body.getStatusCode().isEmpty()) {
                body.setStatusCode(String.valueOf(response.code()));
            }
            post(body);
        } else if (response.isSuccessful()) {
            post(buildErrorResult(RequestConstants.REQUEST_EMPTY_RESPONSE));
        } else {
            post(buildErrorResult(response.code()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.w(LOG_TAG, "Request failed: " + (call != null ? call.request().url() : null), t);
        post(buildErrorResult(statusCodeFor(t)));
    }

    /**
     * Maps the failure of a call to one of the request states of {@link RequestConstants}.
     */
    protected int statusCodeFor(Throwable t) {
        int statusCode;
        if (t instanceof SocketTimeoutException) {
            statusCode = RequestConstants.REQUEST_TIMEOUT;
        } else if (t instanceof UnknownHostException) {
            statusCode = RequestConstants.REQUEST_UNKNOWN_HOST;
        } else if (t instanceof ConnectException) {
            statusCode = RequestConstants.REQUEST_SERVER_CONNECTION_ERROR;
        } else if (t instanceof JsonParseException || t instanceof IllegalStateException) {
            // Gson reports a body of the wrong shape as IllegalStateException.
            statusCode = RequestConstants.REQUEST_JSON_ERROR;
        } else if (t instanceof EOFException) {
            statusCode = RequestConstants.REQUEST_EMPTY_RESPONSE;
        } else {
            statusCode = RequestConstants.REQUEST_UNKNOWN_ERROR;
        }
        return statusCode;
    }

    /**
     * Builds the result posted for a failed call. Returns null when no result object can be made.
     */
    @SuppressWarnings("unchecked")
    protected T buildErrorResult(int statusCode) {
        T result = null;
        try {
            if (resultClass != null) {
                result = resultClass.newInstance();
            } else {
                result = (T) AppCoreModule.getInstance().get(IRestResult.class);
            }
        } catch (InstantiationException e) {
            Log.e(LOG_TAG, "Cannot create result of " + resultClass, e);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Cannot create result of " + resultClass, e);
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "Registered IRestResult does not fit this callback", e);
        }
        if (result != null) {
            result.setStatusCode(String.valueOf(statusCode));
            IRequestStatusCodeMapper mapper = AppCoreModule.getInstance().get(IRequestStatusCodeMapper.class);
            result.setMessage(mapper != null ? mapper.buildErrorMessage(statusCode) : null);
        }
        return result;
    }

    private void post(final Object event) {
        Bus bus = AppCoreModule.getInstance().get(Bus.class);
        if (event == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The bus may only be used on the main thread. Retrofit calls back there only when it
            // finds Android's VM; elsewhere the result is handed over to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        if (bus != null) {
            bus.post(event);
        } else {
            Log.w(LOG_TAG, "No bus registered, result dropped: " + event);
        }
    }
}
