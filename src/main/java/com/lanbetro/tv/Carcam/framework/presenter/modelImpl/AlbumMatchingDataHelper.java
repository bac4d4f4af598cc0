package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The pictures fetched from the camera: one row a file name, its local path and whether it was downloaded. */
public class AlbumMatchingDataHelper extends SQLiteOpenHelper {

    private static final String TABLE = "album";

    public AlbumMatchingDataHelper(Context context) {
        super(context, "album.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (name TEXT NOT NULL UNIQUE, path TEXT, downloaded INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Records picture name at path; a row that exists gets the new path, a null name nothing. */
    public void insertOneImage(String path, String name) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        upsert(name, values);
    }

    /** Marks the picture name as downloaded, adding its row when there is none. */
    public void recordImageDownloaded(String name) {
        ContentValues values = new ContentValues();
        values.put("downloaded", 1);
        upsert(name, values);
    }

    private synchronized void upsert(String name, ContentValues values) {
        if (name == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE, values, "name = ?", new String[]{name}) == 0) {
            values.put("name", name);
            db.insert(TABLE, null, values);
        }
    }
}
