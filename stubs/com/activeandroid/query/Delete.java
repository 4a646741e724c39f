/*
 * Stand-in for ActiveAndroid's com.activeandroid.query.Delete (ActiveAndroid is served by no
 * registry here). Written from the app's callers; part of the small SQLite store in
 * com.activeandroid of the project's stubs.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a delete: new Delete().from(Type.class).where(...).execute() deletes the matching rows,
 * all rows without a where.
 */
public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
