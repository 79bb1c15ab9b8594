/*
 * Shows server playlists in a two-column grid, loading one page per request and appending later
 * pages as the user scrolls to the end. fetchPlaylists starts a PlaylistTask for the current page,
 * and its callback increments page and appends the results. showPlaylists then creates the
 * AlbumsAdapter on the first load or notifies it on later ones, and updateEmptyState swaps in an
 * error layout when nothing is loaded. The search box filters the loaded playlists through the
 * adapter's filter instead of querying the server. Tapping an item starts
 * SongByServerPlaylistActivity with the playlist taken from the adapter.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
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

import com.pelnotra.adapters.AlbumsAdapter;
import com.pelnotra.async.PlaylistTask;
import com.pelnotra.callback.GenreListCallback;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.Album2;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByServerPlaylistActivity;
import com.pelnotra.utils.EndlessScrollListener;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

//This class fetches list of playlists
public class PlaylistFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Backing list given to the adapter; pages are appended to it and it is never replaced, so the
     * adapter sees each addition once notified.
     */
    ArrayList<Album2> playlists;
    AlbumsAdapter playlistAdapter;
    GridLayoutManager layoutManager;
    /**
     * Next page to request; starts at 1 and rises by one only after a non-empty page.
     */
    int page = 1;
    MediaHelper mediaHelper;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    /**
     * Set once the server returns an empty page; from then on the scroll listener hides the
     * adapter's progress item instead of loading.
     */
    Boolean noMoreResults = false;
    Boolean reloading = false;
    String errorMessage;
    SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        //initialise media helper.
        mediaHelper = new MediaHelper(getActivity(), new PlayCallback() {

            //open the songs of the clicked playlist
            @Override
            public void onPlay(int position, String action) {
                Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                intent.putExtra("type", PlaylistFragment.this.getString(R.string.playlist));
                // The playlist is looked up through the adapter at the clicked position rather
                // than from the playlists field.
                intent.putExtra("item", playlistAdapter.getAlbum(position));
                PlaylistFragment.this.startActivity(intent);
            }
        });
        playlists = new ArrayList<>();
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);

        //if last position let the item span the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With span count 2, the adapter's last position returns 2 and fills a whole row,
                // while every other position returns 1 and takes half a row.
                return (playlistAdapter.isLastPosition(position)) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        //initialised recyclerview on click listener
        //pass the clicked position to open the playlist
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mediaHelper.handleClick(position, "");
            }
        }));

        //initialised endless scroll listener. Scrolling at the end of the list will load more playlists
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // Each end-of-list event posts a fetch of the current page as long as
                // noMoreResults is still false.
                if(!noMoreResults) {
                    //post the load of the next page of playlists
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the fetch as a follow-up, so showPlaylists notifies the
                            // existing adapter instead of replacing it.
                            reloading = true;
                            fetchPlaylists();
                        }
                    }, 0);
                } else {
                    playlistAdapter.hideProgress();
                }
            }
        });

        //load 1st page of playlists
        fetchPlaylists();
        setHasOptionsMenu(true); //tell fragment manager that there is a menu to be inflated
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        //inflate search menu item to search for playlists in the list
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener); //add a query listener
    }

    //search view query listener
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting adds nothing, because filtering already follows each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search view is expanded and an adapter exists, which is after
            // the first successful page.
            if(playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(query);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    private void fetchPlaylists() {
        if(mediaHelper.isNetworkAvailable()) {
            new PlaylistTask(new GenreListCallback() {
                @Override
                public void onPreExecute() {
                    // Only a load into an empty list hides the grid behind the full-screen
                    // progress bar.
                    if(playlists.size() == 0) { //show progress bar if there were 0 fetched playlists
                        playlists.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String status, ArrayList<Album2> result) {
                    if(getActivity() != null) {
                        if(status.equals("1")) {
                            if(result.size() != 0) {
                                page++; //increase page incrementally to fetch next set of playlists
                                playlists.addAll(result);
                                showPlaylists();
                            } else {
                                errorMessage = PlaylistFragment.this.getString(R.string.err_no_playlist_found);
                                noMoreResults = true;
                                // On an empty first page showPlaylists has never run, so
                                // playlistAdapter may still be null; any exception from the call
                                // is caught and printed, and the empty state is still shown.
                                try {
                                    playlistAdapter.hideProgress();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                updateEmptyState();
                            }
                        } else {
                            errorMessage = PlaylistFragment.this.getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, mediaHelper.buildRequest("playlist", page, "", "", "", "", "", "",
                    "", "", "", "", "","",  "", "", "", null))
                    .execute(String.valueOf(page)); //execute with the page number
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // No task starts without a network; the empty state then shows the internet error with
            // a retry button.
            updateEmptyState();
        }
    }

    private void showPlaylists() {
        if(!reloading) { //if reloading is false means recyclerview will be initialised newly else only data will be notified of new items added
            playlistAdapter = new AlbumsAdapter(getActivity(), playlists);
            recyclerView.setAdapter(playlistAdapter);
            updateEmptyState();
        } else
            playlistAdapter.notifyDataSetChanged();
    }

    //show or hide recyclerview depending on the details
    public void updateEmptyState() {
        if(playlists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child = null;
            // The layout is chosen by matching errorMessage against the three error strings, and
            // the message text is then written into whichever layout was inflated.
            if(errorMessage.equals(getString(R.string.err_no_playlist_found)))
                child = inflater.inflate(R.layout.layout_err_nodata, null);
            else if(errorMessage.equals(getString(R.string.err_internet_not_conn)))
                child = inflater.inflate(R.layout.layout_err_internet, null);
            else if(errorMessage.equals(getString(R.string.err_server)))
                child = inflater.inflate(R.layout.layout_err_server, null);
            ((TextView)child.findViewById(R.id.tv_empty_msg)).setText(errorMessage);

            //try again button click listener
            child.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry fetches again with the current page and reloading flag unchanged.
                    fetchPlaylists();
                }
            });
            emptyView.addView(child);
        }
    }
}
