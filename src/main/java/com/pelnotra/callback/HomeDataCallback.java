/*
 * Callback that pairs a start hook with an end hook. The end hook receives a status and four
 * result lists, holding Playlist, Album, Artist and Song items.
 */
package com.pelnotra.callback;

import com.pelnotra.model.Album;
import com.pelnotra.model.Artist;
import com.pelnotra.model.Playlist;
import com.pelnotra.model.Song;

import java.util.ArrayList;

public interface HomeDataCallback {
    void onEnd(String status, ArrayList<Playlist> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs);

    void onStart();
}
