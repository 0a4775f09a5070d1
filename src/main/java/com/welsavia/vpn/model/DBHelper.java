/*
 * SQLite store for the downloaded servers. clearServers and insertServer fill a single table with
 * one row per server holding its JSON text, and getServers turns each row back into a Server with
 * Gson, in insertion order. getServers reads only the json column, not the type.
 */
package com.welsavia.vpn.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the downloaded server list: each row keeps a server's JSON element as it came.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "servers";

    public DBHelper(Context context) {
        super(context, "servers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives each new row a higher _id, which getServers sorts by.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL, type INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearServers() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void insertServer(JSONObject server, int type) {
        ContentValues values = new ContentValues();
        values.put("json", server.toString());
        values.put("type", type);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public List<Server> getServers() {
        List<Server> servers = new ArrayList<>();
        Gson gson = new Gson();
        // Ordering by _id returns rows in insertion order. Both the positions the sheet shows and
        // the tie-break of the best-server scan follow this order.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                servers.add(gson.fromJson(cursor.getString(0), Server.class));
            }
        } finally {
            cursor.close();
        }
        return servers;
    }
}
