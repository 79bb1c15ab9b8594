/*
 * fills one list of songs from the source named by the type extra, shows it with check boxes and
 * adds the checked songs to a playlist. the select-all box and row taps keep each other in step.
 * ticking the box selects or clears every row, and each tap re-checks whether all rows are
 * selected. the add button writes each selected song to the playlist and closes the screen.
 */
package com.pelnotra.mp3download;

import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.pelnotra.adapters.SelectableSongsAdapter;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.model.Song;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.PlaylistManager;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

// picks device songs ("type": songs, recent or playlist ("play_id")) to add to the offline playlist "pid"
public class SelectSongActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    CheckBox selectAllBox;
    Button addButton;
    SelectableSongsAdapter adapter;
    ArrayList<Song> songs = new ArrayList<>();
    PlaylistManager playlistManager;
    String playlistId = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        // pid is the playlist that receives the songs; type must be present, since equals is
        // called on it below.
        playlistId = getIntent().getStringExtra("pid");
        String type = getIntent().getStringExtra("type");
        playlistManager = new PlaylistManager(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_select_song);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (type.equals(getString(R.string.recent))) {
            // recent songs, capped at PlayerState.recentLimit.
            songs.addAll(playlistManager.getSongs(false, PlayerState.recentLimit));
        } else if (type.equals(getString(R.string.playlist))) {
            songs.addAll(playlistManager.getPlaylistSongs(getIntent().getStringExtra("play_id"), false));
        } else {
            // any other type lists device audio, keeping only MediaStore rows flagged as music
            // (IS_MUSIC != 0).
            songs.addAll(SongByOfflineActivity.loadDeviceSongs(this, MediaStore.Audio.Media.IS_MUSIC + "!=0", null));
        }

        selectAllBox = (CheckBox) findViewById(R.id.cb_select_all);
        addButton = (Button) findViewById(R.id.button_select_add);
        recyclerView = (RecyclerView) findViewById(R.id.rv_select_song);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectableSongsAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // the box is ticked only when every row is selected, such as 5 of 5; the size
                // check keeps an empty list from counting 0 of 0 as all.
                selectAllBox.setChecked(songs.size() > 0 && adapter.getSelectedCount() == songs.size());
            }

            @Override
            public void onDataChanged() {

            }
        }, type);
        recyclerView.setAdapter(adapter);

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the box's new state is passed on, so one click selects or clears every row.
                adapter.selectAll(selectAllBox.isChecked());
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // with nothing selected nothing is added and the screen simply closes.
                for (Song song : adapter.getSelectedSongs()) {
                    playlistManager.addToPlaylist(playlistId, song, false);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
