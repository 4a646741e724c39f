/*
 * Stand-in for ActiveAndroid's com.activeandroid.Model (ActiveAndroid is served by no registry
 * here). Written from the app's callers: rows of a small SQLite store, see TableInfo.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base class of objects kept as table rows. Subclasses mark their stored fields with @Column and
 * need a constructor without arguments, through which loaded rows are created.
 */
public abstract class Model {

    private Long mId = null;

    public Model() {
    }

    /** The row id, or null while the object is not saved. */
    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /**
     * Writes the object: a new row the first time, later an update of its row. A row deleted
     * meanwhile is written anew under the same id.
     *
     * @return the row id
     */
    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = info.getDatabase();
        ContentValues values = info.toContentValues(this);
        if (mId == null) {
            mId = db.insertOrThrow(info.getQuotedTableName(), null, values);
        } else {
            int updated = db.update(info.getQuotedTableName(), values, TableInfo.ID_COLUMN + " = ?",
                    new String[] {mId.toString()});
            if (updated == 0) {
                values.put(TableInfo.ID_COLUMN, mId);
                db.insertOrThrow(info.getQuotedTableName(), null, values);
            }
        }
        return mId;
    }

    /**
     * Deletes the object's row. The object keeps its values but counts as unsaved afterwards, so
     * a later save() writes a new row.
     */
    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.get(getClass());
        info.getDatabase().delete(info.getQuotedTableName(), TableInfo.ID_COLUMN + " = ?",
                new String[] {mId.toString()});
        mId = null;
    }
}
