/*
 * Wraps a database Cursor and turns its current row into a DatabaseStation. Callers move with
 * moveToNext before each getStation and close it when done.
 */
package de.ixrolor.baselib.logic;

import android.database.Cursor;

import de.ixrolor.baselib.logic.objects.DatabaseStation;

public class DBStationCursor {
    final Cursor cursor;

    public DBStationCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public int getCount() {
        return cursor.getCount();
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public void close() {
        cursor.close();
    }

    /**
     * Reads columns by position, so the query must select short name, long name, hafas id, city,
     * longitude and latitude in exactly this order.
     */
    public DatabaseStation getStation() {
        DatabaseStation station = new DatabaseStation();
        station.setShortName(cursor.getString(0));
        station.setLongName(cursor.getString(1));
        station.setHafasId(cursor.getString(2));
        station.setCity(cursor.getString(3));
        station.setLongitude(cursor.getDouble(4));
        station.setLatitude(cursor.getDouble(5));
        return station;
    }
}
