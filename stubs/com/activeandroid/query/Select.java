/*
 * Stand-in for ActiveAndroid's com.activeandroid.query.Select (ActiveAndroid is served by no
 * registry here). Written from the app's callers; part of the small SQLite store in
 * com.activeandroid of the project's stubs.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a query for whole rows: new Select().from(Type.class).where(...).orderBy(...).execute().
 */
public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
