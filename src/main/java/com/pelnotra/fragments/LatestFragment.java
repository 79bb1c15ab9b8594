/*
 * shows a paged list of the latest online songs, fetched with SongsTask using a request that
 * MediaHelper builds. Each non-empty page is appended to songs and page moves on. The first page
 * creates the adapter, and later pages, started by EndlessScrollListener with loadMore set, only
 * notify it, while isLoading and noSongsFound decide whether another page may be requested.
 * Tapping a song makes songs the player queue under the type "lat" and starts PlayerService. If
 * more pages arrive while that queue is loaded, the queue is refilled and a sticky PlaylistEvent
 * is posted. A sticky Album event, received between onStart and onStop, refreshes the list.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {
    RecyclerView recyclerView;
    SongListAdapter adapter;
    ArrayList<Song> songs;

    /**
     * queue type tag, compared with PlayerState.queueType to tell whether the player's queue came
     * from this list
     */
    String type = "lat";
    /**
     * next page to request; it starts at 1 and goes up only after a non-empty page arrives
     */
    int page = 1;

    CircularProgressBar progressBar;
    FrameLayout emptyContainer;


    MediaHelper mediaHelper;
    /**
     * noSongsFound ends paging once an empty page comes back; loadMore makes setupAdapter notify
     * the existing adapter instead of creating one; isLoading keeps scroll events from starting a
     * second request while one is running
     */
    Boolean noSongsFound = false, loadMore = false, isLoading = false;
    /**
     * holds one of three error strings, and updateEmptyView picks its layout by comparing against
     * them
     */
    String errorMessage;
    SearchView searchView;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // filters only while the search view is expanded and the first page has built the
            // adapter
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * with no network no request is sent. The error view only appears if songs is still empty, and
     * isLoading is cleared so a later scroll can try again.
     */
    private void loadSongs() {

        if (mediaHelper.isNetworkAvailable()) {
            new SongsTask(new TrackListCallback() {
                @Override
                public void onPreExecute() {
                    // the spinner replaces the list only on the first load; later pages load while
                    // the current list stays visible
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String response, ArrayList<Song> tracks) {
                    // the response may arrive after the fragment has detached, and then nothing is
                    // touched
                    if (getActivity() != null) {
                        // a response of "1" means success; any other value shows the server error
                        // when the list is empty
                        if (response.equals("1")) {
                            if (tracks.size() != 0) {
                                songs.addAll(tracks);

                                // keep the player's queue in step when the list it plays from grows
                                if (loadMore) {
                                    // example: the queue holds page 1's 20 songs and page 2 adds
                                    // 20 more; the queue is cleared and refilled with all 40, and
                                    // the sticky event tells subscribers the playlist changed
                                    if (PlayerState.queueType.equals(type)) {
                                        PlayerState.queue.clear();
                                        PlayerState.queue.addAll(songs);
                                        try {
                                            BusProvider.getBus().postSticky(new PlaylistEvent("", "", null));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                // page only advances on a non-empty page, so a failed request asks
                                // for the same page next time
                                page++;
                                setupAdapter();
                            } else {
                                errorMessage = getString(R.string.err_no_songs_found);
                                // an empty page stops further paging; if songs already has items,
                                // the list stays visible
                                noSongsFound = true;
                                updateEmptyView();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }
            }, mediaHelper.buildRequest("latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            isLoading = false;
        }
    }

    /**
     * the first page creates the adapter over songs, and later pages append to that same list, so
     * the other branch only needs notifyDataSetChanged; only the first-page branch updates the
     * empty view
     */
    private void setupAdapter() {
        if (!loadMore) {
            adapter = new SongListAdapter(getActivity(), songs, new ItemClickListener() {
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
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        mediaHelper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String action) {
                PlayerState.isOnline = true;
                // the queue is replaced only when another list is loaded, so playing again from
                // this list keeps the queue as it is; queueChanged marks that the queue was
                // swapped
                if (!PlayerState.queueType.equals(type)) {
                    PlayerState.queue.clear();
                    PlayerState.queue.addAll(songs);
                    PlayerState.queueType = type;
                    PlayerState.queueChanged = true;
                }
                // the tapped position becomes the current index, then ACTION_PLAY is sent to the
                // service
                PlayerState.currentIndex = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }

        });

        // songs is created here before the first load, and the adapter and callbacks all share
        // this instance
        songs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            // the listener's own page argument is ignored; the fragment's page field decides what
            // is requested
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noSongsFound && !isLoading) {
                    // set at once, so further scroll callbacks are dropped before the posted load
                    // even runs
                    isLoading = true;
                    // a zero delay still runs the load on a later pass of the main looper, outside
                    // the scroll callback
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


        // the first page loads right away, with loadMore still false so that it builds the adapter
        loadSongs();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // existing items are removed first, so only this page's search item is left in the menu
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        // collapsible action view, shown when there is room
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * with an empty list, the layout is chosen by matching errorMessage against the three error
     * strings, so errorMessage must already hold one of them when this runs with no songs
     */
    public void updateEmptyView() {

        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            View view = null;
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            emptyContainer.addView(view);
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // registered only while started; a sticky event posted while stopped is delivered on the
        // next register
        BusProvider.getBus().register(this);

    }

    @Override
    public void onStop() {

        BusProvider.getBus().unregister(this);

        super.onStop();

    }

    // sticky event: refresh the list, then drop the event
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        // a sticky event can arrive on register, before the list has loaded
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
        // removal keeps this event from arriving again on the next register; when there is no
        // adapter yet the event stays and is delivered again later
        BusProvider.getBus().removeStickyEvent(album);
    }
}
