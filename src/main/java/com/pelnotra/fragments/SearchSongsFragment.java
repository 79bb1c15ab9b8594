/*
 * lists the songs found for the current search one page at a time. the first page loads when the
 * view is made, and each later page loads when the list scrolls near its end, appending to the
 * same songs list the adapter shows. page, allLoaded and loadingMore are shared by the scroll
 * listener and the task callback, so scrolling starts no second load while one is running and
 * stops asking after an empty page. tapping a song replaces the player's queue with the results
 * and starts PlayerService, and a sticky event from the player redraws the list.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotra.adapters.SongListAdapter;
import com.pelnotra.async.SearchTask;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.callback.MultiListCallback;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.Album;
import com.pelnotra.model.Artist;
import com.pelnotra.model.Song;
import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.PlayerService;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.BusProvider;
import com.pelnotra.utils.EndlessScrollListener;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * the song results of the current search (PlayerState.searchQuery)
 */
public class SearchSongsFragment extends Fragment {
    RecyclerView songList;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    ArrayList<Song> songs;
    SongListAdapter adapter;
    MediaHelper playHelper;
    String type = "search";
    String errorMessage;
    /**
     * the next page to request; it only advances after a page that returned songs.
     */
    int page = 1;
    /**
     * allLoaded: the last page came back empty, so scrolling stops requesting. loadingMore: a load
     * started by scrolling has not ended yet, and each end path of fetchSongs resets it.
     */
    boolean allLoaded = false, loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        playHelper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String action) {
                PlayerState.isOnline = true;
                // the results change with each search, so the queue is always refilled from them
                PlayerState.queue.clear();
                PlayerState.queue.addAll(songs);
                PlayerState.queueType = type;
                // queueChanged tells the player the queue was swapped; currentIndex is the tapped
                // row, which matches because the queue holds the songs in the same order.
                PlayerState.queueChanged = true;
                PlayerState.currentIndex = position;
                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });

        if (getActivity() instanceof MainActivity) {
            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.search_songs));
            }
        }

        // a new view lists the results anew, from their first page
        songs = new ArrayList<>();
        // the adapter is cleared so the first page builds a new one for this view's RecyclerView
        // rather than notifying one from an older view.
        adapter = null;
        page = 1;
        allLoaded = false;
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        songList = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(llm);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.addOnScrollListener(new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int next, int totalItemsCount) {
                // the listener can fire many times while one page loads; loadingMore drops those
                // extra calls.
                if (!allLoaded && !loadingMore) {
                    loadingMore = true;
                    fetchSongs();
                }
            }
        });

        fetchSongs();

        return view;
    }

    private void fetchSongs() {
        if (playHelper.isNetworkAvailable()) {
            new SearchTask(new MultiListCallback() {
                @Override
                public void onStart() {
                    // the full-screen spinner covers only the first load; later pages keep the
                    // list visible.
                    if (songs.size() > 0) return;
                    emptyView.setVisibility(View.GONE);
                    songList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String status, ArrayList<Song> foundSongs, ArrayList<Artist> artists, ArrayList<Album> albums) {
                    // the task can end after the fragment has left its activity, when getString
                    // and the views can't be used, so the result is dropped then.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // on success the message is set for the case where the search finds no
                            // songs at all.
                            errorMessage = getString(R.string.err_no_songs_found);
                            // an empty page marks the end: if pages 1 and 2 return 20 songs each,
                            // page is then 3, and when page 3 returns none allLoaded becomes true
                            // and page stays 3.
                            allLoaded = foundSongs.size() == 0;
                            if (!allLoaded) page++;
                            songs.addAll(foundSongs);
                            // the adapter is made once, on the first successful load, and later
                            // pages only notify it.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new SongListAdapter(getActivity(), songs, new ItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        playHelper.handleClick(position, "");
                                    }

                                    @Override
                                    public void onDataChanged() {
                                    }
                                }, "online");
                                songList.setAdapter(adapter);
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                        }
                        // runs on both outcomes; with songs already listed it keeps the list
                        // visible, so a failed later page leaves the list in place.
                        showEmptyState();
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            }, playHelper.buildRequest("song_search", page, "", "", PlayerState.searchQuery, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // offline ends the same way as a failed load, and resetting loadingMore lets the next
            // scroll try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            progressBar.setVisibility(View.GONE);
            showEmptyState();
            loadingMore = false;
        }
    }

    public void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView;

            // the layout is picked by comparing the message with the strings it was set from; any
            // other message, such as no songs found, gets the no-data layout.
            if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                rootView = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                rootView = inflater.inflate(R.layout.layout_err_server, null);
            else
                rootView = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView emptyMsg = (TextView) rootView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);

            View btnTryAgain = rootView.findViewById(R.id.btn_empty_try);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // retrying requests the same page as the failed attempt, since page only
                    // advances on success.
                    fetchSongs();
                }
            });
            emptyView.addView(rootView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // registered only while started, so events posted while stopped are missed unless they are
        // sticky.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        BusProvider.getBus().removeStickyEvent(album);
    }
}
