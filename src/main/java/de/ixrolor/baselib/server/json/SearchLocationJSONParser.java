/*
 * Converts org.json search responses into search result and POI detail objects. getResults walks
 * an array and passes each element to getResult. getResult dispatches on refineID and resultType
 * to the refinement, address, station or POI builder, and any element that yields null is dropped.
 * getPOI also parses a provider-specific transfer block chosen by poiType, and it discards POIs
 * that lack coordinates. getDetail is a separate entry point: it picks a detail parser by the
 * POI's type, using Gson for the TeilAuto and Taxi shapes and org.json otherwise, with
 * NoDetailInformation as the fallback.
 */
package de.ixrolor.baselib.server.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.ixrolor.baselib.logic.objects.search.AbstractSearchDetail;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.NextBikeDetailInformation;
import de.ixrolor.baselib.logic.objects.search.NoDetailInformation;
import de.ixrolor.baselib.logic.objects.search.NominatimDetailInformation;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchRefinement;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.baselib.logic.objects.taxi.TaxiSearchDetailInformation;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoSearchDetailInformation;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocationJSONParser {
    
    /**
     * These coordinate and place-name keys are public; here the coordinates are read through
     * JSONUtil.getOptCoordinate.
     */
    public final static String KEY_LONGITUDE = "longitude";
    public final static String KEY_LATITUDE = "latitude";
    public final static String KEY_PLACENAME = "placeName";

    private static final String KEY_SUCCESSFUL = "successful";
    private static final String KEY_NAME = "name";
    private static final String KEY_RESULT_TYPE = "resultType";
    private static final String KEY_REFINE_ID = "refineID";

    /**
     * KEY_POI_ID has the same value as KEY_EXTERNAL_ID, so station and POI ids are both read from
     * the externalId field.
     */
    private static final String KEY_POI_ID = "externalId";
    private static final String KEY_EXTERNAL_ID = "externalId";
    private static final String KEY_POI_INFO = "additionalInformation";
    private static final String KEY_POI_MORE_LINK = "moreLink";
    private static final String KEY_POI_ADDRESS = "address";
    private static final String KEY_POI_CITY = "city";
    private static final String KEY_POI_INFO_TRANSFER = "additionalInformationTransfer";
    private static final String KEY_POI_TYPE = "poiType";
    private static final String KEY_NOMINATIM_LINK = "link";
    private static final String KEY_NOMINATIM_PHONE = "phoneNumber";
    private static final String KEY_NOMINATIM_WHEELCHAIR = "wheelchair";
    private static final String KEY_NEXTBIKE_IDS = "nextBikeIds";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_SEARCH_STRING = "searchString";
    /**
     * The three resultType values below are compared case-sensitively in getResult.
     */
    private static final String KEY_TYPE_POI = "POI";
    private static final String KEY_TYPE_STATION = "ST";
    private static final String KEY_TYPE_ADDRESS = "ADR";

    /**
     * Returns null, not an empty list, when results is null. Otherwise the list holds one entry
     * per element that getResult turns into a non-null result, so elements without resultType,
     * with an unknown type, or POIs without coordinates are left out. A non-object element makes
     * getJSONObject throw, which aborts the whole list.
     */
    public static ArrayList<ISearchResult> getResults(JSONArray results) throws JSONException {
        ArrayList<ISearchResult> searchResults = null;
        if (results != null) {
            searchResults = new ArrayList<ISearchResult>();

            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonResult = results.getJSONObject(i);
                ISearchResult searchResult = getResult(jsonResult);
                if (searchResult != null) {
                    searchResults.add(searchResult);
                }
            }

        }
        return searchResults;
    }

    public static ISearchResult getResult(JSONObject jsonResult) throws JSONException {
        ISearchResult result = null;

        if (jsonResult != null && jsonResult.has(KEY_RESULT_TYPE)) {
            final String type = jsonResult.getString(KEY_RESULT_TYPE);
            // refineID is tested before resultType, so a refinement wins whatever the type is; for
            // example, {"resultType":"ADR","refineID":"7"} becomes a SearchRefinement, not a
            // SearchAddress.
            if (jsonResult.has(KEY_REFINE_ID)) {
                result = SearchLocationJSONParser.getRefinement(jsonResult);

            } else if (type.equals(KEY_TYPE_ADDRESS)) {
                result = getAddress(jsonResult);

            } else if (type.equals(KEY_TYPE_STATION)) {
                result = getStation(jsonResult);
            } else if (type.equals(KEY_TYPE_POI)) {
                result = getPOI(jsonResult);
            }
        }

        return result;
    }

    /**
     * Unlike the other builders, this one uses getString, so a missing searchString, resultType or
     * refineID throws JSONException through getResult and getResults.
     */
    public static SearchRefinement getRefinement(JSONObject jsonResult) throws JSONException {
        SearchRefinement ref = new SearchRefinement();

        ref.setSearchString(jsonResult.getString(KEY_SEARCH_STRING));
        ref.setType(jsonResult.getString(KEY_RESULT_TYPE));
        ref.setRefineId(jsonResult.getString(KEY_REFINE_ID));
        ref.setAddressDetailsFromJSONAddress(jsonResult);

        return ref;
    }

    /**
     * Every field is optional here, and the address is returned even without coordinates, unlike
     * getPOI.
     */
    public static SearchAddress getAddress(JSONObject jsonResult) throws JSONException {
        SearchAddress address = new SearchAddress();

        address.setName(jsonResult.optString(KEY_NAME, null));
        address.setLongitude(JSONUtil.getOptCoordinate(jsonResult, KEY_LONGITUDE));
        address.setLatitude(JSONUtil.getOptCoordinate(jsonResult, KEY_LATITUDE));
        // optBoolean yields false when the key is absent.
        address.setSuccessful(jsonResult.optBoolean(KEY_SUCCESSFUL));
        address.setAddressDetailsFromJSONAddress(jsonResult);
        // Label and type are written after the address details are filled from the JSON, so they
        // take precedence over whatever that call put into those two fields.
        address.getAddressDetails().setLabel(address.getName());
        address.getAddressDetails().setType(jsonResult.optString(KEY_RESULT_TYPE, null));

        return address;

    }

    public static SearchStation getStation(JSONObject jsonResult) throws JSONException {
        SearchStation station = new SearchStation();
        station.setLongitude(JSONUtil.getOptCoordinate(jsonResult, KEY_LONGITUDE));
        station.setLatitude(JSONUtil.getOptCoordinate(jsonResult, KEY_LATITUDE));
        station.setId(jsonResult.optString(KEY_POI_ID, null));
        station.setName(jsonResult.optString(KEY_NAME, null));
        // Distance is kept as the raw string from the response.
        station.setDistance(jsonResult.optString(KEY_DISTANCE, null));
        station.setAddressDetailsFromJSONAddress(jsonResult);
        station.getAddressDetails().setLabel(station.getName());
        // The station id is mirrored into the address details, which read it only after setId
        // above.
        station.getAddressDetails().setExternalId(station.getId());
        station.getAddressDetails().setType(jsonResult.optString(KEY_RESULT_TYPE, null));

        return station;
    }

    public static SearchPoi getPOI(JSONObject jsonResult) throws JSONException {
        SearchPoi poi = new SearchPoi();
        poi.setLongitude(JSONUtil.getOptCoordinate(jsonResult, KEY_LONGITUDE));
        poi.setLatitude(JSONUtil.getOptCoordinate(jsonResult, KEY_LATITUDE));
        poi.setAddress(jsonResult.optString(KEY_POI_ADDRESS, null));
        poi.setName(jsonResult.optString(KEY_NAME, null));
        poi.setPoiType(jsonResult.optString(KEY_POI_TYPE, null));
        poi.setId(jsonResult.optString(KEY_POI_ID, null));
        poi.setAdditionalInfo(jsonResult.optString(KEY_POI_INFO, null));
        poi.setMoreLink(jsonResult.optString(KEY_POI_MORE_LINK, null));
        poi.setCity(jsonResult.optString(KEY_POI_CITY, null));
        poi.setDistance(jsonResult.optString(KEY_DISTANCE, null));
        poi.setAddressDetailsFromJSONAddress(jsonResult);
        poi.getAddressDetails().setLabel(poi.getName());
        poi.getAddressDetails().setExternalId(poi.getId());
        poi.getAddressDetails().setType(jsonResult.optString(KEY_RESULT_TYPE, null));
        // poiType is matched ignoring case here, whereas getDetail matches it exactly. Any other
        // type leaves the transfer info unset.
        if ("TEILAUTO".equalsIgnoreCase(poi.getPoiType())) {
            // optJSONObject yields null when the block is missing or not an object; the TeilAuto
            // and Taxi parsers then return null.
            poi.setAdditionalInfoTransfer(TeilAutoAdditionalJSONParser.getAddtionalInfo(jsonResult.optJSONObject(KEY_POI_INFO_TRANSFER)));
        } else if ("NEXTBIKE".equalsIgnoreCase(poi.getPoiType())){
            poi.setAdditionalInfoTransfer(NextBikeAdditionalJSONParser.getAddtionalInfo(jsonResult.optJSONObject(KEY_POI_INFO_TRANSFER)));
        } else if ("TAXI".equalsIgnoreCase(poi.getPoiType())){
            poi.setAdditionalInfoTransfer(TaxiAdditionalJSONParser.getAddtionalInfo(jsonResult.optJSONObject(KEY_POI_INFO_TRANSFER)));
        } else if ("MOBIPOINT".equalsIgnoreCase(poi.getPoiType())){
            poi.setAdditionalInfoTransfer(MobiPointAdditionalJSONParser.getAddtionalInfo(jsonResult.optJSONObject(KEY_POI_INFO_TRANSFER)));
        }
        
        
        // do not return pois without location
        if(poi.getLatitude() == null || poi.getLongitude() == null) {
            Log.e("JSON", "Missing coordinates for poi "+poi.getName());
            // The null result is what makes getResult and getResults drop this POI.
            poi = null;
        }
        return poi;
    }

    /**
     * poi must be non-null. The string literals are on the left of equals, so a null poiType falls
     * through safely to the Nominatim branch.
     */
    public static AbstractSearchDetail getDetail(JSONObject jsonObject, SearchPoi poi) {
        AbstractSearchDetail detail = null;
        String type = poi.getPoiType();

        if("NEXTBIKE".equals(type)) {
            detail = getNextBikeDetail(jsonObject);
        } else if ("TEILAUTO".equals(type)) {
            detail = getTeilAutoDetail(jsonObject);
        } else if ("TAXI".equals(type)) {
            detail = getTaxiDetail(jsonObject);
        } else { 
            // Every other type, including null and MOBIPOINT, is parsed as Nominatim details.
            detail = getNominatimDetail(jsonObject);
        }

        return detail;
    }

    private static NextBikeDetailInformation getNextBikeDetail(JSONObject jsonObject) {
        NextBikeDetailInformation detail = new NextBikeDetailInformation();

        detail.setBikeIds(JSONUtil.optStringArray(jsonObject, KEY_NEXTBIKE_IDS));

        return detail;
    }

    /**
     * The registered deserializer hands the element to a fresh Gson built without that adapter,
     * which parses it reflectively instead of calling itself again. The parsed wrapper is then
     * unwrapped via getTeilAutoDetail. Gson parse errors are unchecked and are not caught here.
     */
    private static AbstractSearchDetail getTeilAutoDetail(JSONObject jsonObject) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(TeilAutoSearchDetailInformation.class, new JsonDeserializer<TeilAutoSearchDetailInformation>() {
            @Override public TeilAutoSearchDetailInformation deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

                final Type type = new TypeToken<TeilAutoSearchDetailInformation>() {
                }.getType();

                final GsonBuilder gsonBuilder = new GsonBuilder();
                return gsonBuilder.create().fromJson(json, type);
            }
        });

        return gsonBuilder.create().fromJson(jsonObject.toString(), TeilAutoSearchDetailInformation.class).getTeilAutoDetail();

    }
    
    /**
     * Same pattern as getTeilAutoDetail, unwrapped through getTaxiDetail.
     */
    private static AbstractSearchDetail getTaxiDetail(JSONObject jsonObject) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(TaxiSearchDetailInformation.class, new JsonDeserializer<TaxiSearchDetailInformation>() {
            @Override public TaxiSearchDetailInformation deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

                final Type type = new TypeToken<TaxiSearchDetailInformation>() {
                }.getType();

                final GsonBuilder gsonBuilder = new GsonBuilder();
                return gsonBuilder.create().fromJson(json, type);
            }
        });

        return gsonBuilder.create().fromJson(jsonObject.toString(), TaxiSearchDetailInformation.class).getTaxiDetail();

    }

    
    /**
     * Builds the Nominatim detail, but falls back to NoDetailInformation when none of the three
     * keys is present or anything in the block throws. For example, {} gives NoDetailInformation,
     * while {"phoneNumber":"123"} gives Nominatim details with an empty link.
     */
    private static AbstractSearchDetail getNominatimDetail(JSONObject jsonObject) {

        AbstractSearchDetail detail = null;
        try {

            NominatimDetailInformation ndi = new NominatimDetailInformation();            
            detail = ndi;
     
            // optString without a default yields "" rather than null for a missing key.
            ndi.setLink(jsonObject.optString(KEY_NOMINATIM_LINK));
            ndi.setPhoneNumber(jsonObject.optString(KEY_NOMINATIM_PHONE));
            ndi.setWheelchair(getOptWheelchair(jsonObject));
            
            if (!jsonObject.has(KEY_NOMINATIM_LINK) &&
                !jsonObject.has(KEY_NOMINATIM_PHONE) &&
                !jsonObject.has(KEY_NOMINATIM_WHEELCHAIR)) {
                // Thrown only to reach the fallback in the catch below.
                throw new Exception();
            }
        } catch (Exception e) {
            Log.e("JSON", "Failed to get nominatim details", e);
            
            detail = new NoDetailInformation();
        }

        return detail;
    }

    /**
     * Returns null when the key is absent, or when its text does not match an enum constant name
     * exactly, including case; in the latter case valueOf throws and the error is logged.
     */
    private static NominatimDetailInformation.WheelchairInformationType getOptWheelchair(JSONObject jsonObject) {
        NominatimDetailInformation.WheelchairInformationType type = null;
        if (jsonObject.has(KEY_NOMINATIM_WHEELCHAIR)) {
            try {
                type = NominatimDetailInformation.WheelchairInformationType.valueOf(jsonObject.optString(KEY_NOMINATIM_WHEELCHAIR));
            } catch (IllegalArgumentException e) {
                Log.e("JSON", "Failed to parse wheelchair information");
            }
        }

        return type;
    }
    

}
