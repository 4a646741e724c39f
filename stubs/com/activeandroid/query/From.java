/*
 * Stand-in for ActiveAndroid's com.activeandroid.query.From (ActiveAndroid is served by no
 * registry here). Written from the app's callers; part of the small SQLite store in
 * com.activeandroid of the project's stubs.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The table part of a Select or Delete, with its conditions. The where clauses and the order are
 * SQL as the caller writes it (column names as in @Column); values are passed separately and
 * bound as parameters for the '?' in the clauses.
 */
public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final List<String> whereClauses = new ArrayList<String>();
    private final List<Object> arguments = new ArrayList<Object>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /**
     * Adds a condition; several conditions must all hold.
     *
     * @param clause SQL condition, with a '?' for each argument
     * @param args   the values for the '?'s, in order
     */
    public From where(String clause, Object... args) {
        whereClauses.add(clause);
        if (args != null) {
            for (Object arg : args) {
                arguments.add(arg);
            }
        }
        return this;
    }

    /** Sorts the rows, e.g. "NAME ASC". */
    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * A Select gives all matching rows as objects (an empty list for none). A Delete deletes all
     * matching rows and gives an empty list.
     */
    public <T extends Model> List<T> execute() {
        if (delete) {
            executeDelete();
            return new ArrayList<T>();
        }
        return query(null);
    }

    /**
     * A Select gives the first matching row, or null. A Delete deletes all matching rows (it
     * picks no single row) and gives null.
     */
    public <T extends Model> T executeSingle() {
        if (delete) {
            executeDelete();
            return null;
        }
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String whereSql() {
        if (whereClauses.isEmpty()) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (String clause : whereClauses) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            sql.append('(').append(clause).append(')');
        }
        return sql.toString();
    }

    private <T extends Model> List<T> query(String limit) {
        TableInfo info = TableInfo.get(type);
        SQLiteDatabase db = info.getDatabase();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(info.getQuotedTableName());
        String where = whereSql();
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        String[] args = new String[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = toSqlString(arguments.get(i));
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql.toString(), args);
        try {
            while (cursor.moveToNext()) {
                result.add(info.<T>fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private void executeDelete() {
        TableInfo info = TableInfo.get(type);
        SQLiteDatabase db = info.getDatabase();
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(info.getQuotedTableName());
        String where = whereSql();
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        Object[] args = new Object[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = toSqlValue(arguments.get(i));
        }
        db.execSQL(sql.toString(), args);
    }

    /** Booleans as 1/0, dates as milliseconds, enums by name, models by id. */
    private static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static String toSqlString(Object value) {
        Object sqlValue = toSqlValue(value);
        return sqlValue == null ? null : sqlValue.toString();
    }
}
