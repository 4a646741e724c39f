/*
 * Base for the app's SQLite helpers that keeps one process-wide instance, built by reflection from
 * a subclass constructor taking Context, name and CursorFactory. Subclasses supply the database
 * version through that constructor. The open and close methods share the myDB handle: both open
 * methods replace it, closeDatabase closes and clears it, and isOpen checks it.
 */
package de.ixrolor.baselib.logic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.tormetra.tafdroid.Log;

import java.lang.reflect.InvocationTargetException;

public abstract class DataBaseHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "DataBaseHelper";
    private static boolean writeLogs = false;

    /**
     * Handle from the last open call; null before opening and after closeDatabase.
     */
    protected SQLiteDatabase myDB = null;

    private static volatile DataBaseHelper instance = null;

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // getInstance only logs a null context, so this throw is what stops creation; reflection
        // wraps it in InvocationTargetException and getInstance returns null.
        if (context == null) {
            throw new RuntimeException("DateBaseHelper: no valid context passed to ctor");
        }
    }

    /**
     * Only the first successful call builds the helper; later calls return that instance and
     * ignore their name, factory and class. Any reflection failure is logged and null is returned,
     * so the next call tries again.
     */
    public static synchronized DataBaseHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                                          Class<? extends DataBaseHelper> clazz) {
        if (writeLogs) {
            Log.v(LOG_TAG, "getInstance: " + instance);
            Log.v(LOG_TAG, "   context = " + context);
            Log.v(LOG_TAG, "   name = " + name);
            Log.v(LOG_TAG, "   factory = " + factory);
        }

        if (context == null) {
            Log.w(LOG_TAG, "getInstance called without a valid context");
        }

        if (instance == null) {
            try {
                instance =
                        clazz.getConstructor(Context.class, String.class, SQLiteDatabase.CursorFactory.class).newInstance(context, name, factory);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "failed to create database helper", e);
            } catch (InstantiationException e) {
                Log.e(LOG_TAG, "failed to create database helper", e);
            } catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "failed to create database helper", e);
            } catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "failed to create database helper", e);
            } catch (NoSuchMethodException e) {
                Log.e(LOG_TAG, "failed to create database helper", e);
            }
        }

        return instance;
    }

    /**
     * Open the database.
     */
    public synchronized void openDatabase() {
        myDB = getReadableDatabase();
        if (writeLogs) {
            Log.i(LOG_TAG, "OPENED");
        }
    }

    /**
     * Open the database for writing.
     */
    public synchronized void openWritableDatabase() {
        myDB = getWritableDatabase();
        if (writeLogs) {
            Log.i(LOG_TAG, "OPENED");
        }
    }

    /**
     * Close the database
     */
    public synchronized void closeDatabase() {
        if (myDB != null) {
            try {
                myDB.close();
                if (writeLogs) {
                    Log.i(LOG_TAG, "CLOSED");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to close the database", e);
            }
            myDB = null;
        }
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    public boolean isOpen() {
        return (myDB != null) && myDB.isOpen();
    }

    /**
     * retrieve the version of the database responsible for this helper
     *
     * @return -1 if the database could not be opened
     */
    public int getDataBaseVersion() {
        // Opens the database as a side effect and keeps the handle in myDB, so a later
        // closeDatabase will close it.
        myDB = getReadableDatabase();
        return (myDB != null) ? myDB.getVersion() : -1;
    }
}
