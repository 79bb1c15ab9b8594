/*
 * Callback that pairs a start hook with an end hook. The end hook receives a status plus Song,
 * Artist and Album lists.
 */
package com.pelnotra.callback;

import com.pelnotra.model.Album;
import com.pelnotra.model.Artist;
import com.pelnotra.model.Song;

import java.util.ArrayList;

public interface MultiListCallback {
    void onEnd(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);

    void onStart();
}
