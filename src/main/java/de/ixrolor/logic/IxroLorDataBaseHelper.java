/*
 * Keeps the app's local SQLite data: a station table filled from a server JSON list and queried
 * for autocomplete and map areas, plus per-region favorites and a global search history. Favorites
 * and history are stored as rows with a type, a key and Gson-serialized data. Callers get the
 * shared instance through getInstance; reads and writes go through the inherited myDB handle,
 * which must already be open unless the query opens it itself. onCreate builds the three tables,
 * and onUpgrade migrates step by step from older schemas, converting '#'-separated legacy rows and
 * then rewriting connection entries to the newer connection data. Adding a favorite or history
 * entry first deletes any row with the same key, then trims the table so that only the newest rows
 * by ID remain.
 */
package de.ixrolor.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.ixrolor.baselib.logic.DBStationCursor;
import de.ixrolor.baselib.logic.DataBaseHelper;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.DatabaseStation;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.GeoShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.StationShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.TicketShortCutData;
import de.ixrolor.logic.objects.shortcut.ConnectionShortCutDataOld;
import de.ixrolor.logic.objects.shortcut.IxroLorConnectionShortCutData;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.tormetra.tafdroid.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Diese Klasse ist für das Anlegen, Bearbeiten und Löschen von Favoriten und der SuchHistory
 * zuständig
 */
public class IxroLorDataBaseHelper extends DataBaseHelper {

    public static final String DB_NAME = "ixrolor_database.sql";
    /**
     * Raising this value makes the base helper call onUpgrade with the stored version, which walks
     * through the migration steps below.
     */
    public static final int DB_VERSION = 5;
    /**
     * Upper bound of history rows kept by checkMaxHistoryNumber, counted over the whole table.
     */
    private static final int HISTORY_MAX_NUMBER = 100;
    /**
     * Upper bound of favorite rows kept by checkMaxFavoriteNumber, counted separately for each
     * region.
     */
    private static final int FAV_MAX_NUMBER = 20;
    private static final String TABLE_NAME_STATIONS = "STATIONS";
    /**
     * The _NEW names keep the current tables apart from the legacy FAVOURITES and HISTORY tables,
     * which convertFavoritesTable and convertHistoryTable read and then drop.
     */
    private static final String TABLE_NAME_FAVORITES = "FAVORITES_NEW";

    /**
     * Type labels found in the first '#'-separated field of legacy DATA strings; the converters
     * compare them case-insensitively to pick the shortcut kind.
     */
    private static final String FAV_DEPARTURE = "Haltestelle";
    private static final String FAV_CONNECTION = "Verbindungsabfrage";
    private static final String FAV_TICKET = "Ticket";
    private static final String TABLE_NAME_HISTORY = "HISTORY_NEW";
    /**
     * Set only during an upgrade from version 1 when the old favorites table still held rows, so
     * the UI can tell the user afterwards.
     */
    private boolean favouritesDeletedOnUpgrade = false;

