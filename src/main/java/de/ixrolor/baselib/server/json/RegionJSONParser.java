package de.ixrolor.baselib.server.json;

import android.graphics.Color;

import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.PoiContainer;
import de.ixrolor.baselib.logic.objects.PoiImageTransfer;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.RegionColor;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for creating region objects from JSON.
 * All keys (names of JSON-Objects and values in lists) can be accessed via public String constants.
 *
 */
public class RegionJSONParser {

  // Declaration Area
  // REGION_CONSTANTS

  public static final String MODULES = "modules";

  public static final String REGION_ID = "elementID";
  public static final String REGION_STATUS = "status";
  public static final String REGION_DISPLAY_SHORTNAME = "displayShortname";
  public static final String REGION_NAME = "name";
  public static final String REGION_DESCRIPTION = "description";
  public static final String REGION_AGB = "agb";
  public static final String REGION_SHORTNAME = "shortName";
  public static final String REGION_COLORS = "regionColors";
  public static final String REGION_COLOR_NAME = "name";
  public static final String REGION_COLOR_TYPE = "type";
  public static final String REGION_COLOR_VALUE = "color";
  public static final String REGION_POI_CONTAINER = "poiContainer";
  public static final String REGION_POI_LIST = "poiCategories";

  public static final String REGION_CONFIG_RESOURCE_URI = "configResourceURI";
  public static final String REGION_TILES_URI = "tilesURI";
  public static final String REGION_CREATED = "created";

  public static final String REGION_POI_COLOR = "color";
  public static final String REGION_POI_NAME = "name";
  public static final String REGION_POI_ID = "id";
  public static final String REGION_POI_TYPE = "poiType";
  public static final String REGION_POI_IMAGE_TRANSFERS = "imageTransfers";
  public static final String REGION_POI_IMAGE_TYPE = "imageType";
  public static final String REGION_POI_IMAGE_NAME = "name";
  public static final String REGION_POI_IMAGE_REVISION = "revision";
  public static final String REGION_POI_IMAGE_LINK = "link";
  /**
   * Several keys share the same string, for example "name" and "color", because they are read from
   * different JSON objects.
   */
  public static final String REGION_POI_SHOW_ON_SCREEN = "showOnScreen";
  
