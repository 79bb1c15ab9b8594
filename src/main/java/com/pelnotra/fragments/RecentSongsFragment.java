/*
 * Shows the songs returned by PlaylistManager.getSongs(true, PlayerState.recentLimit) in a
 * vertical list, and starts playback when one is tapped. onCreateView loads the songs on a worker
 * thread with an anonymous AsyncTask. It then builds the adapter on the main thread and chooses
 * between the list and the empty panel. A tap puts this list into the shared PlayerState queue
 * when needed, sets the current index and sends a play action to PlayerService. Between onStart
 * and onStop the fragment is registered on the event bus and redraws its rows when a sticky Album
 * event arrives.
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

public class RecentSongsFragment extends Fragment {

    RecyclerView recentList;
    SongListAdapter recentAdapter;
    FrameLayout emptyView;
    SearchView searchView;
    PlaylistManager musicStore;
    ArrayList<Song> recentSongs;
    /**
     * Written to PlayerState.queueType when this screen fills the shared queue, and compared
     * against it on each tap.
     */
    String sourceTag = "recent";
    MediaHelper itemNavigator;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (recentAdapter != null && !searchView.isIconified()) {
                recentAdapter.getFilter().filter(s);
                recentAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View rootView = layoutInflater.inflate(R.layout.fragment_recent_songs, viewGroup, false);
        setHasOptionsMenu(true);

        musicStore = new PlaylistManager(getActivity());

        itemNavigator = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int pos, String action) {
                PlayerState.isOnline = true;
                // With the queue built here from songs A, B and C, tapping B at position 1 finds
                // indexOf(B) equal to 1, so the queue is kept and only the index changes. If
                // another screen set queueType, or B is missing (indexOf gives -1) or sits at
                // another index, the queue is replaced and queueChanged is set.
                if (!PlayerState.queueType.equals(sourceTag) || PlayerState.queue.indexOf(recentSongs.get(pos)) != pos) {
                    PlayerState.queue.clear();
                    PlayerState.queue.addAll(recentSongs);
                    PlayerState.queueType = sourceTag;
                    PlayerState.queueChanged = true;
                }
                // currentIndex must be set before the service starts, because the intent carries
                // only the action and no position.
                PlayerState.currentIndex = pos;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        recentSongs = new ArrayList<>();

        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        recentList = (RecyclerView) rootView.findViewById(R.id.rv_recent);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recentList.setLayoutManager(linearLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        recentList.setNestedScrollingEnabled(false);

        // Songs are appended to recentSongs before any adapter exists, so nothing observes the
        // list while it is filled off the main thread.
        new AsyncTask<String, Integer, String>() {
            protected String loadInBackground(String... params) {
                recentSongs.addAll(musicStore.getSongs(true, PlayerState.recentLimit));

                return null;
            }

            protected void publishResult(String result) {
                // If the fragment was detached during the load, the adapter is not built and the
                // views are left alone.
                if (getActivity() != null) {
                    recentAdapter = new SongListAdapter(getActivity(), recentSongs, new ItemClickListener() {
                        @Override
                        public void onDataChanged() {

                        }

                        @Override
                        public void onItemClick(int position) {
                            itemNavigator.handleClick(position, "");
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
        }.execute();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // show the search item in the action bar with a collapsible view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows the list when it has songs, otherwise an empty panel rebuilt from layout_err_nodata
     * with its retry button hidden. The message text is left as the layout provides it.
     */
    public void updateEmptyView() {
        if (recentSongs.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            emptyView.removeAllViews();
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewErr = vi.inflate(R.layout.layout_err_nodata, null);
            viewErr.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(viewErr);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any pending sticky Album event at once, which can happen before the
        // adapter exists.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering here matches the register in onStart, so no events reach the fragment
        // while it is stopped.
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        // a sticky event can arrive on register, before the list has loaded
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event after handling it stops the same Album from being delivered
        // again on the next register. The Album itself is used only to trigger the redraw.
        BusProvider.getBus().removeStickyEvent(album);
    }
}
