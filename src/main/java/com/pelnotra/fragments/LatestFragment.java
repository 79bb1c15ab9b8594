package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.aj;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotra.adapters.SongListAdapter;
import com.pelnotra.async.SongsTask;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.callback.TrackListCallback;
import com.pelnotra.model.Album;
import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.model.Song;
import com.pelnotra.mp3download.PlayerService;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.BusProvider;
import com.pelnotra.utils.EndlessScrollListener;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends android.support.v4.app.i {
    RecyclerView recyclerView;
    SongListAdapter adapter;
    ArrayList<Song> songs;

    String type = "lat";
    int page = 1;

    CircularProgressBar progressBar;
    FrameLayout emptyContainer;


    MediaHelper mediaHelper;
    Boolean noSongsFound = false, loadMore = false, isLoading = false;
    String errorMessage;
    SearchView searchView;
    SearchView.c queryListener = new SearchView.c() {
        @Override
        public boolean a(String query) {
            return false;
        }

        @Override
        public boolean b(String newText) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.e();
            }
            return true;
        }
    };

    private void loadSongs() {

        if (mediaHelper.isNetworkAvailable()) {
            new SongsTask(new TrackListCallback() {
                @Override
                public void onLoadStarted() {
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadFinished(String response, ArrayList<Song> tracks) {
                    if (m() != null) {
                        if (response.equals("1")) {
                            if (tracks.size() != 0) {
                                songs.addAll(tracks);

                                // keep the player's queue in step when the list it plays from grows
                                if (loadMore) {
                                    if (PlayerState.queueType.equals(type)) {
                                        PlayerState.queue.clear();
                                        PlayerState.queue.addAll(songs);
                                        try {
                                            BusProvider.getBus().d(new PlaylistEvent("", "", null));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                page++;
                                setupAdapter();
                            } else {
                                errorMessage = a(R.string.err_no_songs_found);
                                noSongsFound = true;
                                updateEmptyView();
                            }
                        } else {
                            errorMessage = a(R.string.err_server);
                            updateEmptyView();
                        }
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }
            }, mediaHelper.buildRequest("latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            errorMessage = a(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    private void setupAdapter() {
        if (!loadMore) {
            adapter = new SongListAdapter(m(), songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    mediaHelper.handleClick(position, "");
                }

                @Override
                public void onDataChanged() {

                }
            }, "online");
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.e();
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        d(true);

        mediaHelper = new MediaHelper(m(), new PlayCallback() {
            @Override
            public void onPlay(int position, String action) {
                PlayerState.playRequested = true;
                if (!PlayerState.queueType.equals(type)) {
                    PlayerState.queue.clear();
                    PlayerState.queue.addAll(songs);
                    PlayerState.queueType = type;
                    PlayerState.queueChanged = true;
                }
                PlayerState.queuePosition = position;
                Intent intent = new Intent(m(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                m().startService(intent);
            }

        });

        songs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(m());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new aj());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);

        recyclerView.a(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noSongsFound && !isLoading) {
                    isLoading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });


        loadSongs();

        return view;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        // collapsible action view, shown when there is room
        android.support.v4.view.g.a(menu.findItem(R.id.menu_search), 9);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.a(menu, inflater);
    }

    public void updateEmptyView() {

        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            View view = null;
            LayoutInflater inflater = (LayoutInflater) k()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (errorMessage.equals(a(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(a(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(a(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyContainer.addView(view);
        }
    }

    @Override
    public void d() {

        super.d();

        BusProvider.getBus().a(this);

    }

    @Override
    public void e() {

        BusProvider.getBus().b(this);

        super.e();

    }

    // sticky event: refresh the list, then drop the event
    @org.greenrobot.eventbus.m(a = ThreadMode.MAIN, b = true)
    public void onEquilizerChange(Album obj) {
        adapter.e();
        BusProvider.getBus().e(obj);
    }
}
