package com.garrilin.streannott.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local TV guide (EPG): the programmes of each channel with their start and end times.
 * All SQL takes its values as parameters.
 */
public class EpgDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "EpgDatabaseHelper";
    private static final String DATABASE_NAME = "epg.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_PROGRAMS = "programs";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CHANNEL_ID = "channel_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    // epoch ms
    public static final String COLUMN_START = "start_time";
    public static final String COLUMN_END = "end_time";

    public EpgDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PROGRAMS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CHANNEL_ID + " TEXT NOT NULL, "
                + COLUMN_TITLE + " TEXT, "
                + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_START + " INTEGER NOT NULL, "
                + COLUMN_END + " INTEGER NOT NULL, "
                + "UNIQUE (" + COLUMN_CHANNEL_ID + ", " + COLUMN_START + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAMS);
        onCreate(db);
    }

    /** Stores one programme of a channel, in place of the one stored for the same start. */
    public static long insertProgram(SQLiteDatabase db, String channelId, String title, String description,
                                     long startTime, long endTime) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CHANNEL_ID, channelId);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_DESCRIPTION, description);
        values.put(COLUMN_START, startTime);
        values.put(COLUMN_END, endTime);
        return db.insertWithOnConflict(TABLE_PROGRAMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The channel's programmes that overlap [from, to), in start order. */
    public static Cursor getPrograms(SQLiteDatabase db, String channelId, long from, long to) {
        return db.query(TABLE_PROGRAMS, null,
                COLUMN_CHANNEL_ID + " = ? AND " + COLUMN_END + " > ? AND " + COLUMN_START + " < ?",
                new String[]{channelId, String.valueOf(from), String.valueOf(to)},
                null, null, COLUMN_START + " ASC");
    }

    /** Drops the programmes that ended before the given time. */
    public static int deleteProgramsEndedBefore(SQLiteDatabase db, long time) {
        return db.delete(TABLE_PROGRAMS, COLUMN_END + " < ?", new String[]{String.valueOf(time)});
    }
}
