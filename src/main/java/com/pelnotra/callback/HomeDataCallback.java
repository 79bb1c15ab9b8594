package com.pelnotra.callback;

import com.pelnotra.model.Album;
import com.pelnotra.model.Artist;
import com.pelnotra.model.Playlist;
import com.pelnotra.model.Song;

import java.util.ArrayList;

public interface HomeDataCallback {
    void onEnd(String status, ArrayList<Playlist> latest, ArrayList<Album> popular, ArrayList<Artist> artists, ArrayList<Song> albums);

    void onStart();
}
