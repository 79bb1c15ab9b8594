package com.pelnotra.mp3download;

import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.utils.PlaylistManager;

// the online songs of one of the user's playlists ("item": PlaylistEvent); the row menu removes a song from it
public class SongByMyPlaylistActivity extends SongByCatActivity {

    @Override
    void readExtras() {
        PlaylistEvent playlist = (PlaylistEvent) getIntent().getSerializableExtra("item");
        type = "myplay";
        id = playlist.getId();
        name = playlist.getName();
        source = "playlist";
    }

    @Override
    void loadSongs() {
        songs.addAll(new PlaylistManager(this).getPlaylistSongs(id, true));
        setupAdapter();
    }
}
