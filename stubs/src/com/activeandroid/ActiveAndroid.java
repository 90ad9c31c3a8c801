// Stand-in for the ActiveAndroid ORM (not served by any registry): opens the app's SQLite database and runs
// the transactions DBManager asks for. Tables are made by Model from each model's annotated fields.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteDatabase database;
    static final Set<String> createdTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * A second call closes and reopens the database and forgets which tables were made, unlike
     * ActiveAndroid, which ignores a repeated initialize.
     */
    public static synchronized void initialize(Context context) {
        if (database != null && database.isOpen()) database.close();
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        createdTables.clear();
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void beginTransaction() {
        database.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public static void endTransaction() {
        database.endTransaction();
    }
}
