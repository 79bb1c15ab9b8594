/*
 * The song list for a server playlist: readExtras takes the id and name from the Album2 extra, and
 * loadSongs requests "playlist_songs" page 1 with only the playlist id set.
 */
package com.pelnotra.mp3download;

import com.pelnotra.model.Album2;

// the songs of a server playlist ("item": Album2)
public class SongByServerPlaylistActivity extends SongByCatActivity {

    @Override
    void readExtras() {
        Album2 playlist = (Album2) getIntent().getSerializableExtra("item");
        type = getString(R.string.playlist);
        id = playlist.getId();
        name = playlist.getName();
    }

    @Override
    void loadSongs() {
        requestSongs(mediaHelper.buildRequest("playlist_songs", 1, "", "", "", "", "", id, "", "", "", "", "", "", "", "", "", null));
    }
}
