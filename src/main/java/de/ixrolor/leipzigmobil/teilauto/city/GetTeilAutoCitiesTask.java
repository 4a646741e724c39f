/*
 * Fetches the car-sharing cities for the current region in the background and hands them to
 * listeners on the default EventBus. doInBackground builds the URL, sends the request and, on
 * success, parses the JSON array into the cityResult field. onPostExecute then reads that field
 * and posts it. The field is the only link between the two steps, because doInBackground returns
 * null.
 */
package de.ixrolor.leipzigmobil.teilauto.city;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoCity;
import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.server.IndiviualTransportModuleConfiguration;
import de.ixrolor.baselib.server.RestHelper;
import de.greenrobot.event.EventBus;
import de.tormetra.tafdroid.server.ServerRequest;

import java.lang.reflect.Type;
import java.util.List;

import server.ServerTask;

public class GetTeilAutoCitiesTask extends ServerTask {

    private TeilAutoCityResult cityResult;

    public GetTeilAutoCitiesTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        RestHelper helper = new RestHelper();
        // The city list lies below the region's TEILAUTO provider, like the other car-sharing calls.
        String url = new ServerModulesUtils(BaseApp.getInstance().getRegion().getModules()).getIndividualTransportConfiguration()
                .getProvider(IndiviualTransportModuleConfiguration.IV_TYPE.TEILAUTO).getRecourceURI() + "cities";
        ServerRequest request = helper.sendRequest(url);

        // On a failed request nothing is parsed and cityResult stays null.
        if (request.isSuccesfullRequest()) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            // The response is a bare JSON array, so this deserializer wraps the whole array into
            // the result's list instead of matching object fields by name.
            gsonBuilder.registerTypeAdapter(TeilAutoCityResult.class, new JsonDeserializer<TeilAutoCityResult>() {

                @Override
                public TeilAutoCityResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    TeilAutoCityResult cityResult = new TeilAutoCityResult();
                    Type type = new TypeToken<List<TeilAutoCity>>() {
                    }.getType();
                    // A plain Gson without this adapter is enough here, because the adapter covers
                    // only TeilAutoCityResult and not the list or its elements.
                    Gson gson = (new GsonBuilder()).create();
                    cityResult.setCityList((List<TeilAutoCity>) gson.fromJson(json, type));
                    return cityResult;
                }
            });

            Gson gson = gsonBuilder.create();
            // The array is turned back into text and reparsed; an element that does not fit
            // TeilAutoCity makes Gson throw here.
            cityResult = gson.fromJson(request.getResponseAsJSONArray().toString(), TeilAutoCityResult.class);

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // After a failed request, subscribers still get an event, carrying an empty result whose
        // city list is null.
        if (cityResult == null) {
            cityResult = new TeilAutoCityResult();
        }
        EventBus.getDefault().post(cityResult);
    }

}
