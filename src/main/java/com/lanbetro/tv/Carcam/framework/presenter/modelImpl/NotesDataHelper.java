package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The trips, one row each, keyed by dateRaw. A banned trip stays in the table so that reading its
 * GPS file again cannot bring it back. time_contained / distance_contained say whether the trip
 * is already counted in the totals kept in preferences. Used from the UI and from background
 * threads, by more than one helper at a time, so every method holds one lock for the class.
 */
public class NotesDataHelper extends SQLiteOpenHelper {
    private static final String T = "notes";
    private static final Object LOCK = new Object();

    public NotesDataHelper(Context context) {
        super(context, "notes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getData reads the columns by these positions.
        db.execSQL("CREATE TABLE " + T + " (dateRaw TEXT NOT NULL UNIQUE, date TEXT, spend TEXT, duration TEXT,"
                + " distance TEXT, time_consume TEXT, start_position TEXT, complete_position TEXT,"
                + " banned TEXT NOT NULL DEFAULT '0', time_contained INTEGER NOT NULL DEFAULT 0,"
                + " distance_contained INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + T);
        onCreate(db);
    }

    /** Adds a trip; one already there, banned or not, is left as it is. */
    public void insert(NewNotesNodatabase n) {
        ContentValues v = new ContentValues();
        v.put("dateRaw", n.getDateRaw());
        v.put("date", n.getDate());
        v.put("spend", n.getSpend());
        v.put("duration", n.getDuration());
        v.put("distance", n.getDistance());
        v.put("time_consume", n.getTimeConsumeSeconds());
        v.put("start_position", n.getStartPosition());
        v.put("complete_position", n.getCompletePosition());
        synchronized (LOCK) {
            getWritableDatabase().insertWithOnConflict(T, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** The trips not banned, newest first. */
    public List<NewNotesNodatabase> getData() {
        List<NewNotesNodatabase> list = new ArrayList<NewNotesNodatabase>();
        synchronized (LOCK) {
            Cursor c = getReadableDatabase().query(T, null, "banned <> ?", new String[]{"1"}, null, null, "dateRaw DESC");
            try {
                while (c.moveToNext()) {
                    list.add(new NewNotesNodatabase(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                            c.getString(4), c.getString(5), c.getString(6), c.getString(7),
                            c.getInt(9) == 1, c.getInt(10) == 1));
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    /** banned "1" hides the trip from getData for good. */
    public void SetBannedByDateRaw(String dateRaw, String banned) {
        ContentValues v = new ContentValues();
        v.put("banned", banned);
        update(dateRaw, v);
    }

    /** Stores the trip's seconds and marks its time as counted in the total. */
    public void saveTimeConsume(String dateRaw, String seconds) {
        ContentValues v = new ContentValues();
        v.put("time_consume", seconds);
        v.put("time_contained", 1);
        update(dateRaw, v);
    }

    /** Stores the trip's km and marks its distance as counted in the total. */
    public void saveDistance(String dateRaw, String km) {
        ContentValues v = new ContentValues();
        v.put("distance", km);
        v.put("distance_contained", 1);
        update(dateRaw, v);
    }

    private void update(String dateRaw, ContentValues v) {
        synchronized (LOCK) {
            getWritableDatabase().update(T, v, "dateRaw = ?", new String[]{dateRaw});
        }
    }
}
