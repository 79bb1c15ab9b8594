/*
 * Stores five song collections in one SQLite database: recently played songs, favourites,
 * downloads, named playlists and the songs of each playlist. Every song row has the same sixteen
 * TEXT columns, written by songValues and read back by readSong, so SONG_COLUMNS, those two
 * methods and the Song constructor must change together. Reads go through readSongs or exists,
 * which always close their cursor, and writes go through getWritableDatabase. The open playlist
 * ids are static, so they are shared by every instance in the process. A getPlaylistSongs call of
 * the same kind must come before the two-argument removeFromPlaylist, since that is what sets the
 * playlist it deletes from.
 */
package com.pelnotra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.model.Song;

import java.util.ArrayList;

/**
 * keeps the recently played songs, the favourites, the user's playlists (online: songs of the server,
 * offline: songs of the device) with their songs, and the downloaded songs in one SQLite database
 */
public class PlaylistManager extends SQLiteOpenHelper {

    /**
     * Raising DB_VERSION makes SQLiteOpenHelper run onUpgrade, which drops every table, so all
     * stored songs and playlists are lost on that upgrade.
     */
    private static final String DB_NAME = "mp3download.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_RECENT = "recent";
    private static final String TABLE_FAVOURITE = "favourite";
    private static final String TABLE_DOWNLOADS = "downloads";
    private static final String TABLE_PLAYLISTS = "playlists";
    private static final String TABLE_PLAYLIST_SONGS = "playlist_songs";

    /**
     * seq is an autoincrement key, so ordering by it gives insertion order and DESC lists the
     * newest row first.
     */
    private static final String SEQ = "seq";
    private static final String ONLINE = "online";
    /**
     * pid is an INTEGER key in playlists but a TEXT column in playlist_songs; callers pass it as a
     * string such as "3", which playlist_songs stores as text and playlists compares numerically.
     */
    private static final String PID = "pid";
    private static final String NAME = "name";

    private static final String SID = "sid";
    private static final String CAT_ID = "cat_id";
    private static final String CATEGORY_NAME = "category_name";
    private static final String ARTIST = "artist";
    private static final String PATH = "path";
    private static final String IMAGE_BIG = "image_big";
    private static final String IMAGE_SMALL = "image_small";
    private static final String TITLE = "title";
    private static final String DURATION = "duration";
    private static final String DESCRIPTION = "description";
    private static final String TOTAL_RATE = "total_rate";
    private static final String AVG_RATE = "avg_rate";
    private static final String VIEWS = "views";
    private static final String DOWNLOADS = "downloads";
    private static final String ALBUM_ID = "album_id";
    private static final String FILE_NAME = "file_name";

    /**
     * Every song field is stored as TEXT, so values such as views or duration come back from
     * readSong as strings.
     */
    private static final String SONG_COLUMNS = SID + " TEXT, " + CAT_ID + " TEXT, " + CATEGORY_NAME + " TEXT, "
            + ARTIST + " TEXT, " + PATH + " TEXT, " + IMAGE_BIG + " TEXT, " + IMAGE_SMALL + " TEXT, "
            + TITLE + " TEXT, " + DURATION + " TEXT, " + DESCRIPTION + " TEXT, " + TOTAL_RATE + " TEXT, "
            + AVG_RATE + " TEXT, " + VIEWS + " TEXT, " + DOWNLOADS + " TEXT, " + ALBUM_ID + " TEXT, "
            + FILE_NAME + " TEXT";

    // the playlist whose songs were listed last (one for online, one for offline playlists):
    // removeFromPlaylist(songId, online) removes from it, as the song lists know no playlist id
    private static String openOnlinePlaylistId = "";
    private static String openOfflinePlaylistId = "";

