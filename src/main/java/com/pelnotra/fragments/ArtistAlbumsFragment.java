/*
 * Shows one artist's albums in a two-column grid, fetched page by page through AlbumsTask, with a
 * header button that opens all of that artist's songs. onCreateView reads the Artist argument,
 * wires views and listeners, and loads the first page; the endless scroll listener loads later
 * pages with loadingMore set, so setupAdapter refreshes the existing adapter instead of replacing
 * it. The page, isLoading and allLoaded fields are shared by the scroll listener and the task
 * callback to keep one request pending and to stop after an empty page. Taps and the header button
 * go to MediaHelper.handleClick with an action string, and the PlayCallback given to MediaHelper
 * turns that into a SongByCatActivity launch.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.adapters.AlbumAdapter;
import com.pelnotra.async.AlbumsTask;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.callback.SongListCallback;
import com.pelnotra.model.Album;
import com.pelnotra.model.Artist;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByCatActivity;
import com.pelnotra.utils.EndlessScrollListener;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistAlbumsFragment extends Fragment {

    GridLayoutManager layoutManager;

    RecyclerView recyclerView;
    AlbumAdapter albumAdapter;
    MediaHelper mediaHelper;

    ArrayList<Album> albums;
    Artist artist;
    CircularProgressBar progressBar;
    TextView artistName;
    LinearLayout allSongsButton;

    FrameLayout emptyContainer;
    String errorMessage;
    SearchView searchView;

    /**
     * Next page to request; it grows only after a successful non-empty response, so a failed page
     * is asked for again with the same number.
     */
    int page = 1;
    /**
     * allLoaded turns true after an empty page and stops scroll loading; isLoading blocks a second
     * request while one is pending; loadingMore, once set by the scroll listener, makes
     * setupAdapter refresh rather than rebuild the adapter.
     */
    Boolean allLoaded = false,loadingMore = false,isLoading = false;

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener(){
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20 for use in a request, and the query is handed over through the
            // shared static PlayerState field rather than fragment arguments.
            PlayerState.searchQuery = query.replace(" ","%20");
            AlbumsFragment3 fragment = new AlbumsFragment3();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index in the manager's list equals the back-stack count:
            // with no entries that is fragment 0, after one pushed entry it is fragment 1.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment,fragment,getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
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
        View v =  inflater.inflate(R.layout.fragment_albums_by_art, container, false);

        mediaHelper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position,String action) {
                // For "" the position indexes albumAdapter; for "all" the position is ignored and
                // the artist from the arguments is used.
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                // "" opens the tapped album, "all" opens every song of the artist
                switch(action){
                    case "":
                        intent.putExtra("type",getString(R.string.albums));
                        intent.putExtra("id",albumAdapter.getItem(position).getId());
                        intent.putExtra("name",albumAdapter.getItem(position).getName());
                        break;
                    case "all":
                        intent.putExtra("type",getString(R.string.artist));
                        intent.putExtra("id",artist.getId());
                        intent.putExtra("name",artist.getName());
                        break;
                }

                startActivity(intent);
            }
        });

        albums = new ArrayList<>();
        // The Artist must arrive as a Serializable under "item", as ArtistsFragment supplies it;
        // its id is sent with every page request.
        artist = (Artist)getArguments().getSerializable("item");
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        artistName = (TextView) v.findViewById(R.id.tv_artist);
        allSongsButton = (LinearLayout) v.findViewById(R.id.ll_artist_all_songs);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(),2);
        // A progress row takes both columns so it sits on its own line, while each album takes one
        // column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return albumAdapter.isProgressItem(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        artistName.setText(artist.getName());

        allSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is only a placeholder; the "all" action selects the artist branch of
                // the PlayCallback.
                mediaHelper.handleClick(0,"all");
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mediaHelper.handleClick(position,"");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // isLoading is set at once so scroll events arriving before the posted Runnable
                // runs queue no extra loads; the zero-delay post runs the load on a later turn of
                // the main message loop rather than inside the scroll callback.
                if (!allLoaded && !isLoading) {
                    isLoading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before the load so the returned page goes through refreshItems;
                            // nothing sets it back to false.
                            loadingMore = true;
                            loadAlbums();
                        }
                    }, 0);

                }
            }
        });



        // First page, with loadingMore still false, so setupAdapter will create the adapter.
        loadAlbums();
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Requests the current page of this artist's albums when MediaHelper reports a network,
     * otherwise shows the no-connection state; isLoading is cleared in the offline branch too so
     * scrolling can try again.
     */
    private void loadAlbums(){
        if(mediaHelper.isNetworkAvailable()){
            AlbumsTask task = new AlbumsTask(new SongListCallback() {
                @Override
                public void onPreExecute() {
                    // The full-screen spinner appears only for the first page; later pages rely on
                    // the adapter's progress row.
                    if(albums.size() == 0){
                        albums.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String status, ArrayList<Album> albums) {
                    // A result arriving after the fragment is detached is dropped, since getString
                    // and the view updates need an activity.
                    if (getActivity() != null) {
                        // Example: page 1 returns 10 albums, so page becomes 2, the list holds 10
                        // and a new adapter is set; a later page of 0 albums sets allLoaded
                        // instead.
                        if (status.equals("1")) {
                            if (albums.size() != 0) {
                                page++;
                                ArtistAlbumsFragment.this.albums.addAll(albums);
                                setupAdapter();
                            } else {
                                errorMessage = getString(R.string.err_no_albums_found);
                                allLoaded = true;
                                // If albums are already listed, updateEmptyState keeps the grid
                                // visible, so the no-albums message appears only when the first
                                // page is empty.
                                updateEmptyState();
                            }
                        } else {
                            // A server failure leaves allLoaded false, so further scrolling or the
                            // retry button asks for the same page again.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }
            },mediaHelper.buildRequest("artist_album_list",page,"",artist.getId(),"","","","","","","","","","","","","",null));

            task.execute(String.valueOf(page));
        }
        else{
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            isLoading = false;
        }
    }

    /**
     * Creates and attaches the adapter on the first page; on later pages only refreshItems is
     * called on the existing adapter.
     */
    private void setupAdapter(){
        if (loadingMore == false) {
            albumAdapter = new AlbumAdapter(getActivity(),albums,true);
            recyclerView.setAdapter(albumAdapter);
            updateEmptyState();
        } else {
            albumAdapter.refreshItems();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only the search
        // item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9: show if room, collapse action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    /**
     * Shows the grid when there are albums; otherwise rebuilds the empty area with the layout
     * matching errorMessage, which each caller sets before reaching this with an empty list.
     */
    public void updateEmptyState(){
        if(albums.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Removing old children keeps repeated failures from stacking several error layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            if(errorMessage.equals(getString(R.string.err_no_albums_found))){
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                view = inflater.inflate(R.layout.layout_err_internet, null);
            }
            else if(errorMessage.equals(getString(R.string.err_server))){
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView mesg = (TextView) view.findViewById(R.id.tv_empty_msg);
            mesg.setText(errorMessage);
            // Retry reloads the same page number, since page only grows on success.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAlbums();
                }
            });
            emptyContainer.addView(view);
        }
    }

}
