/*
 * Shows a three-column grid of artists loaded page by page through ArtistsTask, and opens an
 * artist's albums when one is tapped. onCreateView wires the grid and the endless scroll listener
 * and loads page 1; loadArtists runs the task, whose callback appends results, advances page and
 * either builds the CategoryAdapter or refreshes it depending on loadingMore. isLoading and
 * allLoaded keep one request pending and stop loading after an empty page. A tap goes through
 * MediaHelper to a PlayCallback that pushes an ArtistAlbumsFragment onto the back stack;
 * submitting a search pushes an ArtistSearchFragment the same way.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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

public class ArtistsFragment extends Fragment {

    GridLayoutManager layoutManager;

    RecyclerView recyclerView;
    CategoryAdapter categoryAdapter;
    MediaHelper mediaHelper;

    CircularProgressBar progressBar;
    FrameLayout emptyContainer;

    ArrayList<Artist> artists;
    String errorMessage;

    /**
     * Page to request next; it advances only after a successful non-empty response, so failures
     * re-request the same number.
     */
    int page = 1;
    /**
     * allLoaded stops scroll loading after an empty page, isLoading keeps a second request from
     * starting, and loadingMore decides between building and refreshing the adapter.
     */
    Boolean allLoaded = false,loadingMore = false,isLoading = false;
    SearchView searchView;

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener(){
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The encoded query reaches ArtistSearchFragment through the static PlayerState field,
            // not through fragment arguments.
            PlayerState.searchQuery = query.replace(" ","%20");
            ArtistSearchFragment fragment = new ArtistSearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The index equals the back-stack count, so from the root screen fragment 0 is hidden
            // and after one pushed screen fragment 1 is.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment,fragment,getString(R.string.search_artist));
            // Adding to the back stack means Back reverses this transaction, removing the search
            // fragment and showing the hidden one again.
            transaction.addToBackStack(getString(R.string.search_artist));
            transaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_categories, container, false);

        mediaHelper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position,String type) {
                Fragment fragment = new ArtistAlbumsFragment();
                Bundle data = new Bundle();
                // The tapped artist is read by position from the list also given to
                // CategoryAdapter, and stored under "item", the key ArtistAlbumsFragment reads.
                data.putSerializable("item",artists.get(position));
                fragment.setArguments(data);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment,fragment,getString(R.string.albums));
                // The title change that follows casts the host to MainActivity, so this fragment
                // must live in that activity.
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        artists = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cat);
        // Three columns; the span lookup gives a progress row all three so it fills its own line.
        layoutManager = new GridLayoutManager(getActivity(),3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return categoryAdapter.isProgressItem(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mediaHelper.handleClick(position,"");
            }
        }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Both checks together allow one pending request and none after the last page;
                // isLoading is set before posting so repeated scroll events add nothing.
                if (!allLoaded && !isLoading) {
                    isLoading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // From here on setupAdapter only refreshes the existing adapter.
                            loadingMore = true;
                            loadArtists();
                        }
                    }, 0);

                }
            }
        });


        // Initial load of page 1 while loadingMore is false, which creates the adapter.
        loadArtists();
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Requests "artist_list" for the current page when a network is reported, otherwise shows the
     * no-connection state and frees isLoading.
     */
    private void loadArtists(){
        if(mediaHelper.isNetworkAvailable()){
            ArtistsTask task = new ArtistsTask(new AlbumListCallback() {
                @Override
                public void onPreExecute() {
                    // The spinner covers only the first load; later pages rely on the adapter's
                    // progress row.
                    if(artists.size() == 0){
                        artists.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String status, ArrayList<Artist> artists) {
                    // Results for a detached fragment are ignored, since getString needs an
                    // attached activity.
                    if(getActivity() != null) {
                        // Example: page 2 returns 12 artists, so page becomes 3 and the list grows
                        // by 12; an empty page sets allLoaded and stops scrolling loads.
                        if (status.equals("1")) {
                            if (artists.size() != 0) {
                                page++;
                                ArtistsFragment.this.artists.addAll(artists);
                                setupAdapter();
                            } else {
                                errorMessage = getString(R.string.err_no_artist_found);
                                allLoaded = true;
                                updateEmptyState();
                            }
                        } else {
                            // A server error leaves allLoaded false so the same page can be
                            // retried.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }
            },mediaHelper.buildRequest("artist_list",page,"","","","","","","","","","","","","","","",null));

            task.execute(String.valueOf(page));
        }
        else{
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            isLoading = false;
        }
    }

    /**
     * First page creates and attaches the adapter; later pages just call refreshItems.
     */
    private void setupAdapter(){
        if (loadingMore == false) {
            categoryAdapter = new CategoryAdapter(getActivity(),artists,true);
            recyclerView.setAdapter(categoryAdapter);
            updateEmptyState();
        } else {
            categoryAdapter.refreshItems();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items from earlier menus so only the search item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9: show if room, collapse action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    /**
     * Shows the grid when artists exist; otherwise inflates the error layout matching
     * errorMessage, which callers set before reaching this with an empty list.
     */
    public void updateEmptyState(){
        if(artists.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Old error views are removed so repeated failures show a single layout.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            if(errorMessage.equals(getString(R.string.err_no_artist_found))){
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                view = inflater.inflate(R.layout.layout_err_internet, null);
            }
            else if(errorMessage.equals(getString(R.string.err_server))){
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView error = view.findViewById(R.id.tv_empty_msg);
            error.setText(errorMessage);
            // Retry repeats the request for the current page.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadArtists();
                }
            });
            emptyContainer.addView(view);
        }
    }

}
