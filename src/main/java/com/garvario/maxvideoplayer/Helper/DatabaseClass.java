/*
 * SQLite store with four tables, each keyed by a video id: playback history with title, thumbnail
 * and date; hidden videos with title, thumbnail and creation date; a bare list of video ids; and a
 * saved seek value per video. Every table gets the same helpers: insert, update, fetch one by id,
 * fetch all, delete one and delete all. Each helper opens the database through getWritableDatabase
 * or getReadableDatabase, which creates or upgrades the file on first use. The caller must close
 * every returned Cursor.
 */
package com.garvario.maxvideoplayer.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseClass extends SQLiteOpenHelper {

    public static String DATABASE_NAME = "DATABASE.db";
    public static final String TABLE_HISTORY = "table_history";
    public static final String TABLE_HIDDEN = "table_hidden";
    public static final String TABLE_VIDEO_LIST = "table_video_list";
    public static final String TABLE_VIDEO_TIME = "table_video_time";
    public static final String KEY_ID = "id";
    public static final String KEY_VIDEO_ID = "video_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_THUMB = "thumb";
    public static final String KEY_DATE = "date";
    public static final String KEY_SEEK = "seek";
    public static final String KEY_CREATED_DATE = "created_date";

    /**
     * INTEGER PRIMARY KEY makes video_id an alias of the rowid, so it is unique and a second
     * insert with the same id fails.
     */
    private static final String CREATE_TABLE_HISTORY = "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + "(" +
            KEY_VIDEO_ID + " INTEGER PRIMARY KEY, " + KEY_TITLE + " TEXT, " + KEY_THUMB + " TEXT, "
            + KEY_DATE + " TEXT"  + ")";
    private static final String CREATE_TABLE_HIDDEN = "CREATE TABLE IF NOT EXISTS " + TABLE_HIDDEN + "(" +
            KEY_VIDEO_ID + " INTEGER PRIMARY KEY, " + KEY_TITLE + " TEXT, " + KEY_THUMB + " TEXT, "
            + KEY_CREATED_DATE + " TEXT"  + ")";
    private static final String CREATE_TABLE_VIDEO_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_LIST + "(" +
            KEY_VIDEO_ID + " INTEGER PRIMARY KEY" + ")";
    private static final String CREATE_TABLE_VIDEO_TIME = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_TIME + "(" +
            KEY_VIDEO_ID + " INTEGER PRIMARY KEY, " + KEY_SEEK + " INTEGER"  + ")";

    public DatabaseClass(Context context) {
        // Version 2. Raising this number makes existing installs run onUpgrade the next time the
        // database is opened.
        super(context,DATABASE_NAME , null, 2);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_HISTORY);
        db.execSQL(CREATE_TABLE_HIDDEN);
        db.execSQL(CREATE_TABLE_VIDEO_LIST);
        db.execSQL(CREATE_TABLE_VIDEO_TIME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the video time table is dropped. onCreate then recreates it, while the other three
        // already exist and are skipped by IF NOT EXISTS. An upgrade therefore loses saved seek
        // values but keeps history, hidden and list rows.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_VIDEO_TIME);
        onCreate(db);
    }

    //FOR history table
    public boolean insertHistoryData(long videoId, String title,String thumb, String date) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_VIDEO_ID,videoId);
        cv.put(KEY_TITLE,title);
        cv.put(KEY_THUMB,thumb);
        cv.put(KEY_DATE,date);

        // insert returns -1 instead of throwing when a row with this video_id already exists, so
        // false here usually means a duplicate. Check with getAHistoryData first and call the
        // update method instead.
        return db.insert(TABLE_HISTORY, null, cv) != -1;
    }

    public boolean updateHistoryData(long videoId, String title,String thumb, String date) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_VIDEO_ID,videoId);
        cv.put(KEY_TITLE,title);
        cv.put(KEY_THUMB,thumb);
        cv.put(KEY_DATE,date);

        // The affected row count is ignored, so updating an id with no row changes nothing and
        // still returns true.
        db.update(TABLE_HISTORY, cv, KEY_VIDEO_ID + " = ?",new String[] { String.valueOf(videoId) });
        return true;
    }

    /**
     * The result has zero or one row because video_id is the primary key.
     */
    public Cursor getAHistoryData(long videoId) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select * from " + TABLE_HISTORY + " WHERE " + KEY_VIDEO_ID + " =?";
        return db.rawQuery(query, new String[]{String.valueOf(videoId)});
    }

    public Cursor getAllHistoryData() {
        SQLiteDatabase db = getReadableDatabase();
        // Newest first, but date is TEXT and is compared as a string. The order is chronological
        // only when date strings use a fixed-width, most-significant-first format.
        String query = "select * from " + TABLE_HISTORY + " ORDER BY "+KEY_DATE+" DESC";
        return db.rawQuery(query, null);
    }

    public boolean deleteAHistoryData(long videoId) {

        // True when a row was removed. Since the id is unique, no more than one row can match.
        return getWritableDatabase().delete(TABLE_HISTORY,KEY_VIDEO_ID  + " =?", new String[] {String.valueOf(videoId)} ) > 0;

    }

    public int deleteAllHistoryData() {

        // A null where clause removes every row; the return value is how many were deleted.
        return getWritableDatabase().delete(TABLE_HISTORY,null,null);
    }
    //FOR history table

    //FOR hidden table
    public boolean insertHiddenData(long videoId, String title,String thumb, String createdDate) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_VIDEO_ID,videoId);
        cv.put(KEY_TITLE,title);
        cv.put(KEY_THUMB,thumb);
        cv.put(KEY_CREATED_DATE,createdDate);

        // Same duplicate rule as history: an existing video_id makes insert return -1 and this
        // method return false.
        return db.insert(TABLE_HIDDEN, null, cv) != -1;
    }

    public boolean updateHiddenData(long videoId, String title,String thumb, String createdDate) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_VIDEO_ID,videoId);
        cv.put(KEY_TITLE,title);
        cv.put(KEY_THUMB,thumb);
        cv.put(KEY_CREATED_DATE,createdDate);

        // As with history, true is returned whether or not a row matched.
        db.update(TABLE_HIDDEN, cv, KEY_VIDEO_ID + " = ?",new String[] { String.valueOf(videoId) });
        return true;
    }

    public Cursor getAHiddenData(long videoId) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select * from " + TABLE_HIDDEN + " WHERE " + KEY_VIDEO_ID + " =?";
        return db.rawQuery(query, new String[]{String.valueOf(videoId)});
    }

    public Cursor getAllHiddenData() {
        SQLiteDatabase db = getReadableDatabase();
        // Sorted by created_date as text, under the same string-ordering rule as the history list.
        String query = "select * from " + TABLE_HIDDEN + " ORDER BY "+KEY_CREATED_DATE+" DESC";
        return db.rawQuery(query, null);
    }

    public boolean deleteAHiddenData(long videoId) {

        return getWritableDatabase().delete(TABLE_HIDDEN,KEY_VIDEO_ID  + " =?", new String[] {String.valueOf(videoId)} ) > 0;

    }

    public int deleteAllHiddenData() {

        return getWritableDatabase().delete(TABLE_HIDDEN,null,null);
    }
    //FOR hidden table

    //FOR video list table
    public boolean insertVideoListData(long videoId) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_VIDEO_ID,videoId);

        // The row holds only the id, so whether it is present is all this table records.
        return db.insert(TABLE_VIDEO_LIST, null, cv) != -1;
    }

    public boolean updateVideoListData(long videoId) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_VIDEO_ID,videoId);

        // Sets video_id to the value the row already has, so a matching row is left unchanged;
        // true is returned in every case.
        db.update(TABLE_VIDEO_LIST, cv, KEY_VIDEO_ID + " = ?",new String[] { String.valueOf(videoId) });
        return true;
    }

    public Cursor getAVideoListData(long videoId) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select * from " + TABLE_VIDEO_LIST + " WHERE " + KEY_VIDEO_ID + " =?";
        return db.rawQuery(query, new String[]{String.valueOf(videoId)});
    }

    public Cursor getAllVideoListData() {
        SQLiteDatabase db = getReadableDatabase();
        // No ORDER BY, so SQLite does not promise any row order.
        String query = "select * from " + TABLE_VIDEO_LIST;
        return db.rawQuery(query, null);
    }

    public boolean deleteAVideoListData(long videoId) {

        return getWritableDatabase().delete(TABLE_VIDEO_LIST,KEY_VIDEO_ID  + " =?", new String[] {String.valueOf(videoId)} ) > 0;

    }

    public int deleteAllVideoListData() {

        return getWritableDatabase().delete(TABLE_VIDEO_LIST,null,null);
    }
    //FOR video list table

    //FOR video time table
    public boolean insertVideoTimeData(long videoId, int seek) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_VIDEO_ID,videoId);
        // One seek value per video. Inserting for an id that already has a row fails, so
        // updateVideoTimeData is the path for changing a stored position.
        cv.put(KEY_SEEK,seek);

        return db.insert(TABLE_VIDEO_TIME, null, cv) != -1;
    }

    public boolean updateVideoTimeData(long videoId, int seek) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_VIDEO_ID,videoId);
        cv.put(KEY_SEEK,seek);

        // Overwrites seek for the matching row; with no matching row nothing is written, yet true
        // is still returned.
        db.update(TABLE_VIDEO_TIME, cv, KEY_VIDEO_ID + " = ?",new String[] { String.valueOf(videoId) });
        return true;
    }

    /**
     * Zero rows means no position was saved for this video.
     */
    public Cursor getAVideoTimeData(long videoId) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select * from " + TABLE_VIDEO_TIME + " WHERE " + KEY_VIDEO_ID + " =?";
        return db.rawQuery(query, new String[]{String.valueOf(videoId)});
    }

    public Cursor getAllVideoTimeData() {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select * from " + TABLE_VIDEO_TIME;
        return db.rawQuery(query, null);
    }

    public boolean deleteAVideoTimeData(long videoId) {

        return getWritableDatabase().delete(TABLE_VIDEO_TIME,KEY_VIDEO_ID  + " =?", new String[] {String.valueOf(videoId)} ) > 0;

    }

    public int deleteAllVideoTimeData() {

        // Removes every saved seek value and returns how many rows went.
        return getWritableDatabase().delete(TABLE_VIDEO_TIME,null,null);
    }
    //FOR video time table
}
