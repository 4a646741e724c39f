/*
 * Persists the home screen tiles as ActiveAndroid database rows. Each row holds a position, a
 * display name, an image file path, and a shortcut stored as a type tag plus a serialized data
 * string. getAll reads the rows ordered by position, and getAllOrDefaults seeds and saves four
 * preset tiles when the table is empty. getShortCut turns a row back into a typed shortcut by
 * parsing the data with Gson according to the type. Rows also travel between components as
 * Parcelables, written and read field by field in one fixed order.
 */
package de.ixrolor.leipzigmobil.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.GeoShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.StationShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.TicketShortCutData;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.app.logic.SaveBitmapAsAFile;
import de.ixrolor.logic.objects.shortcut.IxroLorConnectionShortCutData;
import de.ixrolor.logic.objects.shortcut.ShortCut;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeScreenFavorite extends Model implements Parcelable {

    @Column(name = "POSITION")
    public int position;

    @Column(name = "NAME")
    public String name;

    @Column(name = "IMAGEPATH")
    public String imagePath;

    /**
     * Shortcut kind from BaseShortCut.getType. getShortCut matches it case-insensitively against
     * STATION, CONNECTION, TICKET, GEO and POI.
     */
    @Column(name = "TYPE")
    private String type;

    /**
     * Data string from BaseShortCut.getData, which getShortCut parses with Gson into the data
     * class chosen by type.
     */
    @Column(name = "DATA")
    private String shortcutData;


    public HomeScreenFavorite() {
    }

    /**
     * shortCut must be non-null, and only its type and data strings are kept from it.
     */
    public HomeScreenFavorite(int position, String name, String imagePath, BaseShortCut shortCut) {
        this.position = position;
        this.name = name;
        this.imagePath = imagePath;
        this.type = shortCut.getType();
        this.shortcutData = shortCut.getData();
    }

    //Parcel Konstruktor
    private HomeScreenFavorite(Parcel in) {
        // Reads in exactly the order writeToParcel writes; reordering either side misaligns every
        // later field.
        position = readOptInt(in);
        name = readOptString(in);
        imagePath = readOptString(in);
        type = readOptString(in);
        shortcutData = readOptString(in);
    }

    public static List<HomeScreenFavorite> getAll() {
        return new Select().from(HomeScreenFavorite.class).orderBy("POSITION").execute();
    }

    /**
     * Seeding happens only when no rows exist, and each default is saved as it is created, so a
     * second call finds them in the database. The seeded list is returned in creation order
     * (positions 1, 2, 0, 3), not sorted by position as getAll returns it.
     */
    public static List<HomeScreenFavorite> getAllOrDefaults(Context context){
        List<HomeScreenFavorite> homeScreenFavorites = getAll();
        if(homeScreenFavorites == null || homeScreenFavorites.isEmpty()) {
            homeScreenFavorites = new ArrayList<>();
            homeScreenFavorites.add(createAndSaveHomeScreenFavouriteForHbf(context));
            homeScreenFavorites.add(createAndSaveHomeScreenFavouriteForLVBService(context));
            homeScreenFavorites.add(createAndSaveHomeScreenFavouriteForVoelki(context));
            homeScreenFavorites.add(createAndSaveHomeScreenFavouriteForCossi(context));
        }
        return homeScreenFavorites;
    }

    private static HomeScreenFavorite createAndSaveHomeScreenFavouriteForVoelki(Context context) {
        Station station = new Station();
        station.setId("12076");
        station.setName("Leipzig, Völkerschlacht-denkmal");
        station.setLatitude(51.314607);
        station.setLongitude(12.411901);
        station.setType("ST");
        // Each default tile fixes its own position, and the four helpers use 0 to 3 once each. The
        // icon path comes from SaveBitmapAsAFile.getDrawablePath. The station is wrapped as a
        // ConnectionPoint inside a ShortCut stamped with the current time.
        HomeScreenFavorite homeScreenFavorite = new HomeScreenFavorite(0, "Völki", SaveBitmapAsAFile.getDrawablePath(context, R.drawable.icon_voelki ),
                new ShortCut("Völki", new ConnectionPoint(station), System.currentTimeMillis()));
        homeScreenFavorite.save();
        return homeScreenFavorite;
    }

    private static HomeScreenFavorite createAndSaveHomeScreenFavouriteForHbf(Context context) {
        Station station = new Station();
        station.setId("13000");
        station.setName("Leipzig, Hauptbahnhof");
        station.setLatitude(51.343957);
        station.setLongitude(12.380349);
        station.setType("ST");
        HomeScreenFavorite homeScreenFavorite = new HomeScreenFavorite(1, "Hbf", SaveBitmapAsAFile.getDrawablePath(context, R.drawable.icon_hbf),
                new ShortCut("Hbf", new ConnectionPoint(station), System.currentTimeMillis()));
        homeScreenFavorite.save();
        return homeScreenFavorite;
    }

	private static HomeScreenFavorite createAndSaveHomeScreenFavouriteForLVBService(Context context) {
        // Built from a SearchPoi rather than a Station, so this tile's ConnectionPoint comes from
        // the SearchPoi constructor.
        SearchPoi station = new SearchPoi();
        station.setId("1");
        station.setName("Mobilitätsstation 1 Markgrafenstraße");
        station.setLatitude(51.336441);
        station.setLongitude(12.374411);
        station.setPoiType("MOBIPOINT");
        HomeScreenFavorite homeScreenFavorite = new HomeScreenFavorite(2, "LVB Service", SaveBitmapAsAFile.getDrawablePath(context, R.drawable.icon_lvb_service),
                new ShortCut("LVB Service", new ConnectionPoint(station), System.currentTimeMillis()));
        homeScreenFavorite.save();
        return homeScreenFavorite;
    }
	
	private static HomeScreenFavorite createAndSaveHomeScreenFavouriteForCossi(Context context) {
        Station station = new Station();
        station.setId("12987");
        station.setName("Zöbigker (Markkleeberg), Schmiede");
        station.setLatitude(51.266641);
        station.setLongitude(12.351934);
        station.setType("ST");
        HomeScreenFavorite homeScreenFavorite = new HomeScreenFavorite(3, "Cossi", SaveBitmapAsAFile.getDrawablePath(context, R.drawable.icon_cossi),
                new ShortCut("Cossi", new ConnectionPoint(station), System.currentTimeMillis()));
        homeScreenFavorite.save();
        return homeScreenFavorite;
    }
	
    /**
     * Linear scan that returns the first favorite with a matching position, or null when none
     * matches; favorites must be non-null.
     */
    public static HomeScreenFavorite favoriteForPosition(List<HomeScreenFavorite> favorites, int position){
        for (HomeScreenFavorite favorite : favorites){
            if(favorite.position == position){
                return favorite;
            }

        }

        return null;

    }

    /**
     * Loads every row just to count them, so the cost grows with the table size.
     */
    public static int count() {
        return new Select().from(HomeScreenFavorite.class).execute().size();
    }

    /**
     * Returns null for a type that none of the branches names, and type must be non-null. Every
     * rebuilt shortcut gets timestamp 0, since the row has no time column. Example: type "station"
     * matches the first branch and yields a ShortCut with the fixed tag STATION.
     */
    public BaseShortCut getShortCut() {
        BaseShortCut shortCut = null;
        Gson gson = new Gson();
        if(type.equalsIgnoreCase("STATION")){
            StationShortCutData scd = gson.fromJson(shortcutData, StationShortCutData.class);
            shortCut = new ShortCut(name, "STATION", scd, 0L);

        } else if(type.equalsIgnoreCase("CONNECTION")) {
            IxroLorConnectionShortCutData scd = gson.fromJson(shortcutData, IxroLorConnectionShortCutData.class);
            shortCut = new ShortCut(name, "CONNECTION", scd, 0L);

        } else if(type.equalsIgnoreCase("TICKET")){
            TicketShortCutData scd = gson.fromJson(shortcutData, TicketShortCutData.class);
            shortCut = new ShortCut(name, "TICKET", scd, 0L);

        } else if(type.equalsIgnoreCase("GEO")){
            GeoShortCutData scd = gson.fromJson(shortcutData, GeoShortCutData.class);
            shortCut = new ShortCut(name, "GEO", scd, 0L);

        } else if(type.equalsIgnoreCase("POI")){
            PoiShortCutData scd = gson.fromJson(shortcutData, PoiShortCutData.class);
            shortCut = new ShortCut(name, "POI", scd, 0L);

        }
        return shortCut;
    }

    /**
     * The image file is removed first and its delete result is ignored, so the row is deleted even
     * when the file stays on disk.
     */
    public void deleteWithFileDelete(){
        if(this.imagePath != null){
            File imageFile = new File(this.imagePath);
            if(imageFile != null){
                imageFile.delete();
            }
        }
        delete();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the five column fields are written, each preceded by a presence byte, in the order
        // the Parcel constructor reads them.
        writeOptInt(out, position);
        writeOptString(out, name);
        writeOptString(out, imagePath);
        writeOptString(out, type);
        writeOptString(out, shortcutData);

    }

    /**
     * A null string writes only the 0 byte, while a non-null one writes 1 and then the string.
     * Readers must therefore check the byte before reading a value.
     */
    private void writeOptString(Parcel out, String val) {
        writeBoolean(out, val != null);
        if (val != null) {
            out.writeString(val);
        }
    }

    private String readOptString(Parcel in) {
        return readBoolean(in) ? in.readString() : null;
    }

    /**
     * position is boxed into val here, so val is never null and this always writes 1 followed by
     * the int.
     */
    private void writeOptInt(Parcel out, Integer val) {
        writeBoolean(out, val != null);
        if (val != null) {
            out.writeInt(val);
        }
    }

    private Integer readOptInt(Parcel in) {
        return readBoolean(in) ? Integer.valueOf(in.readInt()) : null;
    }

    private void writeBoolean(Parcel out, boolean val) {
        out.writeByte((byte) (val ? 1 : 0));
    }

    /**
     * Any byte other than 1 counts as absent.
     */
    private boolean readBoolean(Parcel in) {
        return in.readByte() == 1;
    }

    /**
     * Required by Parcelable; unparcelling goes through the private Parcel constructor.
     */
    public static final Parcelable.Creator<HomeScreenFavorite> CREATOR = new Creator<HomeScreenFavorite>() {
        public HomeScreenFavorite[] newArray(int size) {
            return new HomeScreenFavorite[size];
        }

        public HomeScreenFavorite createFromParcel(Parcel in) {
            return new HomeScreenFavorite(in);
        }
    };

}
