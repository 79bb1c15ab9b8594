/*
 * Lists the user's stored playlists in a two-column grid, with two fixed entries for local songs
 * and recent songs, and each tap opens SelectSongActivity to pick songs for the playlist named by
 * the incoming "pid" extra. Every launch forwards that id plus a "type" extra, and playlist taps
 * also pass "play_id". The adapter is built over the same list that onCreate and onResume fill
 * from PlaylistManager, so refreshing it in place and notifying the adapter is enough.
 * updateEmptyState swaps the grid for a no-data message whenever that list is empty.
 */
package com.pelnotra.mp3download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.adapters.MyPlaylistAdapter;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlaylistManager;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    MyPlaylistAdapter adapter;
    ArrayList<PlaylistEvent> playlists;
    FrameLayout emptyContainer;
    LinearLayout localLayout, recentLayout;
    /**
     * Target playlist id read from the "pid" extra; it is passed unchanged to every
     * SelectSongActivity launch and is null if the intent carried no such extra.
     */
    String playlistId = "";
    PlaylistManager playlistStore;
    MediaHelper statusBarHelper;
    /**
     * Stays false until the first onResume, which lets that call skip a reload because onCreate
     * has just loaded the list.
     */
    Boolean resumed = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its custom fonts apply to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_off_playlist);
        playlistId = getIntent().getStringExtra("pid");
        playlistStore = new PlaylistManager(this);
        statusBarHelper = new MediaHelper(this);
        statusBarHelper.applyStatusBarStyle(getWindow());
        statusBarHelper.applyWindowFlags(getWindow());
        toolbar = (Toolbar) findViewById(R.id.toolbar_add_2_offplay);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        playlists = new ArrayList<>();
        // This list instance is handed to the adapter below, so later refreshes must clear and
        // refill it rather than assign a new list.
        playlists.addAll(playlistStore.getPlaylists(false));
        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);
        localLayout = (LinearLayout) findViewById(R.id.ll_local);
        recentLayout = (LinearLayout) findViewById(R.id.ll_recent);
        recyclerView = (RecyclerView) findViewById(R.id.rv_add_2_offplay);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the grid moves with its scrolling parent instead of scrolling
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);
        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                it.putExtra("pid", playlistId);
                // The "type" extra tells SelectSongActivity where to draw songs from: the songs
                // string here, the recent string for the recent entry, and the playlist string
                // with a "play_id" for grid items.
                it.putExtra("type", getString(R.string.songs));
                startActivity(it);
            }
        });
        recentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                it.putExtra("pid", playlistId);
                it.putExtra("type", getString(R.string.recent));
                startActivity(it);
            }
        });
        adapter = new MyPlaylistAdapter(this, playlists, new ItemClickListener() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int pos) {
                Intent it = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                it.putExtra("pid", playlistId);
                it.putExtra("type", getString(R.string.playlist));
                // pos indexes the same list the adapter renders, so it points at the playlist that
                // was tapped.
                it.putExtra("play_id", playlists.get(pos).getId());
                startActivity(it);
            }
        }, false);
        recyclerView.setAdapter(adapter);
        // Decides between the grid and the empty message for the initial load.
        updateEmptyState();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:

                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * When there are no playlists, this shows the container with an inflated no-data view whose
     * retry button is hidden. removeAllViews runs first, so repeated calls from onResume replace
     * the message instead of stacking copies.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();

            // Add empty msg view
            LayoutInflater li = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.layout_err_nodata, null);
            TextView tvEmpty = (TextView) v.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(getString(R.string.err_no_playlist_found));
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(v);
        }
    }

    @Override
    protected void onResume() {
        // On later resumes the list is reloaded, because SelectSongActivity may have changed
        // playlists while this screen was hidden.
        if (resumed) {
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            resumed = true;
        }

        super.onResume();
    }
}
