/*
 * Retrofit service whose GET request goes to the full URL passed at call time.
 */
package de.quavotor.android.service.info.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IInfoRestClient {

    @GET
    Call<IInfo> callGetInfoText(@Url String url);
}
