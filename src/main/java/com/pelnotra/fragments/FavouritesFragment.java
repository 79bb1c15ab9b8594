/*
 * Shows the favourite songs from PlaylistManager in a RecyclerView with a search filter. The songs
 * are read synchronously in onCreateView, with no progress display. Taps go through
 * MediaHelper.handleClick, whose PlayCallback replaces the shared PlayerState queue with this list
 * when the queue came from another source, sets the index and sends ACTION_PLAY to PlayerService.
 * An Album event on the bus, received on the main thread while started, refreshes the rows and
 * then removes the sticky event.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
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

import com.pelnotra.adapters.SongListAdapter;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavouritesFragment extends Fragment {

    PlaylistManager songRepository;
    MediaHelper playbackController;
    RecyclerView recyclerView;
    SongListAdapter adapter;
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    SearchView searchView;
    /**
     * Must match the "fav" tag checked against PlayerState.queueType. Playing from this list twice
     * keeps the queue and only changes the index.
     */
    String sourceTag = "fav";

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // The adapter exists from onCreateView onward, so in practice only a collapsed search
            // view blocks filtering. Returning true marks the change as handled.
            if (!(adapter == null || searchView.isIconified())) {
                adapter.getFilter().filter(s);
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
                // Unlike the downloads list, these songs are played with the online flag set.
                PlayerState.isOnline=true;
                if (!PlayerState.queueType.equals(sourceTag)) {
                    PlayerState.queue.clear();
                    PlayerState.queue.addAll(songs);
                    PlayerState.queueType = sourceTag;
                    PlayerState.queueChanged=true;
                }
                PlayerState.currentIndex = pos;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();
        // Read on the main thread before the view is returned. The list is never reloaded while
        // this view lives, so changes made elsewhere appear only when the view is rebuilt.
        songs.addAll(songRepository.getFavouriteSongs());
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        // Nothing loads in the background here, so the shared layout's progress bar is hidden at
        // once.
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Lets an enclosing scrolling parent handle scrolling instead of the list.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new SongListAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                playbackController.handleClick(position, "");
            }
        }, "fav");

        recyclerView.setAdapter(adapter);

        // Chosen once, from the list as loaded. Filtering does not switch to the empty view. The
        // message text is not set, so the error layout shows its own default text, and the retry
        // button is hidden.
        if (songs.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            errorView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(errorView);
        }


        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9 is SHOW_AS_ACTION_IF_ROOM (1) combined with SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW (8).
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onStart() {
        super.onStart();
        // A sticky Album event posted earlier is delivered right away on registration.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album message) {
        // No null check is needed: onCreateView, which assigns the adapter, always runs before
        // onStart registers this subscriber.
        adapter.notifyDataSetChanged();
        BusProvider.getBus().removeStickyEvent(message);
    }

}
