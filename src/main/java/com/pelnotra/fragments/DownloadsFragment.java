/*
 * Lists downloaded songs. A background task matches the files in the external cache "temp" folder
 * against the songs PlaylistManager returns, then shows the matches in a RecyclerView with a
 * search filter. Tapping a row goes through MediaHelper.handleClick. The PlayCallback given to
 * MediaHelper copies this list into the shared PlayerState queue when the queue came from another
 * source, sets the index and sends ACTION_PLAY to PlayerService. While the fragment is started, an
 * Album event on the bus is delivered on the main thread; it refreshes the rows and removes the
 * sticky event.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotra.adapters.OfflineSongsAdapter;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.Album;
import com.pelnotra.model.Song;
import com.pelnotra.mp3download.PlayerService;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.BusProvider;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.PlaylistManager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {

    PlaylistManager songRepository;
    MediaHelper playbackController;
    RecyclerView recyclerView;
    OfflineSongsAdapter adapter;
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    SearchView searchView;
    /**
     * Filled from a string resource in onCreateView and shown by updateEmptyState when no file
     * matched.
     */
    String emptyMessage = "";
    /**
     * Compared with PlayerState.queueType. A second tap in this list therefore keeps the queue and
     * only moves the index.
     */
    String sourceTag = "download";

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String str) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String str) {
            // Typing is ignored until LoadSongsTask has built the adapter, and while the search
            // view is collapsed. Returning true marks the change as handled.
            if (!(adapter == null || searchView.isIconified())) {
                adapter.getFilter().filter(str);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        songRepository = new PlaylistManager(getActivity());
        playbackController = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int pos, String songSource) {
                // Downloaded files are played from local paths, so playback is marked offline.
                PlayerState.isOnline = false;
                // The queue is rebuilt only when it last came from another source. Example: after
                // playing favourites, queueType is "fav", so the queue is cleared, refilled with
                // this list, tagged "download" and flagged as changed for the service.
                if (!PlayerState.queueType.equals(sourceTag)) {
                    PlayerState.queue.clear();
                    PlayerState.queue.addAll(songs);
                    PlayerState.queueType = sourceTag;
                    PlayerState.queueChanged = true;
                }
                PlayerState.currentIndex = pos;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Songs are gathered off the main thread. The adapter is created only in onPostExecute.
        new LoadSongsTask().execute();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items already put in the menu so that only the search item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9 is SHOW_AS_ACTION_IF_ROOM (1) combined with SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW (8).
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }


    // Collects the known songs whose files are present in the cache "temp" folder
    private void loadDownloadedSongs() {
        try {
            ArrayList<Song> allSongs = songRepository.getAllSongs();
            File downloadFolder =
                    new File(getActivity().getExternalCacheDir().getAbsolutePath() + File.separator + "temp");
            // listFiles returns null when the folder is missing or is not a directory, and the
            // list then stays empty.
            File[] downloadedFiles = downloadFolder.listFiles();
            if (downloadedFiles != null) {
                for (File fileItem : downloadedFiles) {
                    // Each file is tested against the songs in order, and the first song whose id
                    // occurs anywhere in the file name wins. Example: a file named "x42.mp3"
                    // matches a song with id "42", and also one with id "4" if that song comes
                    // first. The break keeps one file to at most one song, but two files holding
                    // the same id add that song twice.
                    for (int i = 0; i < allSongs.size(); i++) {
                        File tempSong = new File(fileItem.getAbsolutePath());
                        if (tempSong.getName().contains(allSongs.get(i).getId())) {
                            Song songInfo = allSongs.get(i);
                            // Sets the path on the Song object returned by the repository rather
                            // than on a copy made here.
                            songInfo.setPath(fileItem.getAbsolutePath());
                            songs.add(songInfo);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null activity after the fragment is detached, is only
            // logged. The songs found before the failure are kept.
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread after loading. The "downloads" tag and the empty source string are
     * passed as they stand.
     */
    private void setupAdapter() {
        adapter = new OfflineSongsAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                playbackController.handleClick(position, "");
            }
        },"downloads");

        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Also called from setupAdapter after every load. removeAllViews stops error views from piling
     * up on repeated calls. The retry button is hidden because there is nothing to retry.
     * Inflating with a null parent drops the layout params declared on the error layout's root.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = (TextView) errorView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(emptyMessage);
            errorView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(errorView);
        }
    }


    /**
     * onPreExecute runs on the main thread: it clears the list and shows only the progress bar.
     * doInBackground fills the list off the main thread. onPostExecute does nothing if the
     * fragment has lost its activity, so the progress bar then stays visible.
     */
    class LoadSongsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            songs.clear();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            loadDownloadedSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering replays a sticky Album event posted before this point, so a change made
        // while this fragment was stopped is still shown.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album message) {
        // A sticky event can arrive at registration before LoadSongsTask has created the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Removing the event stops it being delivered again at the next registration, here or in
        // any other subscriber.
        BusProvider.getBus().removeStickyEvent(message);
    }


}
