/*
 * Stores app settings as key/value rows in the SQLite table app (app_key, app_value) through
 * DatabaseHelper. open() must be called before any other method and close() afterwards.
 * returnkeyvalue gives null for an absent key, and logout blanks the session keys instead of
 * deleting their rows.
 */
package com.pelrevex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class Profile {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;

    public Profile(Context context) {
        this.context = context;
    }

    public Profile  open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public void insert(String key,String value) {
        ContentValues values = new ContentValues();
        values.put("app_key", key);
        values.put("app_value", value);
        database.insert("APP", null,values);
    }

    /**
     * Changes only existing rows; a key that was never inserted stays absent.
     */
    public void update(String key, String value){
        String query = "UPDATE app SET app_value=? WHERE app_key=?";
        database.execSQL(query, new Object[]{value, key});
    }

    public String returnkeyvalue(String key){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor mCur = db.rawQuery("select app_key,app_value from app where app_key=?", new String[]{key});
        // Only the first matching row is read; duplicate keys beyond it are ignored.
        String value = mCur.moveToFirst() ? mCur.getString(mCur.getColumnIndex("app_value")) : null;
        mCur.close();
        return value;
    }

    public void delete(long id) {
        database.delete("APP", "_id" + "=" + id, null);
    }

    public void logout(){
        // Keys without a row are left absent, because update does not insert.
        String[] keys = {"member_id", "session_id", "member_firstname", "member_lastname", "member_alias", "profile_level", "avatar"};
        for (String key : keys) {
            update(key, "");
        }
    }
}
