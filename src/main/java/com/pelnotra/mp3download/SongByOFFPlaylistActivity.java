/*
 * The offline-playlist version of the song list. loadSongs shows an add button that opens
 * Add2OfflinePlaylistActivity with the playlist id as "pid", then lists the playlist's stored
 * songs.
 */
package com.pelnotra.mp3download;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.utils.PlaylistManager;

// the device songs of an offline playlist ("item": PlaylistEvent); the button adds songs to it
public class SongByOFFPlaylistActivity extends SongByOfflineActivity {
    /**
     * Marks that the first onResume has passed; only later resumes reload the list.
     */
    Boolean resumed = false;

    @Override
    void readExtras() {
        PlaylistEvent playlist = (PlaylistEvent) getIntent().getSerializableExtra("item");
        type = "offplay";
        id = playlist.getId();
        name = playlist.getName();
        online = false;
        source = getString(R.string.playlist);
    }

    @Override
    void loadSongs() {
        Button addButton = (Button) findViewById(R.id.button_song_list_add);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SongByOFFPlaylistActivity.this, Add2OfflinePlaylistActivity.class);
                it.putExtra("pid", id);
                startActivity(it);
            }
        });
        songs.addAll(new PlaylistManager(this).getPlaylistSongs(id, false));
        setupAdapter();
    }

    @Override
    protected void onResume() {
        // Later resumes, such as coming back from adding songs, refill the same list from
        // PlaylistManager and refresh the adapter and the empty state.
        if (resumed) {
            songs.clear();
            songs.addAll(new PlaylistManager(this).getPlaylistSongs(id, false));
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            resumed = true;
        }
        super.onResume();
    }
}