  /**
   * Converts a JSON Array of JSON Objects describing regions into a list of region objects.
   * 
   * @param jsonArray JSON Array with region descriptions
   * 
   * @return List of region objects
   */
  public static ArrayList<Region> getRegions(JSONArray jsonArray) {
    ArrayList<Region> regions = new ArrayList<Region>();
    if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// Only a JSONException skips a region here. Any other exception leaves this
					// method.
					regions.add(getRegion(jsonArray.getJSONObject(i)));
				} catch (JSONException e) {
					// catch the exception here, so that really all regions that can get parsed, get parsed
					Log.e("JSON", "Failed to parse region. Region is ignored.", e);
				}
			}
		}
    return regions;
  }

  /**
   * Converts a JSON Objecte describing a region into a region object.
   * 
   * @param jsonObject JSON Object containing the region description.
   * 
   * @return The region object containing all parameters from the JSON Object.
   * @throws JSONException Thrown if the region parameters are not correct in the JSON String.  
   */
  public static Region getRegion(JSONObject jsonObject) throws JSONException {
    Region region = new Region(); 
    // The full raw JSON is stored before any field is read.
    region.setJsonDescription(jsonObject.toString());
    region.setDescription(jsonObject.optString(REGION_DESCRIPTION));
    // The element ID and short name are the only required fields. Everything else optional
    // defaults to "".
    region.setId(jsonObject.getInt(REGION_ID));
    region.setName(jsonObject.optString(REGION_NAME));
    region.setShortName(jsonObject.getString(REGION_SHORTNAME));
    region.setDisplayShortName(jsonObject.optString(REGION_DISPLAY_SHORTNAME));
    region.setStatus(jsonObject.optString(REGION_STATUS));
    region.setAgb(jsonObject.optString(REGION_AGB));
    region.setConfigResourceURI(jsonObject.optString(REGION_CONFIG_RESOURCE_URI));
    region.setTilesURI(jsonObject.optString(REGION_TILES_URI));
    // When the key is present but holds the wrong JSON type, getJSONArray or getJSONObject throws,
    // and the whole region is dropped by getRegions.
    if( jsonObject.has(MODULES) )   
      region.setModules(ServerModulesJSONParser.getServerModules(jsonObject.getJSONArray(MODULES)));
    if( jsonObject.has(REGION_COLORS) ) 
      region.setRegionColors(getRegionsColors(jsonObject.getJSONArray(REGION_COLORS)));
    if( jsonObject.has(REGION_POI_CONTAINER) )
      region.setPoiContainer(getPoiContainer(jsonObject.getJSONObject(REGION_POI_CONTAINER)));
    
    return region;
  }
  
  /**
   * Converts a JSON Array of JSON Objects defining the colors of a region into a Java map with the color name
   * and the region color object.
   * 
   * @param jsonArray JSON Array with JSON Object describing maps from color names to region colors.
   * 
   * @return Java map that maps from color names to region color objects.
   */
  private static Map<String, RegionColor> getRegionsColors(JSONArray jsonArray) {
    Map<String, RegionColor> regionColors = new HashMap<String, RegionColor>();
    if (jsonArray != null) {
      for (int i=0; i<jsonArray.length(); i++) {
        try {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          String name = jsonObject.getString(REGION_COLOR_NAME);
          String type = jsonObject.getString(REGION_COLOR_TYPE);
          // The server sends the color without "#". For example, "FF0000" becomes "#FF0000", which
          // parses to 0xFFFF0000, opaque red. A value that cannot be parsed makes parseColor throw
          // IllegalArgumentException, and only that color is skipped.
          int color = Color.parseColor("#" + jsonObject.getString(REGION_COLOR_VALUE));
          
          // Colors are keyed by name, so a later entry with the same name replaces an earlier one.
          regionColors.put(name, new RegionColor(name, type, color));
        } catch (Exception e) {
          Log.e("Region", "Failed to parse a region color. The color is ignored.", e);
        }
      }
    }
    return regionColors;
  }
  
  /**
   * Converts a JSON Object containing POI data into a POI container. If any POI category cannot be parsed,
   * the container is returned without categories and the error is logged.
   * 
   * @param jsonObject The JSON-Object containing the poiCategories.
   * 
   * @return POI container with all poiCategories from JSON.
   */
  private static PoiContainer getPoiContainer(JSONObject jsonObject) {
    PoiContainer container = new PoiContainer();
    
    try {
      ArrayList<PoiCategory> categoriesList = new ArrayList<PoiCategory>();
      JSONArray poiCategoriesArray = jsonObject.getJSONArray(REGION_POI_LIST);
      
      for (int i=0; i<poiCategoriesArray.length(); i++) {
        JSONObject tmpJson = poiCategoriesArray.getJSONObject(i);
        PoiCategory tmpCategory = new PoiCategory();
        
        // A missing category name becomes "", while the ID and POI type are required.
        tmpCategory.setName(tmpJson.has(REGION_POI_NAME) ? tmpJson.getString(REGION_POI_NAME) : "");
        tmpCategory.setId(tmpJson.getInt(REGION_POI_ID));
        tmpCategory.setPoiType(tmpJson.getString(REGION_POI_TYPE));
        tmpCategory.setColor(tmpJson.optString(REGION_POI_COLOR));
        // Categories are shown on screen unless the flag is explicitly false.
        tmpCategory.setShowOnScreen(tmpJson.optBoolean(REGION_POI_SHOW_ON_SCREEN, true));
        
        // Any invalid image entry fails the whole category, and with it the whole container.
        tmpCategory.setImageTransfers(getImageTransfers(tmpJson.optJSONArray(REGION_POI_IMAGE_TRANSFERS)));
        
        categoriesList.add(tmpCategory);
      }
      // This is all-or-nothing. If any category fails, setPoiCategories is never called, and the
      // container is returned as newly constructed.
      container.setPoiCategories(categoriesList);
    } catch (Exception e) {
      Log.e("Region", "Failed to parse a POI container.", e);
    }

    return container;  
  }

  /**
   * Converts a JSON Array of JSON objects defining POI-images into an array list of POI image objects.
   * Throws a JSONException if one of the JSON-Objects is illegal.
   * 
   * @param jsonArray JSON Array of JSON-Objects defining POI-images. May be null.
   * 
   * @return ArrayList of POI-image objects with the same data as in jsonArray.
   * 
   * @throws JSONException Thrown if one of the JSON-Objects in jsonArray does not have valid JSON format.
   */
  private static ArrayList<PoiImageTransfer> getImageTransfers(JSONArray jsonArray) throws JSONException {
    ArrayList<PoiImageTransfer> imageTransfers = new ArrayList<PoiImageTransfer>();
    // The result is never null. A missing array gives an empty list.
    if (jsonArray == null)
      return imageTransfers;
    for (int i=0; i<jsonArray.length(); i++) {
      imageTransfers.add(getImageTransfer(jsonArray.getJSONObject(i)));
    }
    return imageTransfers;
  }

  /**
   * Converts a JSON Object into an POI image object.
   * 
   * @param jsonObject The JSON-Object defining a POI-image.
   * 
   * @return POI image object with the same data as described in jsonObject. Null if jsonObject is null.
   * 
   * @throws JSONException Thrown if there is an error in converting the data
   */
  private static PoiImageTransfer getImageTransfer(JSONObject jsonObject) throws JSONException {
    if (jsonObject == null)
      return null;
    
    PoiImageTransfer imageTransfer = new PoiImageTransfer();
    imageTransfer.setName(jsonObject.getString(REGION_POI_IMAGE_NAME));
    imageTransfer.setRevision(jsonObject.getInt(REGION_POI_IMAGE_REVISION));
    imageTransfer.setLink(jsonObject.getString(REGION_POI_IMAGE_LINK));
    try {
      // valueOf needs the exact enum constant name. Its IllegalArgumentException is rethrown as a
      // JSONException so that callers only have to handle the declared exception.
      imageTransfer.setImageType(PoiImageTransfer.ImageType.valueOf(jsonObject.getString(REGION_POI_IMAGE_TYPE)));
    } catch (IllegalArgumentException e) {
      throw new JSONException("Invalid value for imageType");
    }
    return imageTransfer;
  }
}
