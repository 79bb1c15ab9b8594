/*
 * Shows a three-column grid of artists that match a search query, and loads further pages of
 * server results as the user scrolls. The query lives in the static PlayerState.searchQuery, which
 * onQueryTextSubmit sets and fetchArtists reads. The page, loading, reloading and noMoreResults
 * fields carry paging state between the scroll listener, the submit handler and the task callback.
 * fetchArtists starts an ArtistsTask whose callback appends each non-empty page, and showArtists
 * then installs a new adapter or refreshes the current one. updateEmptyState swaps in an error
 * layout when the list is empty, and clicks go to a MediaHelper built with a callback that opens
 * the artist's albums.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.Toast;

import com.pelnotra.adapters.CategoryAdapter;
import com.pelnotra.async.ArtistsTask;
import com.pelnotra.callback.AlbumListCallback;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.Artist;
import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.EndlessScrollListener;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

//This class fetches list of artists
public class ArtistSearchFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter and the click callback, so both index into the same
     * entries; the submit handler clears it in place and each successful page is appended.
     */
    ArrayList<Artist> artists;
    CategoryAdapter artistAdapter;
    /**
     * Next page to request; starts at 1, goes back to 1 on each new search and rises by one only
     * after a non-empty page arrives.
     */
    int page = 1;
    MediaHelper mediaHelper;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    String searchType = "search";
    Boolean noMoreResults = false;
    Boolean reloading = false;
    /**
     * Set by the scroll listener before a posted fetch, and cleared when that fetch's callback
     * handles its result or the network check fails, so repeated end-of-list events start one load
     * at a time.
     */
    Boolean loading = false;
    String errorMessage;
    SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        //initialise media helper.
        mediaHelper = new MediaHelper(getActivity(), new PlayCallback() {

            //pass the clicked position to open the artist's albums
            @Override
            public void onPlay(int position, String action) {
                ArtistAlbumsFragment artistAlbumsFragment = new ArtistAlbumsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", (artists.get(position)));
                artistAlbumsFragment.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN); //set the fragment transition
                // Hides the fragment whose index in the manager's list equals the back stack size;
                // with no back stack entries, for example, it hides the fragment at index 0 before
                // the albums fragment is added over it.
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, artistAlbumsFragment, ArtistSearchFragment.this.getString(R.string.albums));
                ft.addToBackStack(ArtistSearchFragment.this.getString(R.string.albums)); //add to backstack
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(ArtistSearchFragment.this.getString(R.string.albums));
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));
        artists = new ArrayList<>();
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_cat);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        //initialised endless scroll listener. Scrolling at the end of the list will load more artists
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if(!noMoreResults) {
                    //if more artists are present and current fetch is not running then load more artists
                    if(!loading) {

                        loading = true; //prevents 2nd load while 1 load is going on
                        //post the load of the next page of artists
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Marks the fetch as a follow-up page, so showArtists refreshes
                                // the existing adapter instead of replacing it.
                                reloading = true;
                                fetchArtists();
                            }
                        }, 0);
                    }
                }
            }
        });

        //initialised recyclerview on click listener
        //pass the clicked position to open the artist's albums
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mediaHelper.handleClick(position, "");
            }
        }));

        //load 1st page of artists
        fetchArtists();
        setHasOptionsMenu(true); //tell fragment manager that there is a menu to be inflated
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        //inflate search menu item to search for artists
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
            if(mediaHelper.isNetworkAvailable()) {
                // Starts the new search from its first page with reloading false, so the first
                // result installs a fresh adapter, and clears noMoreResults so scrolling can load
                // further pages again.
                page = 1;
                reloading = false;
                noMoreResults = false;
                // Spaces are encoded for the request, so "daft punk" becomes "daft%20punk"; the
                // value is kept in PlayerState, where fetchArtists reads it.
                PlayerState.searchQuery = query.replace(" ", "%20");
                artists.clear(); //remove all previous artists from list
                if (artistAdapter != null) {
                    artistAdapter.notifyDataSetChanged();
                }
                fetchArtists(); //fetch new artists with entered search query
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show(); //show error message if no connection present
            // Returning true marks the submit as handled by this listener.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Typing alone starts no search; returning false leaves the default handling to the
            // SearchView.
            return false;
        }

    };

    private void fetchArtists() {
        if(mediaHelper.isNetworkAvailable()) {
            // Query and page are captured when the request is built, so the callback can tell
            // whether its response still belongs to the current search.
            final String query = PlayerState.searchQuery;
            final int requestedPage = page;
            new ArtistsTask(new AlbumListCallback() {
                @Override
                public void onPreExecute() {
                    // Only a load into an empty list hides the grid and shows the full-screen
                    // progress bar; later pages load behind the visible grid.
                    if(artists.size() == 0) { //show progress bar if there were 0 artists
                        artists.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String status, ArrayList<Artist> result) {
                    // a newer search started since: its own load shows its artists
                    if (!query.equals(PlayerState.searchQuery) || requestedPage != page) return;
                    if(getActivity() != null) {
                        if(status.equals("1")) {
                            if(result.size() != 0) {
                                // page rises only on a non-empty page, so after a failed response
                                // a retry asks for the same page again.
                                page++;
                                artists.addAll(result);
                                showArtists();
                            } else {
                                errorMessage = ArtistSearchFragment.this.getString(R.string.err_no_artist_found);
                                // An empty page ends paging, because the scroll listener stops
                                // loading once this flag is set.
                                noMoreResults = true;
                                updateEmptyState();
                            }
                        } else {
                            errorMessage = ArtistSearchFragment.this.getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, mediaHelper.buildRequest("song_search", page, "", "",
                    PlayerState.searchQuery, "artist", "", "",
                    "", "", "", "", "", "", "", "", "", null))
                    .execute();
        } else {
            // No task starts without a network; loading is cleared here so a later scroll can try
            // again.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    private void showArtists() {
        // The first page of a search (reloading false) gets a new adapter over the shared list and
        // also runs the empty-state check; later pages only notify the existing adapter.
        if(!reloading) {
            artistAdapter = new CategoryAdapter(getActivity(), artists, true);
            recyclerView.setAdapter(artistAdapter);
            updateEmptyState();
        } else
            artistAdapter.notifyDataSetChanged();
    }

    //show or hide recyclerview depending on the details
    public void updateEmptyState() {
        if(artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child = null;
            // The layout is picked by comparing errorMessage with the three error strings, and the
            // chosen layout then shows that message.
            if(errorMessage.equals(getString(R.string.err_no_artist_found)))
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
                    // Retry repeats the fetch with the current page, query and reloading flag
                    // unchanged.
                    fetchArtists();
                }
            });
            emptyView.addView(child);
        }
    }
}
