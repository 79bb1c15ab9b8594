/*
 * Runs a combined search and shows the matching songs, artists and albums in three horizontal
 * strips, each with a count and a link to a full list. onCreateView wires the strips and links,
 * then fetchSearchResults starts a SearchTask for the query in PlayerState.searchQuery. Its
 * callback fills the three lists, writes the counts and calls bindAdapters, which builds fresh
 * adapters and hands off to updateEmptyState to show only the non-empty sections or an error view
 * with a retry button. A submitted query clears all lists, cancels the running task and fetches
 * again. Tapping a song replaces the shared PlayerState queue and starts PlayerService; tapping an
 * artist or album opens SongByCatActivity.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.adapters.AlbumAdapter2;
import com.pelnotra.adapters.ArtistAdapter;
import com.pelnotra.adapters.RecentSongsAdapter;
import com.pelnotra.async.SearchTask;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.callback.MultiListCallback;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.Album;
import com.pelnotra.model.Artist;
import com.pelnotra.model.Song;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.RecyclerItemClickListener;

import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.PlayerService;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment
{
    ArrayList<Song> songList;
    ArrayList<Artist> artistList;
    ArrayList<Album> albumList;
    CircularProgressBar progressBar;
    /**
     * searchContainer wraps the three sections; each section is hidden when its own list is empty.
     */
    LinearLayout searchContainer, songSection, artistSection, albumSection;
    TextView artistsTotal,albumsTotal,songsTotal,artistsAllLink,songsAllLink,albumsAllLink;
    RecyclerView songsRecycler, artistsRecycler, albumsRecycler;
    RecentSongsAdapter songAdapter;
    ArtistAdapter artistAdapter;
    AlbumAdapter2 albumAdapter;
    SearchView searchView;
    String errorMessage;
    FrameLayout emptyFrame;
    /**
     * Written to PlayerState.queueType when a song from these results starts playing.
     */
    String searchTag = "search";
    MediaHelper helper;
    LinearLayout adViewLayout, adViewLayout2;
    /**
     * Latest task started, kept so a new submit can cancel it.
     */
    SearchTask searchTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.activity_search, container, false );

        // The artist and album strips pass their label as mode through helper.handleClick; this
        // callback maps that mode to the matching list and sends its type, id and name to
        // SongByCatActivity. Any other mode starts the activity with no extras.
        helper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String mode)
            {
                Intent in = new Intent(getActivity(), SongByCatActivity.class);
                if(mode.equals(getString(R.string.artist)))
                {
                    in.putExtra("type", getString(R.string.artist));
                    in.putExtra("id", artistList.get(position).getId());
                    in.putExtra("name", artistList.get(position).getName());
                }
                else if(mode.equals(getString(R.string.albums)))
                {
                    in.putExtra("type", getString(R.string.albums));
                    in.putExtra("id", albumList.get(position).getId());
                    in.putExtra("name", albumList.get(position).getName());
                }

                startActivity(in);
            }
        });

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.search));

        songList = new ArrayList<>();
        artistList = new ArrayList<>();
        albumList = new ArrayList<>();

        // Each of the two ad containers gets its own banner from helper.
        adViewLayout = (LinearLayout)root.findViewById(R.id.ll_adView);
        adViewLayout2 = (LinearLayout)root.findViewById(R.id.ll_adView2);
        helper.showBannerAd(adViewLayout);
        helper.showBannerAd(adViewLayout2);

        emptyFrame = (FrameLayout)root.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar)root.findViewById(R.id.pb_search);

        artistsRecycler = (RecyclerView)root.findViewById(R.id.rv_search_artist);
        // Each strip scrolls sideways with its own LinearLayoutManager, since a layout manager can
        // be attached to only one RecyclerView at a time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistsRecycler.setLayoutManager(layoutManager);
        artistsRecycler.setItemAnimator(new DefaultItemAnimator());
        artistsRecycler.setHasFixedSize(true);

        albumsRecycler = (RecyclerView)root.findViewById(R.id.rv_search_albums);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(layoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        // Songs get no touch listener here; their taps arrive through the ItemClickListener given
        // to RecentSongsAdapter in bindAdapters.
        songsRecycler = (RecyclerView)root.findViewById(R.id.rv_search_songs);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(layoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);

        searchContainer = (LinearLayout)root.findViewById(R.id.ll_search);
        songSection = (LinearLayout)root.findViewById(R.id.ll_search_song);
        artistSection = (LinearLayout)root.findViewById(R.id.ll_search_artist);
        albumSection = (LinearLayout)root.findViewById(R.id.ll_search_albums);

        artistsTotal = (TextView)root.findViewById(R.id.tv_search_artist_tot);
        albumsTotal = (TextView)root.findViewById(R.id.tv_search_albums_tot);
        songsTotal = (TextView)root.findViewById(R.id.tv_search_songs_tot);
        artistsAllLink = (TextView)root.findViewById(R.id.tv_search_artist);
        songsAllLink = (TextView)root.findViewById(R.id.tv_search_songs_all);
        albumsAllLink = (TextView)root.findViewById(R.id.tv_search_albums);

        artistsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.handleClick(position, getString(R.string.artist));
            }
        }));

        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.handleClick(position, getString(R.string.albums));
            }
        }));

        // The three links open full lists in the same way: hide the current fragment, add the new
        // one to the shared container under a tag, and push the transaction on the back stack so
        // Back returns to these results.
        songsAllLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchSongsFragment fragment = new SearchSongsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The fragment hidden is the one at the index equal to the back stack count, taken
                // to be the visible one: with no entries that is index 0, and after one pushed
                // screen it is index 1.
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.search_songs));
                ft.addToBackStack(getString(R.string.search_songs));
                ft.commit();
            }
        });

        artistsAllLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistSearchFragment fragment = new ArtistSearchFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.search_artist));
                ft.addToBackStack(getString(R.string.search_artist));
                ft.commit();
            }
        });

        albumsAllLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AlbumsFragment3 reads the stored query when it builds its view, so it pages
                // through albums for the search made here.
                AlbumsFragment3 fragment = new AlbumsFragment3();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.search_albums));
                ft.addToBackStack(getString(R.string.search_albums));
                ft.commit();
            }
        });

        // The first load uses the query already stored in PlayerState.searchQuery.
        fetchSearchResults();

        setHasOptionsMenu(true) ;

        return root;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if(helper.isNetworkAvailable()) {
                // Spaces become %20 before storing, e.g. "new song" becomes "new%20song"; every
                // screen that reads PlayerState.searchQuery then uses this query.
                PlayerState.searchQuery = query.replace(" ", "%20");

                // All three lists and their adapters are emptied before the new request so the old
                // results do not stay on screen while loading.
                songList.clear();
                artistList.clear();
                albumList.clear();

                if (songAdapter != null) songAdapter.notifyDataSetChanged();
                if (albumAdapter != null) albumAdapter.notifyDataSetChanged();
                if (artistAdapter != null) artistAdapter.notifyDataSetChanged();

                if (searchTask != null) searchTask.cancel(false); // the results of the earlier query are not wanted
                fetchSearchResults();
            }
            else
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    private void fetchSearchResults()
    {
        if(helper.isNetworkAvailable()) {
            // The request asks for page 1 only, with an empty type, unlike the album-only screen;
            // onStart runs before the task and onEnd after it.
            SearchTask task = new SearchTask(new MultiListCallback() {
                @Override
                public void onStart() {
                    // Empties songList and hides both the error frame and the results while the
                    // spinner is shown.
                    songList.clear();

                    emptyFrame.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.GONE);

                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums) {
                    // A detached fragment ignores the result, since getString and the view updates
                    // need the activity.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // Set before binding so that, if all three lists come back empty,
                            // updateEmptyState shows the no-data layout.
                            errorMessage = getString(R.string.err_no_data_found);

                            songList.addAll(songs);
                            artistList.addAll(artists);
                            albumList.addAll(albums);

                            // Counts appear in brackets, e.g. twelve songs shows as "(12)".
                            albumsTotal.setText("("+albumList.size()+")");
                            artistsTotal.setText("("+artistList.size()+")");
                            songsTotal.setText("("+songList.size()+")");

                            bindAdapters();
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                    }

                    // The spinner is hidden whether or not the result was used.
                    progressBar.setVisibility(View.GONE);
                }
            }, helper.buildRequest("song_search", 1, "", "", PlayerState.searchQuery, "", "", "", "", "", "", "", "", "", "", "", "", null));

            task.execute();
            // Saved after execute so the next submit can cancel it.
            searchTask = task;
        }
        else
        {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void bindAdapters()
    {
        // All three adapters are rebuilt on every result instead of being notified.
        songAdapter  = new RecentSongsAdapter(getActivity(), songList, new ItemClickListener() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                // Playing a result replaces the shared queue with every listed song, marks it
                // online and changed, and points currentIndex at the tapped one, e.g. tapping the
                // third song sets index 2; PlayerService then gets the play action.
                PlayerState.isOnline = true;
                PlayerState.queue.clear();
                PlayerState.queue.addAll(songList);
                PlayerState.queueType = searchTag;
                PlayerState.queueChanged = true;
                PlayerState.currentIndex = position;

                Intent in = new Intent(getActivity(), PlayerService.class);
                in.setAction("action.ACTION_PLAY");
                getActivity().startService(in);
            }
        });

        songsRecycler.setAdapter(songAdapter);

        artistAdapter = new ArtistAdapter(getActivity(), artistList);
        artistsRecycler.setAdapter(artistAdapter);

        albumAdapter = new AlbumAdapter2(getActivity(), albumList);
        albumsRecycler.setAdapter(albumAdapter);

        updateEmptyState();
    }

    public void updateEmptyState() {

        // Any non-empty list shows the results, with each section shown only for its own list: 5
        // songs, 0 artists and 2 albums show the song and album sections and hide the artist one.
        if(songList.size() > 0 || albumList.size() > 0 || artistList.size() > 0) {
            searchContainer.setVisibility(View.VISIBLE);

            if(songList.size() > 0)
                songSection.setVisibility(View.VISIBLE);
            else
                songSection.setVisibility(View.GONE);

            if(artistList.size() > 0)
                artistSection.setVisibility(View.VISIBLE);
            else
                artistSection.setVisibility(View.GONE);

            if(albumList.size() > 0)
                albumSection.setVisibility(View.VISIBLE);
            else
                albumSection.setVisibility(View.GONE);
        }
        else {
            // With nothing to show, the frame is rebuilt with one error layout chosen by matching
            // errorMessage against the no-data, no-connection and server strings.
            emptyFrame.setVisibility(View.VISIBLE);
            emptyFrame.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            if (errorMessage.equals(getString(R.string.err_no_data_found)))
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                view = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                view = inflater.inflate(R.layout.layout_err_server, null);

            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs a fresh search with the stored query.
                    fetchSearchResults();
                }
            });

            emptyFrame.addView(view);
        }
    }
}
