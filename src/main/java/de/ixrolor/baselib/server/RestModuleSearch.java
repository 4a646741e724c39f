package de.ixrolor.baselib.server;

import android.net.Uri;
import android.text.TextUtils;

import de.tormetra.tafdroid.server.ServerRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBoxE6;

public class RestModuleSearch extends RestModule implements IRestModuleSearch
{
    private static final String SEARCH_LOCATION = "searchloc";
    private static final String REVERSE = "reverse";

    public RestModuleSearch(ServerModules.ServerModule module)
    {
        super(module);
    }

	@Override
	public ServerRequest search(String searchString, String poiFilter, String refineId)
    {
		ServerRequest serverRequest;
		String url = module.getResourceURI();

		try
        {
            String refine = "";
            if (!TextUtils.isEmpty(refineId))
            {
				refine = "&refineid=" + URLEncoder.encode(refineId, "UTF-8");
			}

            // poiFilter is appended raw, so it must be empty or start with '&'; a null poiFilter
            // adds the text "null". "Main St" is encoded as "q=Main+St".
            String postData = "?q=" + URLEncoder.encode(searchString, "UTF-8") + refine + poiFilter + "&newResultStyle=true";
            url = url + postData;

        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 should always be supported :)
        }

        serverRequest = this.sendRequest(url);
        return serverRequest;
    }

	@Override
	public ServerRequest search(double longitude, double latitude, List<String> poiFilter, Integer radius)
    {
		// This overload takes longitude first, while reverse takes latitude first, so check
		// argument order at call sites.
		String url = module.getResourceURI() +
                "?longitude=" + Double.toString(longitude)  +
                "&latitude=" + Double.toString(latitude);

        if(radius != null)
        {
            url += "&radius=" + radius;
        }

        ArrayList<String> typeFilter = new ArrayList<String>();

        // HALTESTELLE selects stations (ST), and any other entry selects POI. An empty list falls
        // to the last branch and asks for POI only. HALTESTELLE is still sent as a poiFilter value
        // below.
        if ((poiFilter.contains("HALTESTELLE")) && (poiFilter.size() >= 2))
        {
            //in case the user selected haltestellen and poi, search for POIs and stations
            typeFilter.add("POI");
            typeFilter.add("ST");
        }
        else if ((poiFilter.contains("HALTESTELLE") && (poiFilter.size() == 1)))
        {
            //in case the user only selected haltestellen, search only for stations
            typeFilter.add("ST");
        }
        else if (!poiFilter.contains("HALTESTELLE"))
        {
            //in case the user selected only POIs, search for POIs
            typeFilter.add("POI");
        }

        url += this.createTypeFilterString(typeFilter);
        url += this.createPOIFilterString(poiFilter);

        return this.sendRequest(url);
    }

	@Override
	public ServerRequest reverse(double latitude, double longitude)
    {
		String url = module.getResourceURI() + REVERSE +
                "?latitude=" + Double.toString(latitude) +
                "&longitude=" + Double.toString(longitude);

        return this.sendRequest(url);
    }

	@Override
	public ServerRequest searchPlaces(BoundingBoxE6 bb, ArrayList<String> poiFilter)
    {
		// E6 coordinates are divided back to degrees, so 52500000 gives 52.5. The geometry is
		// "north west,south east", with %20 as the space.
		String url = module.getResourceURI() + "?geometry=" + Double.toString(bb.getLatNorthE6() / 1e6) + "%20" +
				Double.toString(bb.getLonWestE6()  / 1e6) + "," +
				Double.toString(bb.getLatSouthE6() / 1e6) + "%20" +
				Double.toString(bb.getLonEastE6()  / 1e6);

		ArrayList<String> typeFilter = new ArrayList<String>();
		if ((poiFilter.contains("HALTESTELLE")) && (poiFilter.size() >= 2)) {
			//in case the user selected haltestellen and poi, search for POIs and stations
			typeFilter.add("POI");
			typeFilter.add("ST");
		} else if (poiFilter.contains("HALTESTELLE") && (poiFilter.size() == 1)) {
			//in case the user only selected haltestellen, search only for stations
			typeFilter.add("ST");
		} else if (!poiFilter.contains("HALTESTELLE")) {
			//in case the user selected only POIs, search for POIs
			typeFilter.add("POI");
		}

		url += this.createTypeFilterString(typeFilter);
		url += this.createPOIFilterString(poiFilter);

		return this.sendRequest(url);
	}

	@Override
	public ServerRequest searchPlaces(String searchString, ArrayList<String> poiFilter) {
		return sendRequest(createSearchPlaceUrl(searchString, poiFilter));
	}

	@Override
	public ServerRequest searchPlacesWithCity(String searchString, ArrayList<String> poiFilter, Long cityId) {
		String url = createSearchPlaceUrl(searchString, poiFilter);

		if(cityId != null) {
			url += "&teilautoCityID=";
			url += Long.toString(cityId);
		}

		return sendRequest(url);
	}

	private String createSearchPlaceUrl(String searchString, ArrayList<String> poiFilter) {
		// searchString is URL-encoded in UTF-8, as in search(String, String, String); a space
		// becomes %20.
		String url = module.getResourceURI() + "?q=" + Uri.encode(searchString);

		ArrayList<String> typeFilter = new ArrayList<String>();
		if ((poiFilter.contains("HALTESTELLE")) && (poiFilter.size() >= 2)) {
			// in case the user selected haltestellen and poi, search for POIs and stations
			typeFilter.add("POI");
			typeFilter.add("ST");
		} else if (poiFilter.contains("HALTESTELLE") && (poiFilter.size() == 1)) {
			// in case the user only selected haltestellen, search only for stations
			typeFilter.add("ST");
		} else if (!poiFilter.contains("HALTESTELLE")) {
			// in case the user selected only POIs, search for POIs
			typeFilter.add("POI");
		}

		// ADDRESS is removed from the caller's list only after the type choice, so it still counts
		// toward the size check: [HALTESTELLE, ADDRESS] yields POI, ST and ADR.
		if(poiFilter.contains("ADDRESS")) {
			typeFilter.add("ADR");
			poiFilter.remove("ADDRESS");
		}

		// Here poiFilter parameters come before type parameters, the reverse of the other
		// builders.
		url += this.createPOIFilterString(poiFilter);
		url += this.createTypeFilterString(typeFilter);

		return url;
	}

	/**
	 * Null yields "". Each entry becomes a repeated parameter, so [A, B] gives
	 * "&poiFilter=A&poiFilter=B". Values are not encoded.
	 */
	private String createPOIFilterString(List<String> filterArray)
    {
        String suffix = "";

        if(filterArray != null)
        {
            for (String tmpString : filterArray)
            {
                suffix += "&poiFilter=";
                suffix += tmpString;
            }
        }

        return suffix;
    }

    private String createTypeFilterString(List<String> filterArray)
    {
        String suffix = "";

        if(filterArray != null)
        {
            for (String tmpString : filterArray)
            {
                suffix += "&type=";
                suffix += tmpString;
            }
        }

        return suffix;
    }

	@Override
	public ServerRequest getSearchDetail(String uri)
    {
        return sendRequest(uri);
    }

}
