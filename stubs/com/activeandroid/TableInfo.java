/*
 * Part of the stand-in for ActiveAndroid (com.activeandroid, served by no registry here), written
 * from the app's callers: maps a Model class to its SQLite table.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The table of a Model class: its name (from @Table, else the class's simple name), the key
 * column "Id" and one column per @Column field of the class and its Model superclasses. Fields
 * may be primitives or their wrappers, String, byte[], java.util.Date (stored as milliseconds) or
 * enums (stored by name).
 */
public final class TableInfo {

    public static final String ID_COLUMN = "Id";

    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<Class<?>, TableInfo>();
    private static final Set<String> CREATED_TABLES = new HashSet<String>();

    private final Class<? extends Model> type;
    private final String tableName;
    private final Map<String, Field> columns = new LinkedHashMap<String, Field>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.tableName = table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Model.class && Model.class.isAssignableFrom(c); c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        // columns of superclasses first
        Collections.reverse(hierarchy);
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = column.name().length() > 0 ? column.name() : field.getName();
                sqlType(field.getType()); // rejects unsupported types early
                field.setAccessible(true);
                columns.put(name, field);
            }
        }
    }

    /** The table of the Model class. */
    public static TableInfo get(Class<? extends Model> type) {
        synchronized (INFOS) {
            TableInfo info = INFOS.get(type);
            if (info == null) {
                info = new TableInfo(type);
                INFOS.put(type, info);
            }
            return info;
        }
    }

    static void forgetCreatedTables() {
        synchronized (CREATED_TABLES) {
            CREATED_TABLES.clear();
        }
    }

    public String getTableName() {
        return tableName;
    }

    /** The table name quoted for SQL. */
    public String getQuotedTableName() {
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }

    /**
     * The open database, with this table created and missing columns added.
     */
    public SQLiteDatabase getDatabase() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        synchronized (CREATED_TABLES) {
            if (!CREATED_TABLES.contains(tableName)) {
                // In this stub each table is made when its Model class is first used, not when the
                // database is created. ActiveAndroid instead creates the tables of all its known
                // Model classes in its database helper's onCreate and onUpgrade.
                createOrUpdateTable(db);
                CREATED_TABLES.add(tableName);
            }
        }
        return db;
    }

    private void createOrUpdateTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getQuotedTableName())
                .append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            sql.append(", ").append(quote(column.getKey())).append(' ').append(sqlType(column.getValue().getType()));
        }
        sql.append(')');
        db.execSQL(sql.toString());

        // a table made by an older version of the class gets its new columns
        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + getQuotedTableName() + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toUpperCase(java.util.Locale.US));
            }
        } finally {
            cursor.close();
        }
        // Columns missing from an existing table are added here by ALTER TABLE in this stub.
        // ActiveAndroid does not add new columns by itself; it needs migration SQL scripts for
        // them when the database version is raised.
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            if (!existing.contains(column.getKey().toUpperCase(java.util.Locale.US))) {
                db.execSQL("ALTER TABLE " + getQuotedTableName() + " ADD COLUMN " + quote(column.getKey()) + " "
                        + sqlType(column.getValue().getType()));
            }
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        throw new IllegalArgumentException("Column type not supported: " + type.getName());
    }

    /** The column values of the model, without the Id. */
    ContentValues toContentValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                String name = column.getKey();
                Field field = column.getValue();
                Class<?> t = field.getType();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (t == int.class || t == Integer.class) {
                    values.put(name, (Integer) value);
                } else if (t == long.class || t == Long.class) {
                    values.put(name, (Long) value);
                } else if (t == short.class || t == Short.class) {
                    values.put(name, (Short) value);
                } else if (t == byte.class || t == Byte.class) {
                    values.put(name, (Byte) value);
                } else if (t == boolean.class || t == Boolean.class) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (t == float.class || t == Float.class) {
                    values.put(name, (Float) value);
                } else if (t == double.class || t == Double.class) {
                    values.put(name, (Double) value);
                } else if (t == char.class || t == Character.class) {
                    values.put(name, value.toString());
                } else if (t == Date.class) {
                    values.put(name, ((Date) value).getTime());
                } else if (t.isEnum()) {
                    values.put(name, ((Enum<?>) value).name());
                } else if (t == byte[].class) {
                    values.put(name, (byte[]) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A new model filled from the cursor's current row. */
    public <T extends Model> T fromCursor(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            @SuppressWarnings("unchecked")
            T model = (T) constructor.newInstance();
            int idIndex = cursor.getColumnIndex(ID_COLUMN);
            if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                model.setId(cursor.getLong(idIndex));
            }
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                if (index < 0) {
                    continue;
                }
                Field field = column.getValue();
                field.set(model, readValue(cursor, index, field.getType()));
            }
            return model;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " needs a constructor without arguments", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + type.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Cursor cursor, int index, Class<?> t) {
        boolean isNull = cursor.isNull(index);
        if (t.isPrimitive()) {
            if (t == int.class) return isNull ? 0 : cursor.getInt(index);
            if (t == long.class) return isNull ? 0L : cursor.getLong(index);
            if (t == short.class) return isNull ? (short) 0 : cursor.getShort(index);
            if (t == byte.class) return isNull ? (byte) 0 : (byte) cursor.getInt(index);
            if (t == boolean.class) return !isNull && cursor.getInt(index) != 0;
            if (t == float.class) return isNull ? 0f : cursor.getFloat(index);
            if (t == double.class) return isNull ? 0d : cursor.getDouble(index);
            if (t == char.class) {
                String s = isNull ? null : cursor.getString(index);
                return s == null || s.isEmpty() ? '\0' : s.charAt(0);
            }
        }
        if (isNull) return null;
        if (t == Integer.class) return cursor.getInt(index);
        if (t == Long.class) return cursor.getLong(index);
        if (t == Short.class) return cursor.getShort(index);
        if (t == Byte.class) return (byte) cursor.getInt(index);
        if (t == Boolean.class) return cursor.getInt(index) != 0;
        if (t == Float.class) return cursor.getFloat(index);
        if (t == Double.class) return cursor.getDouble(index);
        if (t == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? null : s.charAt(0);
        }
        if (t == Date.class) return new Date(cursor.getLong(index));
        if (t.isEnum()) return Enum.valueOf((Class<? extends Enum>) t, cursor.getString(index));
        if (t == byte[].class) return cursor.getBlob(index);
        return cursor.getString(index);
    }
}
