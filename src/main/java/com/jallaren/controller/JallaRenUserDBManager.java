package com.jallaren.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallaren.imp.JallaRenExtendsApi;

/**
 * The accounts that logged in on this device, newest last, so that the login view can offer the
 * last one again.
 */
public class JallaRenUserDBManager extends SQLiteOpenHelper {
    private static JallaRenUserDBManager dbManager;

    public static JallaRenUserDBManager getInstance() {
        if (dbManager == null) {
            dbManager = new JallaRenUserDBManager(JallaRenExtendsApi.instance().getContext());
        }
        return dbManager;
    }

    private JallaRenUserDBManager(Context context) {
        super(context, "jallaren_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (username TEXT PRIMARY KEY, password TEXT, type TEXT, email TEXT, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves the account or refreshes it, and marks it as the last one used. */
    public void addUserInfo(String userName, String password, String type, String email) {
        ContentValues values = new ContentValues();
        values.put("username", userName);
        values.put("password", password);
        values.put("type", type);
        values.put("email", email);
        values.put("login_time", System.nanoTime());
        getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The last account used as {username, password}, or null when none is saved. */
    public String[] getLastUser() {
        Cursor cursor = getReadableDatabase().query("user", new String[]{"username", "password"}, null, null, null, null, "login_time DESC", "1");
        try {
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        } finally {
            cursor.close();
        }
    }
}
