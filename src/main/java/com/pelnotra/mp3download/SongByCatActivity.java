/*
 * reads type, id and name from the intent, loads the matching songs and lists them with
 * SongListAdapter, and a tap plays the song through PlayerService via the shared PlayerState
 * queue. banner lists arrive whole in the intent, while albums, artists and categories are fetched
 * with one SongsTask request for page 1. updateEmptyState keeps the list and the empty view in
 * step; it runs after each load and whenever the adapter reports a data change. source and online
 * default to an online list here, and they decide how play treats the queue.
 */
package com.pelnotra.mp3download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotra.adapters.SongListAdapter;
import com.pelnotra.async.SongsTask;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.callback.TrackListCallback;
import com.pelnotra.model.Song;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;

import java.util.ArrayList;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import okhttp3.RequestBody;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

// the songs of a category, an album, an artist or a home banner; the base of the other song list screens
public class SongByCatActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;
    RecyclerView.Adapter adapter;
    ArrayList<Song> songs = new ArrayList<>();
    MediaHelper mediaHelper;
    /**
     * type picks how songs are loaded and, together with id, names the queue; name is only the
     * toolbar title.
     */
    String type = "", id = "", name = "";
    /**
     * source is passed to the adapter, and a "playlist" source always rebuilds the queue; online
     * is copied into PlayerState.isOnline when playing.
     */
    String source = "online";
    Boolean online = true;
    /**
     * set to the no-songs message in onCreate and replaced by a network or server error when a
     * load fails.
     */
    String emptyMessage = "";

    ItemClickListener listener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            play(position);
        }

        @Override
        public void onDataChanged() {
            updateEmptyState();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        mediaHelper = new MediaHelper(this);
        readExtras();
        toolbar = (Toolbar) findViewById(R.id.toolbar_song_list);
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyMessage = getString(R.string.err_no_songs_found);
        progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);
        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // hidden at first; requestSongs shows it while a request runs.
        progressBar.setVisibility(View.GONE);
        loadSongs();
    }

    /**
     * type must be present, because loadSongs calls equals on it.
     */
    void readExtras() {
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
    }

    @SuppressWarnings("unchecked")
    void loadSongs() {
        if (type.equals(getString(R.string.banner))) {
            // the banner's songs come as a Serializable extra; without it the list stays empty and
            // the empty state shows.
            if (getIntent().getSerializableExtra("songs") != null) {
                songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("songs"));
            }
            setupAdapter();
        } else if (type.equals(getString(R.string.albums))) {
            // the requests differ only in the action and in which buildRequest argument carries
            // id; only the first page is requested.
            requestSongs(mediaHelper.buildRequest("album_songs", 1, "", "", "", "", id, "", "", "", "", "", "", "", "", "", "", null));
        } else if (type.equals(getString(R.string.artist))) {
            requestSongs(mediaHelper.buildRequest("artist_songs", 1, "", id, "", "", "", "", "", "", "", "", "", "", "", "", "", null));
        } else {
            requestSongs(mediaHelper.buildRequest("cat_songs", 1, id, "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
        }
    }

    void requestSongs(RequestBody request) {
        // offline, no request is sent and the error shows without a retry button; loadSongs runs
        // only from onCreate, so the screen stays empty.
        if (!mediaHelper.isNetworkAvailable()) {
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            return;
        }
        new SongsTask(new TrackListCallback() {
            @Override
            public void onPreExecute() {
                emptyContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(String status, ArrayList<Song> tracks) {
                progressBar.setVisibility(View.GONE);
                // a failed request still builds the adapter, so the empty state can show the
                // server error.
                if (status.equals("1")) {
                    songs.addAll(tracks);
                } else {
                    emptyMessage = getString(R.string.err_server);
                }
                setupAdapter();
            }
        }, request).execute();
    }

    void setupAdapter() {
        adapter = new SongListAdapter(this, songs, listener, source);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    // fills the player's queue with this list (unless it already holds it) and plays the tapped song
    void play(int position) {
        // type and id together name the list, e.g. a type of "x" and id "12" give "x12".
        String queueType = type + id;
        PlayerState.isOnline = online;
        // with playingDownloads false, PlayerService reads any non-URL path as a plain file.
        PlayerState.playingDownloads = false;
        // an online list that is already queued is kept, so tapping another song in it only moves
        // currentIndex; offline lists, playlist sources and a different list refill the queue and
        // set queueChanged.
        if (!online || source.equals("playlist") || !PlayerState.queueType.equals(queueType)) {
            PlayerState.queue.clear();
            PlayerState.queue.addAll(songs);
            PlayerState.queueType = queueType;
            PlayerState.queueChanged = true;
        }
        // position indexes songs and the queue alike, since the queue was either just refilled
        // from songs or already holds this list.
        PlayerState.currentIndex = position;
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        startService(intent);
    }

    void updateEmptyState() {
        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // the previous message view is removed first so repeated calls don't stack views.
            emptyContainer.removeAllViews();
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.layout_err_nodata, null);
            TextView tvEmpty = (TextView) v.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(emptyMessage);
            // this screen hides the retry button, since nothing here reloads the list.
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(v);
        }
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