    /**
     * The version passed to the base class is always DB_VERSION, so every instance compares the
     * stored schema against it.
     */
    public IxroLorDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DB_VERSION);
    }

    /**
     * Singleton Pattern für die Einstiegsklasse
     * @return instance
     */
    public synchronized static IxroLorDataBaseHelper getInstance(Context context,
                                                                      SQLiteDatabase.CursorFactory factory) {

     // The base class keeps the shared instance keyed by the class passed here, so the cast back
     // to this type holds.
     return (IxroLorDataBaseHelper) getInstance(context, DB_NAME, factory, IxroLorDataBaseHelper.class);
    }

    /**
     *
     * Speichert die serverseitig geholte Liste von Stationen in der Datenbank
     *
     * @param jArrayStations
     */
    public void saveStations(JSONArray jArrayStations) {
        // A null array throws here, before the database is opened or a transaction starts.
        int stationCnt = jArrayStations.length();
        String sqlQuery = "";
        Double longitude = null;
        Double latitude = null;
        // The whole replace runs in one transaction: if any station fails,
        // setTransactionSuccessful is skipped and endTransaction rolls back the DELETE too,
        // leaving the previous station list in place.
        openWritableDatabase();
        myDB.beginTransaction();
        // The DELETE comes first so the table holds exactly the received list afterwards and no
        // stale stations remain.
        sqlQuery = "DELETE FROM " + TABLE_NAME_STATIONS;
        SQLiteStatement insert = myDB.compileStatement(sqlQuery);
        insert.execute();
        insert.close();
        try {
            for (int i = 0; i < stationCnt; i++) {

                JSONObject tmpStation = jArrayStations.getJSONObject(i);

                String hafasID = tmpStation.getString("hafasID");
                String shortName = tmpStation.getString("shortName");
                String city = tmpStation.getString("city");
                String longName = shortName;
                // Reset for each station so that a station without coordinates does not inherit
                // the previous one's values.
                longitude = null;
                latitude = null;
                // Only the longitude key is checked; when it exists, latitude must exist as a
                // string holding a number, otherwise the getString or parse failure aborts and
                // rolls back the whole load.
                if (tmpStation.has("longitude")) {
                    longitude = tmpStation.getDouble("longitude");
                    // When both stay null, the string concatenation below writes the literal null,
                    // so SQLite stores NULL coordinates and the bounding-box query never returns
                    // that station.
                    latitude = Double.valueOf(tmpStation.getString("latitude"));
                }
                // longName gets the city as a prefix, for example city "Bonn" and shortName "Hbf"
                // give "Bonn, Hbf"; with an empty city it equals shortName.
                if (!"".equals(city)) {
                    longName = city + ", " + shortName;
                }

                // Text values go through sqlEscapeString, which quotes them and doubles any single
                // quote; NEW is always written as 0, so deleteStations later removes every row
                // inserted here.
                sqlQuery = "INSERT INTO " + TABLE_NAME_STATIONS + " "
                        + "(HAFAS_ID, SHORT_NAME, LONG_NAME, " + "CITY, NEW, LONGITUDE, LATITUDE)"
                        + "VALUES (" + DatabaseUtils.sqlEscapeString(hafasID) + "," + DatabaseUtils.sqlEscapeString(
                                shortName != null ? shortName : "") + "," + DatabaseUtils
                        .sqlEscapeString(longName != null ? longName : "") + ","
                        + DatabaseUtils.sqlEscapeString(city) + ","
                        + 0 + ","
                        + longitude + "," + latitude + ");";

                insert = myDB.compileStatement(sqlQuery);
                insert.execute();
                insert.close();
            }
            // Reached only when every insert succeeded; the finally block ends the transaction and
            // closes the database in either case.
            myDB.setTransactionSuccessful();
        }
        catch (Exception e) {
            // The exception is logged and swallowed, so callers see no failure; they can only
            // notice that the old stations are still present.
            Log.i("Haltestellenpaket", "Haltestellenpaket konnte nicht geladen werden", e);
        }
        finally {
            myDB.endTransaction();
            close();
        }
    }

    /**
     * Runs only for a new database file; all three tables use IF NOT EXISTS, so the same create
     * methods are reused during upgrades.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Erzeugung der Stationstabelle für Autovervollständigung
        createStationsTable(db);
        // Erzeugung der Favoritentabelle
        createFavoritesTable(db);
        // Erzeugung der Historytabelle
        createHistoryTable(db);

    }

    /**
     * HAFAS_ID is the primary key, so a list with a duplicate hafasID makes an insert fail and
     * rolls back saveStations.
     */
    private void createStationsTable(SQLiteDatabase db) {
        String sqlQuery = "";
        sqlQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_STATIONS + " "
                + "(HAFAS_ID VARCHAR PRIMARY KEY, SHORT_NAME VARCHAR, LONG_NAME VARCHAR, " + ""
                + "CITY VARCHAR, NEW INTEGER, LONGITUDE REAL, LATITUDE REAL" + ");";
        db.execSQL(sqlQuery);
    }

    /**
     * REGION is NOT NULL, so every favorite belongs to one region; DATE is the only column that
     * may stay empty, as it does for converted rows.
     */
    private void createFavoritesTable(SQLiteDatabase db) {
        String sqlQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FAVORITES + " "
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " + "NAME VARCHAR NOT NULL, "
                + "TYPE VARCHAR NOT NULL, " + "KEY VARCHAR NOT NULL, " + "DATA VARCHAR NOT NULL, "
                + "REGION VARCHAR NOT NULL, " + "DATE INTEGER" + ");";
        db.execSQL(sqlQuery);

    }

    /**
     * Same layout as the favorites table without REGION, since history is shared by all regions.
     */
    private void createHistoryTable(SQLiteDatabase db) {
        String sqlQuery = "";

        sqlQuery = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_HISTORY + " "
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " + "NAME VARCHAR NOT NULL, "
                + "TYPE VARCHAR NOT NULL, " + "KEY VARCHAR NOT NULL, " + "DATA VARCHAR NOT NULL, "
                + "DATE INTEGER" + ");";
        db.execSQL(sqlQuery);

    }

    /**
     * Each step raises oldVersion so the following if-blocks chain, for example an upgrade from 1
     * runs the steps for 1, 2, 3 and 4 in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("DATABASE", "Upgrade from " + oldVersion + " to " + newVersion);
        try {
            // Tracks whether step 1 already dropped FAVOURITES, because step 3 would otherwise
            // read that table after it was removed.
            boolean oldFavouritesDropped = false;
            // Old favorites from version 1 are discarded rather than converted; the row count only
            // decides whether the user is told afterwards.
            if (oldVersion == 1) {
                // Alte Favoriten werden nicht mehr konvertiert sondern gelöscht

                Cursor c = db.rawQuery("SELECT ID FROM FAVOURITES", null);
                if (c.getCount() > 0) {
                    favouritesDeletedOnUpgrade = true;
                }
                c.close();
                // The new favorites table is created right after the drop, so step 3's create is a
                // no-op in this path.
                db.execSQL("DROP TABLE FAVOURITES");
                oldFavouritesDropped = true;
                createFavoritesTable(db);
                oldVersion = 2;
            }


            // Adds the coordinate columns that saveStations and the bounding-box cursor rely on;
            // existing stations get NULL coordinates until the next station load.
            if (oldVersion == 2) {
                db.execSQL("ALTER TABLE " + TABLE_NAME_STATIONS + " ADD COLUMN LONGITUDE REAL");
                db.execSQL("ALTER TABLE " + TABLE_NAME_STATIONS + " ADD COLUMN LATITUDE REAL");
                oldVersion = 3;
            }

            // The new tables must exist before the converters insert into them; each converter
            // drops its legacy table when done.
            if (oldVersion == 3) {

                createFavoritesTable(db);
                createHistoryTable(db);
                if (!oldFavouritesDropped) {
                    convertFavoritesTable(db);
                }
                convertHistoryTable(db);
                oldVersion = 4;
            }

            // Runs after step 3 as well, so connections converted there in the old format are
            // rewritten in the same upgrade.
            if (oldVersion == 4) {
                upgradeConnectionEntries(db);
            }

            // With DB_VERSION at 5 this branch is taken on every upgrade and only writes a log
            // line.
            if (newVersion > 4) {
                //TODO: Error Handling
                Log.e("DATABASE", "Database must be upgraded!");
            }
        }
        catch (SQLException e) {
            // Only SQLException is caught; a failed step leaves the later steps unrun, and other
            // exceptions from parsing or conversion propagate to the caller of onUpgrade.
            Log.e("DATABASE", "Upgrade failed", e);
        }
    }

    /**
     * Rewrites CONNECTION entries in favorites and history from the old connection data to
     * IxroLorConnectionShortCutData and replaces their KEY with the key of the new data.
     */
    private void upgradeConnectionEntries(SQLiteDatabase db) {

        // Reads all favorites into ShortCut objects first and closes the cursor, then issues the
        // updates, so no row is changed while the cursor is still open.
        Gson gson = new Gson();
        ArrayList<BaseShortCut> resultList = new ArrayList<BaseShortCut>();
        String sqlQuery = "SELECT ID, NAME, TYPE, DATA, DATE FROM " + TABLE_NAME_FAVORITES;
        sqlQuery += " ORDER BY ID DESC";
        Cursor result = db.rawQuery(sqlQuery, null);

        while (result.moveToNext()) {
            BaseShortCut tmpShortCut = null;

            String name;
            try {
                // Favorite names are stored URL-encoded by renameFavorite; a malformed escape such
                // as a lone % throws IllegalArgumentException and keeps the raw text.
                name = URLDecoder.decode(result.getString(1), "UTF-8");
            }
            catch (UnsupportedEncodingException | IllegalArgumentException e) {
                name = result.getString(1);
            }

            Gson tmpGson = new Gson();
            // Only the five known TYPE values produce a shortcut; connections are parsed with the
            // old data class here because they have not been migrated yet.
            if (result.getString(2).equalsIgnoreCase("STATION")) {
                StationShortCutData data = tmpGson.fromJson(result.getString(3),
                        StationShortCutData.class);

                tmpShortCut = new ShortCut(name, "STATION", data, result.getLong(4));
            }
            else if (result.getString(2).equalsIgnoreCase("CONNECTION")) {
                ConnectionShortCutDataOld data = tmpGson.fromJson(result.getString(3),
                        ConnectionShortCutDataOld.class);
                tmpShortCut = new ShortCut(name, "CONNECTION", data, result.getLong(4));
            }
            else if (result.getString(2).equalsIgnoreCase("TICKET")) {
                TicketShortCutData data = tmpGson.fromJson(result.getString(3),
                        TicketShortCutData.class);
                tmpShortCut = new ShortCut(name, "TICKET", data, result.getLong(4));
            }
            else if (result.getString(2).equalsIgnoreCase("GEO")) {
                GeoShortCutData data = tmpGson.fromJson(result.getString(3),
                        GeoShortCutData.class);
                tmpShortCut = new ShortCut(name, "GEO", data, result.getLong(4));
            }
            else if (result.getString(2).equalsIgnoreCase("POI")) {
                PoiShortCutData data = tmpGson.fromJson(result.getString(3),
                        PoiShortCutData.class);
                tmpShortCut = new ShortCut(name, "POI", data, result.getLong(4));
            }

            resultList.add(tmpShortCut);
        }
        result.close();

        for (BaseShortCut tmpShortCut : resultList) {
            if (tmpShortCut.getType().equalsIgnoreCase("CONNECTION")) {

                // The ShortCut's serialized data is parsed back into the old connection format to
                // get the two endpoints and the key under which the row is stored now.
                ConnectionShortCutDataOld dataOld = gson.fromJson(tmpShortCut.getData(),
                        ConnectionShortCutDataOld.class);

                // Invalid or unparseable old entries are left untouched, so they keep their old
                // key and data.
                if (dataOld != null && dataOld.isValid()) {
                    // The new data is built from the first two points returned by the old data,
                    // taken as start and destination.
                    ArrayList<ConnectionPoint> points = dataOld.createObject();
                    IxroLorConnectionShortCutData dataNew = new IxroLorConnectionShortCutData
                            (points.get(0), points.get(1));

                    tmpShortCut.setData(gson.toJson(dataNew));
                    tmpShortCut.setKey(dataNew.createKey());
                    // The row is found through the old key, and both its DATA and KEY are
                    // replaced; every favorite row with that key changes, whatever its region.
                    updateFavorite(db, tmpShortCut, dataOld.createKey());
                }
            }
        }

        // Same conversion for history; history names are used as stored, without URL decoding.
        sqlQuery = "SELECT ID, NAME, TYPE, DATA, DATE FROM " + TABLE_NAME_HISTORY
                + " ORDER BY ID DESC ";
        result = db.rawQuery(sqlQuery, null);

        // The history rows are appended to the same resultList that already holds the favorites
        // read above.
        while (result.moveToNext()) {
            BaseShortCut tmpShortCut = null;

            Gson tmpGson = new Gson();
            if (result.getString(2).equalsIgnoreCase("STATION")) {
                StationShortCutData data = tmpGson.fromJson(result.getString(3),
                        StationShortCutData.class);

                tmpShortCut = new ShortCut(result.getString(1), "STATION", data, result.getLong(4));
            }
            else if (result.getString(2).equalsIgnoreCase("CONNECTION")) {
                ConnectionShortCutDataOld data = tmpGson.fromJson(result.getString(3),
                        ConnectionShortCutDataOld.class);
                tmpShortCut = new ShortCut(result.getString(1), "CONNECTION", data, result.getLong(4));
            }
            else if (result.getString(2).equalsIgnoreCase("TICKET")) {
                TicketShortCutData data = tmpGson.fromJson(result.getString(3),
                        TicketShortCutData.class);
                tmpShortCut = new ShortCut(result.getString(1), "TICKET", data, result.getLong(4));
            }
            else if (result.getString(2).equalsIgnoreCase("GEO")) {
                GeoShortCutData data = tmpGson.fromJson(result.getString(3),
                        GeoShortCutData.class);
                tmpShortCut = new ShortCut(result.getString(1), "GEO", data, result.getLong(4));
            }
            else if (result.getString(2).equalsIgnoreCase("POI")) {
                PoiShortCutData data = tmpGson.fromJson(result.getString(3),
                        PoiShortCutData.class);
                tmpShortCut = new ShortCut(result.getString(1), "POI", data, result.getLong(4));
            }

            resultList.add(tmpShortCut);
        }
        result.close();

        for (BaseShortCut tmpShortCut : resultList) {
            if (tmpShortCut.getType().equalsIgnoreCase("CONNECTION")) {

                ConnectionShortCutDataOld dataOld = gson.fromJson(tmpShortCut.getData(),
                        ConnectionShortCutDataOld.class);

                // Same validity check as for favorites; matching history rows are updated through
                // their old key.
                if (dataOld != null && dataOld.isValid()) {
                    ArrayList<ConnectionPoint> points = dataOld.createObject();
                    IxroLorConnectionShortCutData dataNew = new IxroLorConnectionShortCutData
                            (points.get(0), points.get(1));

                    tmpShortCut.setData(gson.toJson(dataNew));
                    tmpShortCut.setKey(dataNew.createKey());
                    updateHistory(db, tmpShortCut, dataOld.createKey());
                }
            }
        }
    }


    /**
     * wird beim Datenbank-Update aufgerufen um alte Favoriten in das neue Format zu konvertieren
     * und
     * neu zu speichern
     *
     * @param db
     */
    private void convertFavoritesTable(SQLiteDatabase db) {
        // Legacy DATA is a '#'-separated string whose first field is the type label; the field
        // positions used below are fixed for the old favorites format.
        String sqlQuery = "";
        if (db != null) {

            // Rows are read newest first by ID, but each insert gets a new, higher ID, so the
            // order is reversed in the new table.
            sqlQuery = "SELECT ID, KEY, TITLE, DATA, REGION FROM FAVOURITES " + "ORDER BY ID DESC";
            Cursor result = db.rawQuery(sqlQuery, null);
            while (result.moveToNext()) {
                // A row with fewer fields than an index used below throws
                // ArrayIndexOutOfBoundsException, which is not caught here and ends the upgrade.
                String[] favDataArray = result.getString(3).split("#");
                String type = favDataArray[0];

                BaseShortCut newShortCut = null;

                // Stations take fields 3 and 5 of the legacy string.
                if (type.equalsIgnoreCase(FAV_DEPARTURE)) {
                    // Haltestelle
                    StationShortCutData data = new
                            StationShortCutData(favDataArray[3], favDataArray[5], null, null);

                    // The name is set later from the old TITLE column; the date stays 0 because
                    // the legacy rows carry none.
                    newShortCut = new ShortCut(null, "STATION", data, 0L);
                }
                else if (type.equalsIgnoreCase(FAV_CONNECTION)) {
                    // Verbindungsabfrage

                    ConnectionShortCutDataOld data = new ConnectionShortCutDataOld(
                            favDataArray[3],
                            favDataArray[4],
                            favDataArray[5],
                            favDataArray[6],
                            favDataArray[7],
                            favDataArray[8]);

                    // GEO start or end IDs are rewritten from micro-degrees to degrees by
                    // convertID, using the raw fields 3 and 6.
                    if (data.getStartType().equalsIgnoreCase("GEO")) {
                        data.setStartID(convertID(favDataArray[3]));
                    }
                    if (data.getEndType().equalsIgnoreCase("GEO")) {
                        data.setEndID(convertID(favDataArray[6]));
                    }

                    newShortCut = new ShortCut(null, "CONNECTION", data, 0L);
                }
                else if (type.equalsIgnoreCase(FAV_TICKET)) {
                    // Ticket

                    TicketShortCutData data = new
                            TicketShortCutData(FAV_TICKET, result.getString(2), favDataArray[1],
                            favDataArray[1], favDataArray[1]);
                    newShortCut = new ShortCut(null, "TICKET", data, 0L);
                }

                // Rows whose type label matches none of the three known labels are skipped and are
                // lost when FAVOURITES is dropped.
                if (newShortCut != null) {

                    // The old TITLE column becomes the favorite's name, stored without URL
                    // encoding.
                    newShortCut.setName(result.getString(2));
                    // The region is copied from the old row, and DATE is not set, so converted
                    // favorites have a NULL date.
                    sqlQuery = "INSERT INTO " + TABLE_NAME_FAVORITES + " "
                            + "(NAME, TYPE, KEY, DATA, REGION) VALUES ("
                            + DatabaseUtils.sqlEscapeString(String.valueOf(newShortCut.getName
                            ())) + ", "
                            +
                            DatabaseUtils.sqlEscapeString(newShortCut.getType()) + ", "
                            + DatabaseUtils.sqlEscapeString(newShortCut.getKey()) + ", "
                            + DatabaseUtils.sqlEscapeString(newShortCut.getData()) + ", "
                            + DatabaseUtils.sqlEscapeString(result.getString(4)) + ") ";
                    db.execSQL(sqlQuery);
                }
            }
            result.close();

            // Dropped only after the cursor is closed; rows that were not converted are gone after
            // this.
            sqlQuery = "DROP TABLE FAVOURITES";
            db.execSQL(sqlQuery);
        }
    }

    /**
     * Converts legacy history rows; their '#'-separated DATA has the display name in field 1, so
     * the data fields sit one position later than in the favorites format.
     */
    private void convertHistoryTable(SQLiteDatabase db) {
        String sqlQuery = "";
        if (db != null) {

            // The KEY column is read only to serve as a ticket description below.
            sqlQuery = "SELECT ID, KEY, DATA FROM HISTORY ORDER BY ID DESC ";
            Cursor result = db.rawQuery(sqlQuery, null);
            while (result.moveToNext()) {

                String favDataString = result.getString(2);
                String[] favDataArray = favDataString.split("#");
                String type = favDataArray[0];

                BaseShortCut newShortCut = null;
                // Set to false to skip a row that was parsed but must not be kept, as opposed to
                // newShortCut being null for an unknown type.
                Boolean createShortCut = true;

                if (type.equalsIgnoreCase(FAV_DEPARTURE)) {
                    // Haltestelle
                    StationShortCutData data = new StationShortCutData(favDataArray[4], favDataArray[6], null, null);
                    newShortCut = new ShortCut(favDataArray[1], "STATION", data, 0L);
                }
                else if (type.equalsIgnoreCase(FAV_CONNECTION)) {
                    // Verbindungsabfrage; Einträge mit GPS-Start oder -Ziel werden nicht übernommen
                    ConnectionShortCutDataOld data = new ConnectionShortCutDataOld(
                            favDataArray[4],
                            favDataArray[5],
                            favDataArray[6],
                            favDataArray[7],
                            favDataArray[8],
                            favDataArray[9]);

                    // Connections whose start or end ID is the text GPS refer to a past position
                    // and are dropped, not converted.
                    if (favDataArray[4].equalsIgnoreCase("GPS") || favDataArray[7]
                            .equalsIgnoreCase("GPS")) {
                        createShortCut = false;
                    }
                    // Errors in the GEO conversion, such as a missing ':' part, only skip this row
                    // instead of aborting the upgrade.
                    try {
                        if (data.getStartType().equalsIgnoreCase("GEO") && createShortCut)
                            data.setStartID(convertID(favDataArray[4]));
                        if (data.getEndType().equalsIgnoreCase("GEO") && createShortCut)
                            data.setEndID(convertID(favDataArray[7]));

                        newShortCut = new ShortCut(favDataArray[1], "CONNECTION", data, 0L);

                    }
                    catch (Exception e) {
                        // newShortCut is reset so the insert below is skipped for this row.
                        Log.e("DATABASE", "failed to convert favorite database item", e);
                        newShortCut = null;

                    }
                }
                else if (type.equalsIgnoreCase(FAV_TICKET)) {
                    // Ticket: Titel und Beschreibung stehen zeilenweise im Anzeigenamen

                    String description = result.getString(1);
                    String title = FAV_TICKET;
                    // The ticket display name in field 1 may hold the title and the description on
                    // separate lines; for example "Tageskarte\nZone A" gives the title
                    // "Tageskarte" and the description "Zone A". With a single line, the title
                    // stays "Ticket" and the KEY column becomes the description.
                    if (type.equalsIgnoreCase(FAV_TICKET) && favDataArray[1].split("\n").length
                            > 1) {
                        description = favDataArray[1].split("\n")[1];
                        title = favDataArray[1].split("\n")[0];
                    }

                    TicketShortCutData data = new
                            TicketShortCutData(title, description, favDataArray[2],
                            favDataArray[2], favDataArray[1]);
                    // Ticket entries get a null name, which the insert writes as the text null
                    // through String.valueOf.
                    newShortCut = new ShortCut(null, "TICKET", data, 0L);
                }

                // Both conditions are needed, because a GPS connection still builds a ShortCut
                // before it is rejected.
                if (newShortCut != null && createShortCut) {
                    sqlQuery = "INSERT INTO " + TABLE_NAME_HISTORY + " "
                            + "(NAME, TYPE, KEY, DATA) VALUES ("
                            + DatabaseUtils.sqlEscapeString(String.valueOf(newShortCut.getName())) + ", "
                            +
                            DatabaseUtils.sqlEscapeString(newShortCut.getType()) + ", "
                            + DatabaseUtils.sqlEscapeString(newShortCut.getKey()) + ", "
                            + DatabaseUtils.sqlEscapeString(newShortCut.getData()) + ") ";
                    db.execSQL(sqlQuery);
                }
            }
            result.close();

            // The legacy table is removed after all rows have been read, whether or not each one
            // was converted.
            sqlQuery = "DROP TABLE HISTORY";
            db.execSQL(sqlQuery);
        }
    }

    /**
     * Wandelt Koordinaten in Mikrograd ("lon:lat" ohne Dezimalpunkt) in Grad um
     */
    private String convertID(String id) {
        // Input is "lon:lat"; if the longitude part already contains a dot it is returned
        // unchanged.
        String result = id;

        String[] coordinates = id.split(":");
        // Only the longitude part is checked for a dot, and both values are then divided by one
        // million.
        if (coordinates[0].indexOf(".") == -1) {
            double longitude = Double.valueOf(coordinates[0]) / 1000000;
            double latitude = Double.valueOf(coordinates[1]) / 1000000;

            // Example: "7098000:50734000" becomes "7.098:50.734".
            result = String.valueOf(longitude) + ":" + String.valueOf(latitude);
        }
        return result;
    }

    /**
     * Returns null when the database is not open, and an empty array when no station has a city.
     */
    public String[] getCities() {
        String[] array = null;
        String sql = "";

        ArrayList<String> list = new ArrayList<String>();

        // Stations with an empty city are excluded so the list holds only real city names, each
        // once.
        if (myDB != null) {
            sql = "SELECT DISTINCT CITY FROM " + TABLE_NAME_STATIONS + " WHERE CITY!=''";

            Cursor result = myDB.rawQuery(sql, null);
            while (result.moveToNext()) {
                list.add(result.getString(0));
            }

            array = new String[list.size()];

            Log.i("", "" + list.size());
            for (int i = 0; i < list.size(); i++) {
                array[i] = list.get(i);
            }

            result.close();
        }

        return array;
    }

    /**
     * A null search string returns every station; otherwise only stations whose long name contains
     * it.
     */
    public ArrayList<DatabaseStation> getStationsByName(String stationString) {
        ArrayList<DatabaseStation> array = new ArrayList<DatabaseStation>();
        String sql = "";
        if (myDB != null) {

            if (stationString == null) {
                sql = "SELECT SHORT_NAME, LONG_NAME, HAFAS_ID, CITY FROM " + TABLE_NAME_STATIONS;
            }
            else {
                // Single quotes are doubled so the input stays inside the literal, but % and _ in
                // the input still act as LIKE wildcards.
                sql = "SELECT SHORT_NAME, LONG_NAME, HAFAS_ID, CITY FROM "
                        + TABLE_NAME_STATIONS + " " + "WHERE LONG_NAME LIKE '%"
                        + stationString.replace("'", "''") + "%'";
            }

            // The query string is always filled by one of the branches above, so this check always
            // passes.
            if (!sql.equalsIgnoreCase("")) {
                Cursor result = myDB.rawQuery(sql, null);

                DatabaseStation station;
                while (result.moveToNext()) {
                    station = new DatabaseStation();
                    station.setShortName(result.getString(0));
                    station.setLongName(result.getString(1));
                    station.setHafasId(result.getString(2));
                    station.setCity(result.getString(3));
                    array.add(station);
                }
                result.close();
            }
        }

        return array;
    }

    /**
     * Returns null when the database is not open or no station has that ID.
     */
    public DatabaseStation getStationById(String id) {
        String sqlQuery = "";
        DatabaseStation station = null;

        if (myDB != null) {

            sqlQuery = "SELECT SHORT_NAME, LONG_NAME, HAFAS_ID AS _id, CITY, " + "LONGITUDE, "
                    + "LATITUDE FROM " + TABLE_NAME_STATIONS;
            sqlQuery += " WHERE HAFAS_ID = ? ";

            // The ID is bound as a parameter rather than concatenated; HAFAS_ID is renamed to _id
            // to match what DBStationCursor reads.
            DBStationCursor cursor = new DBStationCursor(myDB.rawQuery(sqlQuery, new String[]{id}));
            if (cursor.moveToNext()) {
                station = cursor.getStation();
            }
            cursor.close();
        }
        return station;
    }

    /**
     * Liefert einen Cursor auf die Stationen, deren Name den Suchstring enthält. Optional werden
     * Treffer, deren Anfang dem Suchstring entspricht, zuerst geliefert.
     *
     * @return Cursor gesetzt auf Tabelle Stations
     */
    public Cursor getStationCursor(String city, String constraint, String sortOrder, boolean
            setMatchStartOfStringOnTop) {

        // Opens the database on demand; the caller owns the returned cursor and must close it, and
        // gets null when the database cannot be opened.
        Cursor result = null;
        if (myDB == null) {
            openDatabase();
        }
        if (myDB != null) {
            String sql;

            // Hochkommas maskieren, damit Eingaben die Abfrage nicht verändern
            if (constraint != null) {
                // A null constraint becomes empty, and LIKE '%%' then matches every station with a
                // non-null name.
                constraint = constraint.replace("'", "''");
            } else {
                constraint = "";
            }
            if (city != null) {
                city = city.replace("'", "''");
            }

            // Prefix ranking needs a non-empty constraint, since with an empty one every name
            // would count as a prefix match.
            if (!TextUtils.isEmpty(constraint) && setMatchStartOfStringOnTop) {
                // First half: stations whose short name, or "short name (city)", starts with the
                // input get rank 0, so typing "Markt (B" also finds "Markt" in "Bonn".
                sql = "SELECT SHORT_NAME, LONG_NAME, HAFAS_ID AS _id, CITY, 0 AS QUERY_COUNT FROM " + TABLE_NAME_STATIONS;
                //Pattern vor  allem nach Kurzname oder Kurzname(Stadt)
                sql += " WHERE ( SHORT_NAME LIKE '" + constraint + "%' ";
                sql += " OR (SHORT_NAME || ' (' || CITY || ')') LIKE '" + constraint + "%' ) ";
                if (!TextUtils.isEmpty(city)) {
                    sql += "AND CITY = '" + city + "'";

                }

                //oder Pattern ist irgendwo im Namen oder Kurzname(Stadt)  und nicht am Anfang
                sql += "UNION SELECT SHORT_NAME, LONG_NAME, HAFAS_ID AS _id, CITY, 1 AS QUERY_COUNT FROM " + TABLE_NAME_STATIONS;
                // Second half: stations containing the input anywhere but not at the start get
                // rank 1; the NOT LIKE conditions keep the two halves disjoint, so UNION adds no
                // duplicates.
                sql += " WHERE ( SHORT_NAME LIKE '%" + constraint + "%' ";
                sql += "   OR (SHORT_NAME || ' (' || CITY || ')') LIKE '%" + constraint + "%' ) ";
                sql += "  AND ( SHORT_NAME NOT LIKE '" + constraint + "%' ";
                sql += "  AND (SHORT_NAME || ' (' || CITY || ')') NOT LIKE '" + constraint + "%' ) ";
                if (!TextUtils.isEmpty(city)) {
                    sql += "AND CITY = '" + city + "'";

                }
                // Rank 0 rows come first, each group sorted by short name; sortOrder is appended
                // right after SHORT_NAME, so it has to be a fragment such as ASC or DESC.
                sql += " ORDER BY QUERY_COUNT, SHORT_NAME ";
                if (!TextUtils.isEmpty(sortOrder)) {
                    sql += sortOrder;
                }
            } else {
                // The plain variant has no QUERY_COUNT column and only adds ORDER BY when
                // sortOrder is given; otherwise the row order is left to SQLite.
                sql = "SELECT SHORT_NAME, LONG_NAME, HAFAS_ID AS _id, CITY FROM "
                        + TABLE_NAME_STATIONS;
                sql += " WHERE ( SHORT_NAME LIKE '%" + constraint + "%' ";
                sql += "   OR  (SHORT_NAME || ' (' || CITY || ')') LIKE '%" + constraint + "%' ) ";
                if (!TextUtils.isEmpty(city)) {
                    sql += "AND CITY = '" + city + "'";

                }
                if (!TextUtils.isEmpty(sortOrder)) {
                    sql += " ORDER BY SHORT_NAME " + sortOrder;
                }
            }

            // SQLite's LIKE ignores case only for ASCII letters, so umlauts must match exactly.
            result = myDB.rawQuery(sql, null);
        }

        return result;
    }

    /**
     * Gibt einen Cursor zurück, mit dem nacheinander alle bekannten Haltestellen
     * durchgegangen werden können, deren Name einen bestimmten String enthält
     *
     * @return Cursor gesetzt auf Tabelle Stations
     */
    public Cursor getStationCursor(String city, String filter) {

        // No sort order and no prefix ranking, so matches come back in the order SQLite chooses.
        return getStationCursor(city, filter, null, false);
    }

    /**
     * @return DBStationCursor
     */
    public DBStationCursor getStationCursor(double latMin, double latMax, double lonMin, double lonMax) {
        // All four bounds are inclusive; for example latitude 50.0 to 51.0 and longitude 7.0 to
        // 8.0 cover a one-degree box. Unlike the text queries, this one does not open the
        // database, so myDB must already be open.
        String sqlQuery = "";


        sqlQuery = "SELECT SHORT_NAME, LONG_NAME, HAFAS_ID AS _id, CITY, "
                + "LONGITUDE, LATITUDE FROM " + TABLE_NAME_STATIONS;
        // Stations with NULL coordinates fail every comparison and are never returned.
        sqlQuery += " WHERE LATITUDE <= " + latMax + " ";
        sqlQuery += " AND LATITUDE >= " + latMin + " ";
        sqlQuery += " AND LONGITUDE <= " + lonMax + " ";
        sqlQuery += " AND LONGITUDE >= " + lonMin + " ";

        // The caller must close the returned cursor.
        DBStationCursor result = new DBStationCursor(myDB.rawQuery(sqlQuery, null));
        return result;
    }

    /**
     * Cities are returned under the alias _id, the column name Android's CursorAdapter requires; a
     * null argument matches every city, including the empty one.
     */
    public Cursor getCityCursor(String args) {
        String sql;
        Cursor result = null;
        // Like the station text cursor, this opens the database on demand and returns null if that
        // fails.
        if (myDB == null) {
            openDatabase();
        }
        if (myDB != null) {
            // Hochkommas maskieren, damit Eingaben die Abfrage nicht verändern
            if (args != null) {
                args = args.replace("'", "''");
            } else {
                args = "";
            }
            sql = "SELECT DISTINCT CITY AS _id FROM " + TABLE_NAME_STATIONS;
            sql += " WHERE CITY LIKE '%" + args + "%' ";

            result = myDB.rawQuery(sql, null);
        }
        return result;
    }

    /**
     * Löscht alle Stationen, die nicht als neu markiert sind (NEW = 0)
     */
    public void deleteStations() {

        // saveStations always writes NEW = 0, so this removes every station loaded there; nothing
        // happens when the database is not open.
        if (myDB != null) {
            String sqlQuery = "DELETE FROM " + TABLE_NAME_STATIONS + " WHERE NEW = 0";
            myDB.execSQL(sqlQuery);
        }
    }

    /**
     * Fügt den übergebenden Favoriten ganz oben an die Liste der Favoriten an. "ID" ist bei dem
     * ersten Eintrag also am größten
     *
     * @param shortCut
     */
    public void addFavorite(BaseShortCut shortCut, String region) {
        // Nothing is stored when the database is not open; the caller is not told.
        if (myDB != null) {

            // Bei doppeltem Eintrag des Favoriten, wird dieser erst mal gelöscht
            deleteFavorite(shortCut, region);

            // NAME is not taken from shortCut but written as the fixed text null; a user-facing
            // name is set later through renameFavorite.
            String sqlQuery = "INSERT INTO " + TABLE_NAME_FAVORITES + " "
                    + "(NAME, TYPE, KEY, DATA, REGION, DATE) VALUES (\"" + null
                    + "\", " +
                    DatabaseUtils.sqlEscapeString(shortCut.getType()) + ", "
                    + DatabaseUtils.sqlEscapeString(shortCut.getKey()) + ", "
                    + DatabaseUtils.sqlEscapeString(shortCut.getData()) + ", "
                    + DatabaseUtils.sqlEscapeString(region) + ", "
                    + "\"" + shortCut.getDate() + "\")";

            // The new row gets the highest ID, so getFavorites, which sorts by ID descending,
            // lists it first.
            myDB.execSQL(sqlQuery);

            // Überprüfen, ob zu viele Einträge vorhanden sind
            checkMaxFavoriteNumber(region);
        }
    }

    /**
     * These two update methods take the database as a parameter so onUpgrade can call them with
     * the database it was handed.
     */
    public void updateFavorite(SQLiteDatabase db, BaseShortCut shortCut, String oldKey) {

        String sqlQuery = "UPDATE " + TABLE_NAME_FAVORITES
                + " SET DATA = " + DatabaseUtils.sqlEscapeString(shortCut.getData()) + ", "
                + "KEY = " + DatabaseUtils.sqlEscapeString(shortCut.getKey())
                + " WHERE KEY = " + DatabaseUtils.sqlEscapeString(oldKey) + ";";

        db.execSQL(sqlQuery);
    }

    /**
     * Like updateFavorite, every history row with the old key is rewritten.
     */
    public void updateHistory(SQLiteDatabase db, BaseShortCut shortCut, String oldKey) {

        String sqlQuery = "UPDATE " + TABLE_NAME_HISTORY
                + " SET DATA = " + DatabaseUtils.sqlEscapeString(shortCut.getData()) + ", "
                + "KEY = " + DatabaseUtils.sqlEscapeString(shortCut.getKey())
                + " WHERE KEY = " + DatabaseUtils.sqlEscapeString(oldKey) + ";";

        db.execSQL(sqlQuery);
    }

    /**
     * The region argument is not used, so the rename applies to every favorite with this key in
     * all regions.
     */
    public void renameFavorite(BaseShortCut shortCut, String region, String newName) {
        if (myDB != null) {
            try {
                // The name is URL-encoded before storing, for example "Home & Work" becomes
                // "Home+%26+Work"; getFavorites decodes it again.
                String sqlQuery = "UPDATE " + TABLE_NAME_FAVORITES
                        + " SET NAME = " + (newName.length() > 0 ?
                        DatabaseUtils.sqlEscapeString(URLEncoder.encode(newName, "UTF-8")) :
                        DatabaseUtils.sqlEscapeString(null)) + " WHERE KEY = "
                        + DatabaseUtils.sqlEscapeString(shortCut.getKey()) + ";";
                myDB.execSQL(sqlQuery);
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true only when exactly one row matches key and region; none or several give false,
     * as does a closed database.
     */
    public boolean isFavorite(BaseShortCut shortCut, String region) {
        boolean result = true;

        if (myDB != null) {
            String sqlQuery = " SELECT ID FROM " + TABLE_NAME_FAVORITES + " WHERE KEY = "
                    + DatabaseUtils.sqlEscapeString(shortCut.getKey()) + " AND REGION = "
                    + DatabaseUtils.sqlEscapeString(region);

            Cursor resultCursor = myDB.rawQuery(sqlQuery, null);
            if (resultCursor.getCount() != 1) {
                result = false;
            }

            resultCursor.close();
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Wenn zu viele Favoriten gespeichert wurden, müssen ab einem bestimmten Alter alte Einträge
     * überschrieben werden
     */
    private void checkMaxFavoriteNumber(String region) {
        // Keeps the newest FAV_MAX_NUMBER favorites of a region by deleting every row older than
        // the last one of that window.
        int maxNumber = FAV_MAX_NUMBER;

        // LIMIT caps the count, so it reaches maxNumber only when the region holds at least that
        // many rows.
        String sqlQuery = "SELECT ID FROM " + TABLE_NAME_FAVORITES + " WHERE REGION = "
                + DatabaseUtils.sqlEscapeString(region) + " ORDER BY ID DESC LIMIT " + maxNumber;
        Cursor result = myDB.rawQuery(sqlQuery, null);

        int cnt = result.getCount();

        // Example: a region with IDs 1 to 25 yields IDs 25 down to 6; the last one is 6, and
        // deleting IDs below 6 leaves exactly 20 rows.
        if (cnt == maxNumber) {
            result.moveToLast();
            long id = result.getLong(0);
            deleteFavorites(id, region);
        }
        result.close();
    }

    /**
     * Löscht den übergebenden Favoriten
     *
     * @param shortCut
     */
    public void deleteFavorite(BaseShortCut shortCut, String region) {
        // Called by addFavorite before inserting, so re-adding an existing favorite moves it to
        // the top instead of duplicating it.
        String sqlQuery = "DELETE FROM " + TABLE_NAME_FAVORITES + " WHERE KEY = "
                + DatabaseUtils.sqlEscapeString(shortCut.getKey());
        // With a null region the key is removed from every region.
        if (region != null) {
            sqlQuery += " AND REGION = " + DatabaseUtils.sqlEscapeString(region);
        }
        myDB.execSQL(sqlQuery);
    }

    /**
     * löscht alle Favoriten
     */
    public void deleteAllFavorites() {
        // Removes favorites of all regions; myDB must be open, as there is no null check here.
        String sqlQuery = "DELETE FROM " + TABLE_NAME_FAVORITES;
        myDB.execSQL(sqlQuery);
    }

    /**
     * Löscht alle Favoriten, die eine kleinere ID haben als die übergebene
     *
     * @param id
     */
    public void deleteFavorites(long id, String region) {
        // Strictly less than, so the row with the given ID itself is kept.
        String sqlQuery = "DELETE FROM " + TABLE_NAME_FAVORITES + " WHERE ID < " + id
                + " AND REGION = " + DatabaseUtils.sqlEscapeString(region);
        myDB.execSQL(sqlQuery);
    }

    /**
     * Liest alle Favoriten aus der Datenbank und liefert sie als ArrayList zurück
     *
     * @return ArrayList<BaseShortCut>
     */
    public ArrayList<BaseShortCut> getFavorites(String region) {
        // Returns favorites newest first; a null region returns all regions, and a closed database
        // returns an empty list.
        ArrayList<BaseShortCut> resultList = new ArrayList<>();

        if (myDB != null) {
            String sqlQuery = "SELECT ID, NAME, TYPE, DATA, DATE FROM " + TABLE_NAME_FAVORITES;
            if (region != null) {
                sqlQuery += " WHERE REGION = " + DatabaseUtils.sqlEscapeString(region);
            }
            sqlQuery += " ORDER BY ID DESC";
            Cursor result = myDB.rawQuery(sqlQuery, null);

            while (result.moveToNext()) {
                BaseShortCut tmpShortCut = null;

                String name;
                // Names are URL-decoded because renameFavorite stores them encoded; a malformed
                // escape keeps the stored text.
                try {
                    name = URLDecoder.decode(result.getString(1), "UTF-8");
                }
                catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    name = result.getString(1);
                }

                // A TYPE outside the five handled values leaves tmpShortCut null, and that null is
                // still added to the list. Gson errors are not caught here, unlike in getHistory.
                Gson tmpGson = new Gson();
                if (result.getString(2).equalsIgnoreCase("STATION")) {
                    StationShortCutData data = tmpGson.fromJson(result.getString(3),
                            StationShortCutData.class);

                    tmpShortCut = new ShortCut(name, "STATION", data, result.getLong(4));
                }
                else if (result.getString(2).equalsIgnoreCase("CONNECTION")) {
                    IxroLorConnectionShortCutData data = tmpGson.fromJson(result.getString(3),
                            IxroLorConnectionShortCutData.class);
                    tmpShortCut = new ShortCut(name, "CONNECTION", data, result.getLong(4));
                }
                else if (result.getString(2).equalsIgnoreCase("TICKET")) {
                    TicketShortCutData data = tmpGson.fromJson(result.getString(3),
                            TicketShortCutData.class);
                    tmpShortCut = new ShortCut(name, "TICKET", data, result.getLong(4));
                }
                else if (result.getString(2).equalsIgnoreCase("GEO")) {

                    GeoShortCutData data = tmpGson.fromJson(result.getString(3),
                            GeoShortCutData.class);
                    tmpShortCut = new ShortCut(name, "GEO", data, result.getLong(4));
                }
                else if (result.getString(2).equalsIgnoreCase("POI")) {
                    PoiShortCutData data = tmpGson.fromJson(result.getString(3),
                            PoiShortCutData.class);
                    tmpShortCut = new ShortCut(name, "POI", data, result.getLong(4));
                }
                resultList.add(tmpShortCut);
            }
            result.close();
        }
        return resultList;
    }

    /**
     * Diese Methode fügt einen Eintrag in der History hinzu
     *
     * @param shortCut
     */
    public void addEntryToHistory(BaseShortCut shortCut) {

        // Zuerst wird die History nach gleichen Einträgen durchsucht und diese
        // gelöscht. So fügt sich der neue Eintrag oben in der Liste ein
        if (myDB != null) {
            // Removing any entry with the same key first makes a repeated search move to the top
            // instead of appearing twice.
            deleteHistoryEntry(shortCut.getKey());

            // A null name is written as the text null through String.valueOf; DATE is written
            // unquoted, as a number.
            String sqlStatment = "" + "INSERT INTO " + TABLE_NAME_HISTORY + " "
                    + "(NAME, TYPE, KEY, DATA, DATE) VALUES ("
                    + DatabaseUtils.sqlEscapeString(String.valueOf(shortCut.getName())) + "," +
                    DatabaseUtils.sqlEscapeString(shortCut.getType()) + ","
                    + DatabaseUtils.sqlEscapeString(shortCut.getKey()) + ","
                    + DatabaseUtils.sqlEscapeString(shortCut.getData()) + ","
                    + shortCut.getDate() + ")";

            // Trimming runs after the insert so the new row is counted in the window that decides
            // what to delete.
            myDB.execSQL(sqlStatment);
            // Schauen, ob mehr als 100 Einträge vorhanden sind

            checkMaxHistoryNumber();
        }
    }

    /**
     * Wenn zu viele Einträge nach einer Eingabe gespeichert werden, müssen ab einem bestimmten
     * Alter alte Einträge überschrieben werden
     */
    private void checkMaxHistoryNumber() {
        // Same window technique as for favorites, over the whole table: at 100 or more rows, every
        // entry older than the 100th newest is deleted.
        int maxNumber = HISTORY_MAX_NUMBER;

        String sqlQuery = "SELECT ID FROM " + TABLE_NAME_HISTORY + " ORDER BY ID DESC LIMIT " +
                maxNumber;
        Cursor result = myDB.rawQuery(sqlQuery, null);

        int cnt = result.getCount();

        if (cnt == maxNumber) {
            result.moveToLast();
            long id = result.getLong(0);
            deleteHistoryEntries(id);
        }
        result.close();
    }

    /**
     * Der übergebende Eintrag wird aus der History entfernt
     *
     * @param key
     */
    public void deleteHistoryEntry(String key) {
        // Matches on the key only, since history has no region; myDB must be open.
        String sqlQuery = "DELETE FROM " + TABLE_NAME_HISTORY + " WHERE KEY = "
                + DatabaseUtils.sqlEscapeString(key);

        myDB.execSQL(sqlQuery);
    }

    /**
     * Löscht alle Suchanfragen, die eine kleiner ID haben, als die übergeben
     *
     * @param id
     */
    public void deleteHistoryEntries(long id) {
        // Strictly less than, so the row with the given ID itself survives.
        String sqlQuery = "DELETE FROM " + TABLE_NAME_HISTORY + " WHERE ID < " + id;
        myDB.execSQL(sqlQuery);
    }

    /**
     * Löscht alle Suchanfragen aus der Datenbank
     */
    public void deleteHistory() {
        // Removes all history rows; there is no null check, so myDB must be set.
        String sqlQuery = "DELETE FROM " + TABLE_NAME_HISTORY;
        myDB.execSQL(sqlQuery);
    }

    /**
     * Liest die Inhalte der History aus der Datenbank und liefert sie zurück
     *
     * @return ArrayList<BaseShortCut>
     */
    public ArrayList<BaseShortCut> getHistory() {
        // Returns history newest first, or an empty list when no database handle exists.
        ArrayList<BaseShortCut> resultList = new ArrayList<>();

        if (myDB != null) {
            // A handle that exists but was closed is reopened before querying.
            if (!myDB.isOpen()) {
                openDatabase();
            }

            String sqlQuery = "SELECT ID, NAME, TYPE, DATA, DATE FROM "
                    + TABLE_NAME_HISTORY + " ORDER BY ID DESC ";
            Cursor result = myDB.rawQuery(sqlQuery, null);

            while (result.moveToNext()) {
                BaseShortCut tmpShortCut = null;

                // A row whose JSON does not match its type, or that the ShortCut constructor
                // rejects, is logged and skipped, so one bad entry does not hide the whole
                // history.
                try {
                    Gson tmpGson = new Gson();
                    if (result.getString(2).equalsIgnoreCase("STATION")) {
                        StationShortCutData data = tmpGson.fromJson(result.getString(3),
                                StationShortCutData.class);

                        tmpShortCut = new ShortCut(result.getString(1), "STATION", data,
                                result.getLong(4));
                    }
                    else if (result.getString(2).equalsIgnoreCase("CONNECTION")) {
                        IxroLorConnectionShortCutData data = tmpGson.fromJson(result.getString(3),
                                IxroLorConnectionShortCutData.class);
                        tmpShortCut = new ShortCut(result.getString(1), "CONNECTION", data,
                                result.getLong(4));
                    }
                    else if (result.getString(2).equalsIgnoreCase("TICKET")) {
                        TicketShortCutData data = tmpGson.fromJson(result.getString(3),
                                TicketShortCutData.class);
                        tmpShortCut = new ShortCut(result.getString(1), "TICKET", data, result.getLong(4));
                    }
                    else if (result.getString(2).equalsIgnoreCase("GEO")) {
                        GeoShortCutData data = tmpGson.fromJson(result.getString(3),
                                GeoShortCutData.class);
                        tmpShortCut = new ShortCut(result.getString(1), "GEO", data, result.getLong(4));
                    }
                    else if (result.getString(2).equalsIgnoreCase("POI")) {
                        PoiShortCutData data = tmpGson.fromJson(result.getString(3),
                                PoiShortCutData.class);
                        tmpShortCut = new ShortCut(result.getString(1), "POI", data, result.getLong(4));
                    }
                    // As in getFavorites, an unknown TYPE adds a null element; history names are
                    // used as stored, without URL decoding.
                    resultList.add(tmpShortCut);
                }
                catch (JsonSyntaxException e) {
                    Log.e("DATABASE", "Failed to create shortcut", e);
                }
                catch (IllegalArgumentException e) {
                    Log.e("DATABASE", "Failed to create shortcut", e);
                }
            }
            result.close();
        }
        return resultList;
    }

    /**
     * Reflects only what onUpgrade found in this instance; the flag is never reset.
     */
    public boolean isFavouritesDeletedOnUpgrade() {
        return favouritesDeletedOnUpgrade;
    }


}
