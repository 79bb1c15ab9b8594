/*
 * Shows a paged, endlessly scrolling list of songs fetched from the server and hands row taps to
 * the player. fetchSongs builds a request for the current page and runs a SongsTask. The task's
 * callback appends the results to songs, advances page, and either builds the adapter or refreshes
 * it through refreshList. On an empty page, a server error or no network it falls back to
 * showEmptyState with errorMessage set. The scroll listener adds a null loading row and sets
 * isLoading and isLoadMore before fetching, and the task callbacks remove that row and clear
 * isLoading, so the listener starts at most one page load at a time. Tapping a row replaces the
 * shared PlayerState queue with these songs unless the queue already belongs to this category,
 * then starts PlayerService.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class SongByCategoryFragment extends Fragment {
    RecyclerView songList;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    /**
     * Loaded songs in server order; while a page load is pending, the last element is a null
     * placeholder added by the scroll listener.
     */
    ArrayList<Song> songs;
    SongListAdapter adapter;
    MediaHelper playHelper;
    /**
     * Compared with PlayerState.queueType to tell whether the player's queue was built from this
     * list; it is never reassigned in this class.
     */
    String category = "all";
    /**
     * Set before each showEmptyState call that can reach the empty branch, and its value picks
     * which error layout gets inflated.
     */
    String errorMessage;
    SearchView searchView;
    // Track Pagination Stuffs
    int page = 1;
    /**
     * Set once a page comes back empty; after that the scroll listener stops requesting pages.
     */
    Boolean isLastPage = false;
    /**
     * False only for the first load; once the scroll listener sets it, it stays true, so later
     * fetches expect a trailing placeholder and refreshList only notifies the existing adapter.
     */
    Boolean isLoadMore = false;
    /**
     * Guards onLoadMore against starting a second fetch before the pending task's callback clears
     * it.
     */
    Boolean isLoading = false;
    /**
     * Submitting a query opens SearchFragment on top of this one, while typed changes are ignored.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded, for example "rock ballads" is stored as "rock%20ballads";
            // other characters pass through unchanged.
            PlayerState.searchQuery = query.replace(" ", "%20");

            SearchFragment fragment = new SearchFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index in the manager's list equals the back-stack depth,
            // for example the root fragment at index 0 when nothing is stacked; this matches the
            // visible fragment only while each back-stack entry added exactly one fragment.
            ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, getString(R.string.search));
            // The back-stack entry lets Back reverse this transaction, removing SearchFragment and
            // showing the hidden fragment again.
            ft.addToBackStack(getString(R.string.search));
            ft.commit();

            // Returning false lets SearchView also carry out its default submit action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning true marks text changes as handled, so nothing happens while typing.
            return true;
        }
    };

    /**
     * Requests the page numbered by the page field; without a network it only reports the error
     * and drops any loading row, without running a task.
     */
    private void fetchSongs() {
        if (playHelper.isNetworkAvailable()) {
            new SongsTask(new TrackListCallback() {
                @Override
                public void onPreExecute() {
                    // Drops the null loading row; removing the last item leaves the size equal to
                    // its old index, so with 20 songs plus the placeholder the removal is at 20,
                    // the size becomes 20 and index 20 is notified.
                    if (isLoadMore) {
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }

                    // Only a load with nothing shown yet swaps the list for the spinner; later
                    // pages keep the list visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyView.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String status, ArrayList<Song> tracks) {
                    // The task may finish after the fragment has detached, when getString and the
                    // views can no longer be used, so the results are dropped.
                    if (getActivity() != null) {
                        // A status of "1" marks success; any other value is treated as a server
                        // error.
                        if (status.equals("1")) {
                            if (tracks.size() != 0) {
                                songs.addAll(tracks);

                                // keep the playing queue in sync when it belongs to this category
                                if (isLoadMore && PlayerState.queueType.equals(category)) {
                                    // Rebuilding from songs, which now includes this page, keeps
                                    // queue positions equal to list rows.
                                    PlayerState.queue.clear();
                                    PlayerState.queue.addAll(songs);
                                    try {
                                        // The sticky PlaylistEvent is posted only after the queue
                                        // is rebuilt; the try/catch keeps a failed post from
                                        // aborting the list update.
                                        BusProvider.getBus().postSticky(new PlaylistEvent("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Advanced only after a non-empty page, so a failed or empty load
                                // retries the same page number.
                                page++;
                                refreshList();
                            } else {
                                errorMessage = getString(R.string.err_no_songs_found);
                                // An empty page ends pagination; if earlier pages loaded,
                                // showEmptyState keeps the list visible instead of the no-songs
                                // layout.
                                isLastPage = true;
                                showEmptyState();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Reached on every outcome while attached, so the spinner hides and the
                        // next scroll can trigger a load.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }
            }, playHelper.buildRequest("all_songs", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // showEmptyState runs before the placeholder is removed, so during a load-more the
            // still non-empty list stays visible.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            if (isLoadMore) { // the loading row of the page that can't be fetched
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            // Cleared here too so that scrolling can try again once the connection returns.
            isLoading = false;
        }
    }

    /**
     * The first load creates the adapter around songs and shows the list; later loads only redraw
     * the adapter already attached.
     */
    private void refreshList() {
        if (!isLoadMore) {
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
            // songs is non-empty whenever this runs, so it only shows the list and hides the empty
            // view.
            showEmptyState();
        } else {
            // Redraws every row after a page has been appended to songs.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // Playback callback: the queue is rebuilt from this list only when it came from another
        // category, and then PlayerService is started for the tapped index.
        playHelper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String action) {
                PlayerState.isOnline = true;
                // A queue from this same category is kept, because the load-more branch above
                // keeps it in step with songs.
                if (!PlayerState.queueType.equals(category)) {
                    PlayerState.queue.clear();
                    PlayerState.queue.addAll(songs);
                    PlayerState.queueType = category;
                    PlayerState.queueChanged = true;
                }

                // The position indexes both the list row and the queue, which match because the
                // queue was copied from songs.
                PlayerState.currentIndex = position;
                Intent playIntent = new Intent(getActivity(), PlayerService.class);
                playIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(playIntent);
            }
        });

        // Created before the first fetchSongs call below, which reads and appends to it.
        songs = new ArrayList<>();
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        songList = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(llm);
        songList.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that item changes don't alter its own size, so it can skip a full
        // relayout.
        songList.setHasFixedSize(true);

        // Attach scroll listener
        songList.addOnScrollListener(new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                if (!isLastPage && !isLoading) {
                    isLoading = true;
                    // A null entry serves as the loading row; onPreExecute, or the offline branch
                    // of fetchSongs, removes it again.
                    songs.add(null);
                    adapter.notifyItemInserted(songs.size() - 1);

                    // Posting with zero delay runs the fetch on a later turn of the main thread's
                    // message queue, after this scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before fetching so that onPreExecute removes the placeholder
                            // that was just added.
                            isLoadMore = true;
                            fetchSongs();
                        }
                    }, 0);
                }
            }
        });

        // Initial load of page 1, with isLoadMore still false.
        fetchSongs();

        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu, so at this point only the search menu inflated next
        // remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Shows the list when songs is non-empty; otherwise it fills emptyView with the layout chosen
     * by errorMessage, which must hold one of the three error strings set in fetchSongs.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Cleared first so that repeated calls don't stack error layouts.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = null;

            if (errorMessage.equals(getString(R.string.err_no_songs_found)))
                rootView = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                rootView = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                rootView = inflater.inflate(R.layout.layout_err_server, null);

            TextView emptyMsg = (TextView) rootView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);

            // Try again calls fetchSongs with the current page and the isLoadMore flag left
            // unchanged.
            View btnTryAgain = rootView.findViewById(R.id.btn_empty_try);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchSongs();
                }
            });
            emptyView.addView(rootView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to the started
        // period, and a sticky Album event is delivered right at registration.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Any posted Album event redraws all rows on the main thread, and removing the sticky copy
     * keeps it from being redelivered at the next registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        // a sticky event can arrive on register, before the list has loaded
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
        BusProvider.getBus().removeStickyEvent(album);
    }
}
