/*
 * Creates and versions a local SQLite key-value table through SQLiteOpenHelper, seeding it with a
 * fixed set of keys when the database is first created. Each row pairs a text key with a text
 * value, and the seeded rows give every key a starting value, empty for most, so a read by key
 * finds a row from the first open. On a version change the table is dropped and rebuilt, so stored
 * values return to these defaults.
 */
package com.pelrevex.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "APP";
    public static final String APP_KEY = "app_key";
    public static final String APP_VALUE = "app_value";
    public static final String _ID = "_id";
    /**
     * Nothing in the schema makes app_key unique; only the seed inserts below place one row per
     * key.
     */
    private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + "("
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + APP_KEY + " TEXT NOT NULL, "
                    + APP_VALUE + " TEXT);";

    static final String DB_NAME = "EXPRESSIONS.DB";  //Database name
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened.
     */
    static final int DB_VERSION = 17;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE);
        // Each key is seeded once; most start empty, while the flag and counter keys start at '1',
        // '0' or 'false'.
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('member_id','')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('session_id','')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('member_firstname','')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('member_lastname','')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('member_alias','')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('firsttimepostnotif','1')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('firebasetoken','')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('profile_level','')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('avatar','')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('fttrend','0')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('ftmention','0')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('ftalias','0')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('logincount','0')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + APP_KEY + "," + APP_VALUE + ")" + " VALUES('eula_accept','false')");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards every stored value, including member and session entries, and then recreates
        // the table with the seed rows, whatever the old version was.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
