// Stand-in for ActiveAndroid's Model (the ORM is not served by any registry). A model class is one SQLite
// table named by its @Table, with an "Id" key and a column per @Column field: ints, longs and booleans as
// INTEGER, Strings as TEXT, anything else (arrays, nested objects) as its Gson JSON text.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

    private static final Gson GSON = new Gson();

    // transient: Gson leaves the row id out when a model is read from or stored as JSON
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Here save returns nothing, while ActiveAndroid's save returns the row id.
     */
    public final void save() {
        SQLiteDatabase db = tableOf(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                String name = columnName(f);
                Class<?> t = f.getType();
                if (v == null) values.putNull(name);
                else if (t == int.class || t == Integer.class) values.put(name, (Integer) v);
                else if (t == long.class || t == Long.class) values.put(name, (Long) v);
                else if (t == boolean.class || t == Boolean.class) values.put(name, (Boolean) v ? 1 : 0);
                else if (t == String.class) values.put(name, (String) v);
                else values.put(name, GSON.toJson(v, f.getGenericType()));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = tableName(getClass());
        // When an id is set but no row matches it, this stub inserts a new row. ActiveAndroid
        // updates by id and inserts only when the id is null.
        if (mId == null || db.update(table, values, "Id = ?", new String[]{mId.toString()}) == 0) {
            mId = db.insert(table, null, values);
        }
    }

    public final void delete() {
        if (mId == null) return;
        tableOf(getClass()).delete(tableName(getClass()), "Id = ?", new String[]{mId.toString()});
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    private static String columnName(Field f) {
        String name = f.getAnnotation(Column.class).name();
        return name.isEmpty() ? f.getName() : name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    /** The database, with the model's table made on first use (the query classes use it too). */
    public static SQLiteDatabase tableOf(Class<?> type) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = tableName(type);
        synchronized (ActiveAndroid.createdTables) {
            // Each table is created lazily, the first time its model is used, whereas
            // ActiveAndroid creates every model's table when it first opens the database.
            if (ActiveAndroid.createdTables.add(table)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : columns(type)) {
                    Class<?> t = f.getType();
                    boolean integer = t == int.class || t == Integer.class || t == long.class || t == Long.class
                            || t == boolean.class || t == Boolean.class;
                    sql.append(", ").append(columnName(f)).append(integer ? " INTEGER" : " TEXT");
                }
                db.execSQL(sql.append(")").toString());
            }
        }
        return db;
    }

    /** Builds a model of the given class from each row of the cursor, and closes it. */
    public static <T extends Model> List<T> read(Class<T> type, Cursor cursor) {
        List<T> result = new ArrayList<>();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field f : fields) {
                    int i = cursor.getColumnIndexOrThrow(columnName(f));
                    if (cursor.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class) f.set(model, cursor.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(model, cursor.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(model, cursor.getInt(i) != 0);
                    else if (t == String.class) f.set(model, cursor.getString(i));
                    else f.set(model, GSON.fromJson(cursor.getString(i), f.getGenericType()));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