    /**
     * SQLiteOpenHelper opens or creates the database file on the first getReadableDatabase or
     * getWritableDatabase call, not in this constructor.
     */
    public PlaylistManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only recent carries an online flag, which getSongs filters on; no table has a UNIQUE
        // constraint on sid, so one row per song relies on the delete-before-insert or exists
        // checks in the add methods.
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (" + SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ONLINE + " INTEGER, " + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (" + SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + " (" + SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLISTS + " (" + PID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, " + ONLINE + " INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_SONGS + " (" + SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PID + " TEXT, " + SONG_COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLISTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_SONGS);
        // Recreating after the drops leaves the same schema a fresh install gets from onCreate.
        onCreate(db);
    }

    /**
     * Queries bind the flag as the text "1" or "0"; against the INTEGER online column SQLite
     * applies numeric affinity to the bound value, so it matches the 1 or 0 written by addRecent
     * and addPlaylist.
     */
    private static String onlineValue(boolean online) {
        return online ? "1" : "0";
    }

    /**
     * Covers every column in SONG_COLUMNS; getImage fills image_big and getImageSmall image_small.
     */
    private ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put(SID, song.getId());
        values.put(CAT_ID, song.getCatId());
        values.put(CATEGORY_NAME, song.getCategoryName());
        values.put(ARTIST, song.getArtist());
        values.put(PATH, song.getPath());
        values.put(IMAGE_BIG, song.getImage());
        values.put(IMAGE_SMALL, song.getImageSmall());
        values.put(TITLE, song.getTitle());
        values.put(DURATION, song.getDuration());
        values.put(DESCRIPTION, song.getDescription());
        values.put(TOTAL_RATE, song.getTotalRate());
        values.put(AVG_RATE, song.getAverageRating());
        values.put(VIEWS, song.getViews());
        values.put(DOWNLOADS, song.getDownloads());
        values.put(ALBUM_ID, song.getAlbumId());
        values.put(FILE_NAME, song.getFileName());
        return values;
    }

    /**
     * Mirrors songValues: fourteen constructor arguments in column order, then album id and file
     * name through setters. getColumnIndex gives -1 for an absent column, so every query fed to
     * this must select all song columns, which is why the readers use SELECT *.
     */
    private Song readSong(Cursor cursor) {
        Song song = new Song(
                cursor.getString(cursor.getColumnIndex(SID)),
                cursor.getString(cursor.getColumnIndex(CAT_ID)),
                cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)),
                cursor.getString(cursor.getColumnIndex(ARTIST)),
                cursor.getString(cursor.getColumnIndex(PATH)),
                cursor.getString(cursor.getColumnIndex(IMAGE_BIG)),
                cursor.getString(cursor.getColumnIndex(IMAGE_SMALL)),
                cursor.getString(cursor.getColumnIndex(TITLE)),
                cursor.getString(cursor.getColumnIndex(DURATION)),
                cursor.getString(cursor.getColumnIndex(DESCRIPTION)),
                cursor.getString(cursor.getColumnIndex(TOTAL_RATE)),
                cursor.getString(cursor.getColumnIndex(AVG_RATE)),
                cursor.getString(cursor.getColumnIndex(VIEWS)),
                cursor.getString(cursor.getColumnIndex(DOWNLOADS)));
        song.setAlbumId(cursor.getString(cursor.getColumnIndex(ALBUM_ID)));
        song.setFileName(cursor.getString(cursor.getColumnIndex(FILE_NAME)));
        return song;
    }

    /**
     * Turns each row into a Song in the query's order; the finally closes the cursor even when
     * readSong throws. No rows give an empty list.
     */
    private ArrayList<Song> readSongs(String sql, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                songs.add(readSong(cursor));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /**
     * True when the query yields at least one row, because moveToFirst is false on an empty
     * cursor.
     */
    private boolean exists(String sql, String[] args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    // ---------------- recently played ----------------

    /**
     * puts the played song on top of the recent songs; a song with an image (server or downloaded song)
     * is an online song, a song of the device (no image) an offline one
     */
    public void addRecent(Song song) {
        // Deleting by sid first keeps one row per song and gives the new row the highest seq,
        // moving it to the top. Example: A (seq 1) and B (seq 2) are listed B, A; playing A again
        // deletes seq 1 and inserts seq 3, so the list becomes A, B.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_RECENT, SID + "=?", new String[]{song.getId()});
        ContentValues values = songValues(song);
        // The kind depends on getImage alone: null gives 0 (offline), any other value gives 1.
        values.put(ONLINE, song.getImage() != null ? 1 : 0);
        db.insert(TABLE_RECENT, null, values);
    }

    /**
     * the recently played online (true) or offline (false) songs, newest first, at most limit of them
     */
    public ArrayList<Song> getSongs(boolean online, String limit) {
        String sql = "SELECT * FROM " + TABLE_RECENT + " WHERE " + ONLINE + "=? ORDER BY " + SEQ + " DESC";
        try {
            // Parsing means only an int reaches the SQL text. A null, blank or non-numeric limit
            // throws and is caught, leaving no LIMIT. Example: " 10 " gives LIMIT 10 and "ten"
            // gives every row; a negative number is appended as is, and SQLite treats a negative
            // LIMIT as no limit.
            sql += " LIMIT " + Integer.parseInt(limit.trim());
        } catch (Exception e) {
            // no usable limit: all of them
        }
        return readSongs(sql, new String[]{onlineValue(online)});
    }

    // ---------------- favourites ----------------

    public boolean isFavourite(String id) {
        return exists("SELECT " + SID + " FROM " + TABLE_FAVOURITE + " WHERE " + SID + "=?", new String[]{id});
    }

    public void addFavourite(Song song) {
        // Adding a song already present changes nothing, so it keeps its original seq and place in
        // getFavouriteSongs.
        if (!isFavourite(song.getId())) {
            getWritableDatabase().insert(TABLE_FAVOURITE, null, songValues(song));
        }
    }

    public void removeFavourite(String id) {
        getWritableDatabase().delete(TABLE_FAVOURITE, SID + "=?", new String[]{id});
    }

    public ArrayList<Song> getFavouriteSongs() {
        return readSongs("SELECT * FROM " + TABLE_FAVOURITE + " ORDER BY " + SEQ + " DESC", null);
    }

    // ---------------- downloads ----------------

    /**
     * records a downloaded song (its file name is the encrypted file's name, its images the cached image)
     */
    public void addSong(Song song) {
        SQLiteDatabase db = getWritableDatabase();
        // Replacing by sid keeps one row per downloaded song, stores its current fields and moves
        // it to the top of getAllSongs.
        db.delete(TABLE_DOWNLOADS, SID + "=?", new String[]{song.getId()});
        db.insert(TABLE_DOWNLOADS, null, songValues(song));
    }

    /**
     * the downloaded songs; their album id is the cached image's path (deleted with the song)
     */
    public ArrayList<Song> getAllSongs() {
        ArrayList<Song> songs = readSongs("SELECT * FROM " + TABLE_DOWNLOADS + " ORDER BY " + SEQ + " DESC", null);
        for (Song song : songs) {
            // A row with no album id gets the text form of its small image, which is the cached
            // image path described above.
            if (song.getAlbumId() == null) {
                song.setAlbumId(String.valueOf(song.getImageSmall()));
            }
        }
        return songs;
    }

    public void removeFromDownloads(String songId) {
        getWritableDatabase().delete(TABLE_DOWNLOADS, SID + "=?", new String[]{songId});
    }

    // ---------------- playlists ----------------

    /**
     * the online (true) or offline (false) playlists; thumbnails: the first four songs' small images
     * (online, null when missing) or album ids (offline, "0" when missing)
     */
    public ArrayList<PlaylistEvent> getPlaylists(boolean online) {
        ArrayList<PlaylistEvent> playlists = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Playlists come in creation order (pid ascending); getThumbnails runs on the same
        // database while this cursor is still open.
        Cursor cursor = db.rawQuery("SELECT " + PID + ", " + NAME + " FROM " + TABLE_PLAYLISTS
                + " WHERE " + ONLINE + "=? ORDER BY " + PID, new String[]{onlineValue(online)});
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                playlists.add(new PlaylistEvent(id, name, getThumbnails(db, id, online)));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /**
     * Gives exactly four entries: up to four songs in insertion order, padded with null (online)
     * or "0" (offline). Column 0 is image_small, column 1 album_id. Example: an offline playlist
     * whose two songs have album ids "7" and blank gives "7", "0", "0", "0".
     */
    private ArrayList<String> getThumbnails(SQLiteDatabase db, String playlistId, boolean online) {
        ArrayList<String> thumbnails = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT " + IMAGE_SMALL + ", " + ALBUM_ID + " FROM " + TABLE_PLAYLIST_SONGS
                + " WHERE " + PID + "=? ORDER BY " + SEQ + " LIMIT 4", new String[]{playlistId});
        try {
            while (cursor.moveToNext()) {
                String thumbnail = cursor.getString(online ? 0 : 1);
                if (thumbnail == null || thumbnail.trim().isEmpty()) {
                    thumbnail = online ? null : "0";
                }
                thumbnails.add(thumbnail);
            }
        } finally {
            cursor.close();
        }
        while (thumbnails.size() < 4) {
            thumbnails.add(online ? null : "0");
        }
        return thumbnails;
    }

    /**
     * creates a playlist and returns all the playlists of its kind
     */
    public ArrayList<PlaylistEvent> addPlaylist(String name, boolean online) {
        // Names are not checked for uniqueness, so two playlists may share one and differ only by
        // pid. The returned list has the new playlist last, since its autoincrement pid is the
        // highest.
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(ONLINE, online ? 1 : 0);
        getWritableDatabase().insert(TABLE_PLAYLISTS, null, values);
        return getPlaylists(online);
    }

    public void removePlaylist(String id, Boolean online) {
        // The playlist row must match both id and kind; song rows are matched by id. A null online
        // throws NullPointerException when it is unboxed for onlineValue, before either delete
        // runs.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PLAYLISTS, PID + "=? AND " + ONLINE + "=?", new String[]{id, onlineValue(online)});
        db.delete(TABLE_PLAYLIST_SONGS, PID + "=?", new String[]{id});
    }

    /**
     * adds the song to the playlist; false when it is there already
     */
    public boolean addToPlaylist(String playlistId, Song song, boolean online) {
        // Duplicates are checked per playlist: one song may sit in several playlists but only once
        // in each.
        if (exists("SELECT " + SID + " FROM " + TABLE_PLAYLIST_SONGS + " WHERE " + PID + "=? AND " + SID + "=?",
                new String[]{playlistId, song.getId()})) {
            return false;
        }
        ContentValues values = songValues(song);
        values.put(PID, playlistId);
        getWritableDatabase().insert(TABLE_PLAYLIST_SONGS, null, values);
        return true;
    }

    /**
     * the songs of a playlist in the order they were added; the playlist becomes the open one of its kind
     */
    public ArrayList<Song> getPlaylistSongs(String playlistId, boolean online) {
        if (online) {
            openOnlinePlaylistId = playlistId;
        } else {
            openOfflinePlaylistId = playlistId;
        }
        // Ascending seq is insertion order, so the first four songs here are the ones
        // getThumbnails shows.
        return readSongs("SELECT * FROM " + TABLE_PLAYLIST_SONGS + " WHERE " + PID + "=? ORDER BY " + SEQ,
                new String[]{playlistId});
    }

    /**
     * removes the song from the open playlist of its kind (the one whose songs were listed last)
     */
    public void removeFromPlaylist(String songId, boolean online) {
        removeFromPlaylist(online ? openOnlinePlaylistId : openOfflinePlaylistId, songId, online);
    }

    public void removeFromPlaylist(String playlistId, String songId, boolean online) {
        // addToPlaylist keeps at most one row per song and playlist, so this deletes at most one
        // row.
        getWritableDatabase().delete(TABLE_PLAYLIST_SONGS, PID + "=? AND " + SID + "=?",
                new String[]{playlistId, songId});
    }
}
