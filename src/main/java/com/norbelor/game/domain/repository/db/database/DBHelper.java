/*
 * A final SQLiteOpenHelper subclass whose onCreate and onUpgrade are empty, so it creates no
 * tables and runs no upgrade steps. Its protected constructor, usable only within this package,
 * passes a null context, a null name and version 0 to the superclass.
 */
package com.norbelor.game.domain.repository.db.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = null;
    private static final int VERSION = 0;

    protected DBHelper() {
        super(null, DATABASE_NAME, VERSION, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
