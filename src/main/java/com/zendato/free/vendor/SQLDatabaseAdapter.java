/*
 * Keeps finished downloads in one SQLite table, "downloads" in downloads.db, and turns rows back
 * into DownloadResponse objects. Sounds come in through addSound as mp3 rows keyed by their url.
 * Other downloads come through addDownload, which skips a file path already present. Reads return
 * rows in insertion order, optionally mp3 rows only, and removeDownload drops every row for a
 * path, optionally deleting the file too.
 */
package com.zendato.free.vendor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendato.free.models.DownloadResponse;
import com.zendato.free.models.Sound;

import java.util.ArrayList;

/**
 * The finished downloads, sounds and songs alike, in one table.
 */
public class SQLDatabaseAdapter extends SQLiteOpenHelper {
    private static final String TABLE = "downloads";

    public SQLDatabaseAdapter(Context context) {
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id AUTOINCREMENT gives each row a rising id, which query sorts by to return rows in
        // insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                + " extension TEXT, filepath TEXT, thumbnail TEXT, video_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A sound is stored as an mp3 whose id is its url.
     */
    public void addSound(Sound sound) {
        // The artist is left null for a sound.
        insert(sound.getTitle(), null, "mp3", sound.getFilePath(), sound.getArtwork(), sound.getUrl());
    }

    /**
     * A file already stored is not stored again: every listener of the shared DownloadHelper
     * reports the same finished download.
     */
    public void addDownload(DownloadResponse download) {
        // The check matches on the file path alone, so one file is stored once whatever its title
        // or id; when two listeners report the same download, the second call returns here.
        if (DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "filepath = ?", new String[]{download.getPath()}) > 0) return;
        insert(download.getTitle(), download.getArtist(), download.getExtension(), download.getPath(),
                download.getThumbnail(), download.getId());
    }

    private void insert(String title, String artist, String extension, String filepath, String thumbnail, String videoId) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("extension", extension);
        values.put("filepath", filepath);
        values.put("thumbnail", thumbnail);
        values.put("video_id", videoId);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public ArrayList<DownloadResponse> getDownloads() {
        // Null selection and arguments select every row.
        return query(null, null);
    }

    /**
     * With onlyAudio, the mp3 rows only.
     */
    public ArrayList<DownloadResponse> getSongs(boolean onlyAudio) {
        return onlyAudio ? query("extension = ?", new String[]{"mp3"}) : getDownloads();
    }

    private ArrayList<DownloadResponse> query(String selection, String[] args) {
        ArrayList<DownloadResponse> downloads = new ArrayList<>();
        // This column order fixes the indices 0 to 5 read below, and those must follow the
        // DownloadResponse constructor's parameter order.
        try (Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"title", "artist", "extension", "filepath", "thumbnail", "video_id"},
                selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                downloads.add(new DownloadResponse(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        }
        return downloads;
    }

    /**
     * Removes the download's row; with deleteFile its file goes too.
     */
    public void removeDownload(DownloadResponse download, boolean deleteFile) {
        if (deleteFile) FileManager.deleteFile(download);
        // Rows are matched by path, so every row with that path goes; when the file is to be
        // deleted too, that happens first.
        getWritableDatabase().delete(TABLE, "filepath = ?", new String[]{download.getPath()});
    }
}
