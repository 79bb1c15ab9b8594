package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends android.support.v4.app.i {

    RecyclerView recentList;
    SongListAdapter recentAdapter;
    FrameLayout emptyView;
    SearchView searchView;
    PlaylistManager musicStore;
    ArrayList<Song> recentSongs;
    String sourceTag = "recent";
    MediaHelper itemNavigator;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean a(String s) {
            return false;
        }

        @Override
        public boolean b(String s) {
            if (recentAdapter != null && !searchView.isIconified()) {
                recentAdapter.getFilter().filter(s);
                recentAdapter.e();
            }
            return true;
        }
    };

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View rootView = layoutInflater.inflate(R.layout.fragment_recent_songs, viewGroup, false);
        d(true);

        musicStore = new PlaylistManager(m());

        itemNavigator = new MediaHelper(m(), new PlayCallback() {
            @Override
            public void onPlay(int pos, String url) {
                PlayerState.showAds = true;
                if (!PlayerState.searchQuery.equals(sourceTag)) {
                    PlayerState.songList.clear();
                    PlayerState.songList.addAll(recentSongs);
                    PlayerState.searchQuery = sourceTag;
                    PlayerState.repeatEnabled = true;
                }
                PlayerState.currentIndex = pos;
                Intent intent = new Intent(m(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                m().startService(intent);
            }
        });

        recentSongs = new ArrayList<>();

        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        recentList = (RecyclerView) rootView.findViewById(R.id.rv_recent);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m());
        recentList.setLayoutManager(linearLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        recentList.setNestedScrollingEnabled(false);

        new AsyncTask<String, Integer, String>() {
            protected String loadInBackground(String... arg0) {
                recentSongs.addAll(musicStore.getSongs(true, PlayerState.cacheDays));

                return null;
            }

            protected void publishResult(String result) {
                if (m() != null) {
                    recentAdapter = new SongListAdapter(m(), recentSongs, new ItemClickListener() {
                        @Override
                        public void onDataChanged() {

                        }

                        @Override
                        public void onItemClick(int position) {
                            itemNavigator.handleItemClick(position, "");
                        }
                    }, "online");

                    recentList.setAdapter(recentAdapter);
                    updateEmptyView();
                }
                super.onPostExecute(result);
            }

            @Override
            protected String doInBackground(String... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(String result) {
                publishResult(result);
            }
        }.execute(new String[0]);

        return rootView;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // show the search item in the action bar with a collapsible view
        android.support.v4.view.g.a(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.a(menu, inflater);
    }

    public void updateEmptyView() {
        if (recentSongs.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            emptyView.removeAllViews();
            LayoutInflater vi = (LayoutInflater) k()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewErr = vi.inflate(R.layout.layout_err_nodata, null);
            viewErr.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(viewErr);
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

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        // a sticky event can arrive on register, before the list has loaded
        if (recentAdapter != null) {
            recentAdapter.e();
        }
        BusProvider.getBus().e(album);
    }
}
