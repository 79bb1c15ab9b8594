/*
 * Lists songs stored on the device. readExtras keeps the parent's extras but marks the list
 * offline, loadSongs queries MediaStore by album or artist, and setupAdapter shows the rows with
 * OfflineSongsAdapter. The static loadDeviceSongs is the shared query that turns MediaStore rows
 * into Song objects.
 */
package com.pelnotra.mp3download;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.adapters.OfflineSongsAdapter;
import com.pelnotra.model.Song;

import java.util.ArrayList;

// the device's songs of an album or an artist ("type", "id", "name")
public class SongByOfflineActivity extends SongByCatActivity {

    @Override
    void readExtras() {
        super.readExtras();
        online = false;
        source = "offline";
    }

    @Override
    void loadSongs() {
        // Only a type equal to the artist string filters by ARTIST_ID; any other type, album
        // included, filters by ALBUM_ID.
        String column = type.equals(getString(R.string.artist)) ? MediaStore.Audio.Media.ARTIST_ID : MediaStore.Audio.Media.ALBUM_ID;
        songs.addAll(loadDeviceSongs(this, column + "=?", new String[]{id}));
        setupAdapter();
    }

    @Override
    void setupAdapter() {
        adapter = new OfflineSongsAdapter(this, songs, listener, source);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    // the device's songs (MediaStore) matching the selection
    public static ArrayList<Song> loadDeviceSongs(Context context, String selection, String[] selectionArgs) {
        ArrayList<Song> list = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID};
        // Sorted by title; a null cursor or no matching rows gives an empty list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, MediaStore.Audio.Media.TITLE);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                // Duration is in milliseconds: 215000 gives 215000 / 60000 = 3 minutes and 215 %
                // 60 = 35 seconds, so "3:35". An hour-long track shows minutes past 59, as in
                // "62:05" for 3725000.
                list.add(new Song(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                        String.format("%d:%02d", duration / 60000, duration / 1000 % 60),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                        String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)))));
            } while (cursor.moveToNext());
        }
        // Closed whether or not any row was read.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
