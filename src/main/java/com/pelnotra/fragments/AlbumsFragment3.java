/*
 * Shows album search results as a two-column grid that loads more pages as the user scrolls.
 * onCreateView builds the views and calls fetchAlbums, which runs an AlbumsTask for the current
 * page and the query stored in PlayerState.searchQuery. The task callback appends each page to
 * albumList, then bindAdapter creates or refreshes the adapter and updateEmptyState switches
 * between the grid and an error view with a retry button. Submitting a new query resets the paging
 * fields and clears the list before fetching again. The page, allLoaded, reloading and loadingMore
 * fields carry paging state across these calls.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.adapters.AlbumAdapter;
import com.pelnotra.async.AlbumsTask;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.callback.SongListCallback;
import com.pelnotra.model.Album;
import com.pelnotra.utils.EndlessScrollListener;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.RecyclerItemClickListener;

import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment3 extends Fragment
{
    ArrayList<Album> albumList;
    CircularProgressBar progressBar;
    RecyclerView albumsRecycler;
    AlbumAdapter albumAdapter;
    FrameLayout emptyFrame;
    String errorMessage;
    SearchView searchView;
    String searchTag = "search";
    /**
     * Next page number to request: it starts at 1, goes up by one after each non-empty result and
     * goes back to 1 when a new query is submitted.
     */
    int page = 1;
    /**
     * allLoaded stops paging once a page comes back empty, loadingMore blocks a second
     * scroll-triggered fetch while one is pending, and reloading makes bindAdapter refresh the
     * existing adapter instead of building a new one.
     */
    Boolean allLoaded = false, reloading = false, loadingMore = false;
    MediaHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_albums, container, false );

        // Item taps reach helper.handleClick with an empty mode; this callback ignores mode and
        // opens SongByCatActivity for the tapped album, passing the albums type label, the album
        // id and its name as extras.
        helper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String mode)
            {
                Intent in = new Intent(getActivity(), SongByCatActivity.class);
                in.putExtra("type", getString(R.string.albums));
                in.putExtra("id", albumAdapter.getItem(position).getId());
                in.putExtra("name", albumAdapter.getItem(position).getName());
                startActivity(in);
            }
        });

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));


        albumList = new ArrayList<>();

        emptyFrame = (FrameLayout)root.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar)root.findViewById(R.id.pb_albums);

        albumsRecycler = (RecyclerView)root.findViewById(R.id.rv_albums);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumsRecycler.setLayoutManager(layoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        albumsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!allLoaded && !loadingMore)
                {
                    loadingMore = true;
                    // Posting with zero delay runs the fetch on a later turn of the main loop, not
                    // inside the scroll callback; reloading is set first so the new page is merged
                    // into the current adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            reloading = true;
                            fetchAlbums();
                        }
                    }, 0);
                }
            }
        });

        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.handleClick(position, "");
            }
        }));

        // The first load uses whatever query is already in PlayerState.searchQuery, so opening
        // this screen from the combined search lists albums for the query typed there.
        fetchAlbums();

        setHasOptionsMenu(true) ;

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            if(helper.isNetworkAvailable()) {
                // Paging restarts at page 1 with an empty grid; reloading false means the new
                // results get a fresh adapter.
                page = 1;
                reloading = false;
                allLoaded = false;

                // Spaces become %20 before the query is stored, e.g. "old town" becomes
                // "old%20town"; the stored value is shared through PlayerState with the other
                // search screens.
                PlayerState.searchQuery = s.replace(" ", "%20");

                albumList.clear();
                if (albumAdapter != null) albumAdapter.notifyDataSetChanged();

                fetchAlbums();
            }
            else
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();

            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    private void fetchAlbums()
    {
        if(helper.isNetworkAvailable()) {
            // Builds a song_search request with type album for the current page and the stored
            // query; the callback below runs before and after the task.
            AlbumsTask task = new AlbumsTask(new SongListCallback() {
                @Override
                public void onPreExecute() {
                    // Only the first page hides the grid and shows the spinner; a load-more call
                    // leaves the visible albums in place.
                    if (albumList.size() == 0) {
                        albumList.clear();
                        emptyFrame.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);

                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String status, ArrayList<Album> albums) {
                    // A null activity means the fragment is no longer attached, so the result is
                    // dropped, since getString and the view updates need the activity.
                    if (getActivity() != null) {
                        // Status "1" marks success. A non-empty page moves page on, e.g. from 2 to
                        // 3 after the second page arrives; an empty page sets allLoaded so
                        // scrolling asks for nothing more.
                        if (status.equals("1")) {

                            if (albums.size() != 0) {
                                page++;
                                albumList.addAll(albums);
                                bindAdapter();
                            } else {
                                errorMessage = getString(R.string.err_no_albums_found);
                                allLoaded = true;
                                updateEmptyState();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }

                        progressBar.setVisibility(View.GONE);
                        // Cleared here so the next scroll to the end can start another fetch.
                        loadingMore = false;
                    }
                }
            }, helper.buildRequest("song_search", page, "", "", PlayerState.searchQuery, "album", "", "", "", "", "", "", "", "", "", "", "", null));

            task.execute();
        }
        else
        {
            // Without a connection no task runs; loadingMore is still cleared so a later scroll
            // can try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loadingMore = false;
        }
    }

    private void bindAdapter()
    {
        // A fresh load builds a new adapter over albumList; a load-more keeps the adapter and only
        // notifies it of the appended items.
        if(!reloading)
        {
            albumAdapter = new AlbumAdapter(getActivity(), albumList, true);
            albumsRecycler.setAdapter(albumAdapter);

            updateEmptyState();
        }
        else {
            albumAdapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyState() {
        // Shows the grid when any album is loaded; otherwise the empty frame gets an error layout
        // chosen by matching errorMessage against the three error strings.
        if(albumList.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyFrame.setVisibility(View.GONE);
        }
        else {
            albumsRecycler.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.VISIBLE);
            emptyFrame.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            if (errorMessage.equals(getString(R.string.err_no_albums_found)))
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                view = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                view = inflater.inflate(R.layout.layout_err_server, null);

            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry repeats fetchAlbums with the current page and stored query.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchAlbums();
                }
            });

            emptyFrame.addView(view);
        }
    }
}
