/*
 * Builds a music app's home screen. onCreateView finds every view, creates empty data lists and
 * starts one load through HomeTask, but only when the network is up. The task's callback fills
 * those lists, builds adapters over them, and shows or hides each section. Taps pass a position
 * and a label string to mediaHelper.handleClick. The PlayCallback given to mediaHelper matches
 * that same label to either rebuild the shared PlayerState queue and start PlayerService, or open
 * an album, artist or banner screen. The options menu's search box stores the query in PlayerState
 * and pushes a search fragment.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.adapters.AlbumAdapter2;
import com.pelnotra.adapters.ArtistAdapter;
import com.pelnotra.adapters.BannerPagerAdapter;
import com.pelnotra.adapters.RecentSongsAdapter;
import com.pelnotra.async.HomeTask;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.callback.HomeDataCallback;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.model.Album;
import com.pelnotra.model.Artist;
import com.pelnotra.model.Playlist;
import com.pelnotra.model.Song;
import com.pelnotra.mp3download.BaseActivity;
import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.PlayerService;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByCatActivity;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.PlaylistManager;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.RecyclerItemClickListener;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Declare variables
     * **/


    SearchView searchView;
    /**
     * Both containers are filled with banner ads in onCreateView, before any data is loaded.
     */
    LinearLayout adContainer,adContainer2;
    FrameLayout emptyContainer;
    MediaHelper mediaHelper;
    /**
     * Local source of the recent-songs section, read with getSongs(true, "15") when the server
     * load succeeds.
     */
    PlaylistManager recentLoader;
    /**
     * These lists are created empty in onCreateView and only appended to by the load callback. The
     * adapters hold these same lists, and onPlay indexes into them by adapter position.
     */
    ArrayList<Song> trendingSongs,recentSongs;
    ArrayList<Playlist> banners;
    ArrayList<Artist> artists;
    ArrayList<Album> albums;
    LinearLayout homeContainer,artistContainer,albumContainer,trendingContainer,recentContainer;
    RecentSongsAdapter trendingAdapter,recentAdapter;
    BannerPagerAdapter bannerAdapter;
    ArtistAdapter artistAdapter;
    AlbumAdapter2 albumAdapter;
    RecyclerView songList,recentList,artistList,albumList;
    EnchantedViewPager bannerPager;
    TextView songsAllButton,albumsAllButton,artistAllButton,recentAllButton;
    CircularProgressBar progressBar;
    /**
     * sourceKey holds the queue tag ("trend" or "recent") compared against PlayerState.queueType
     * in onPlay. It starts as an empty string.
     */
    String errorMessage,sourceKey="";


    /**
     * Hides the sections that have nothing to show.
     * The recent section needs at least three songs.
     * **/


    private void updateSectionVisibility() {

        // The recent section needs at least three songs, so with 2 recent songs it stays hidden
        // and with 3 it shows. The other sections are hidden only when their list is empty. This
        // must run after the lists are filled, as it does in the load callback.
        if (recentSongs.size()<3){

            recentContainer.setVisibility(View.GONE);
        }else {

            recentContainer.setVisibility(View.VISIBLE);
        }

        if (trendingSongs.size()==0){

            trendingContainer.setVisibility(View.GONE);
        }else {

            trendingContainer.setVisibility(View.VISIBLE);
        }

        if (artists.size()==0){

            artistContainer.setVisibility(View.GONE);
        }else {

            artistContainer.setVisibility(View.VISIBLE);
        }

        if (albums.size()==0){

            albumContainer.setVisibility(View.GONE);
        }else {

            albumContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Checks connectivity first
     * If Exists then fetch data from server and embed in list.
     * And update UI with all the lists.
     * **/


    private void loadHomeData() {

        // When offline, no task is started and the empty panel with its retry button is shown
        // directly.
        if (mediaHelper.isNetworkAvailable()) {

            // The request is built for the "home" endpoint with page 0 and every other text
            // argument empty. The callback below receives the parsed sections.
            new HomeTask(new HomeDataCallback()
            {
                @Override
                public void onStart() {

                    // Hides both the content and the empty panel before loading, so a retry from
                    // the empty panel swaps it for the spinner.
                    emptyContainer.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String responseStatus,
                              ArrayList<Playlist> banners,
                              ArrayList<Album> albums,
                              ArrayList<Artist> artists,
                              ArrayList<Song> songsTrending) {
                    // The task may finish after the fragment is detached. Then nothing is touched,
                    // not even the spinner.
                    if (getActivity()!=null) {

                        // Only the status "1" counts as success. Any other status leaves the
                        // content hidden and shows the empty panel.
                        if (responseStatus.equals("1")) {
                            HomeFragment.this.banners.addAll(banners);
                            HomeFragment.this.albums.addAll(albums);
                            HomeFragment.this.artists.addAll(artists);
                            trendingSongs.addAll(songsTrending);
                            // Recent songs come from local storage, not from the server response,
                            // and are loaded only on a successful server reply.
                            recentSongs.addAll(recentLoader.getSongs(true, "15"));
                            /**
                             *
                             * Just for first time if user is playing from HOME_SCREEN than player should have songs to play
                             *
                             * **/
                            if (PlayerState.queue.size() == 0&&songsTrending.size()>0) {
                                PlayerState.queue.addAll(songsTrending);
                                ((BaseActivity) getActivity()).setSongInfo(PlayerState.queue.get(0), "home");
                            }

                            updateSectionVisibility();
                            // The banner adapter wraps the fragment's own list, which onPlay also
                            // indexes for banner taps.
                            bannerAdapter =
                                    new BannerPagerAdapter(getActivity(), HomeFragment.this.banners);
                            bannerPager.setAdapter(bannerAdapter);

                            // With three or more banners the pager opens on the second page. For
                            // example, with 3 banners the middle one is shown first. With 1 or 2
                            // it stays on the first.
                            if (bannerAdapter.getCount() > 2)
                                bannerPager.setCurrentItem(1);

                            artistAdapter=new ArtistAdapter(getActivity(),HomeFragment.this.artists);
                            artistList.setAdapter(artistAdapter);

                            // Trending taps check the network again at tap time and pass the
                            // R.string.songs label, which onPlay matches to the trending branch.
                            trendingAdapter=new RecentSongsAdapter(getActivity(),HomeFragment.this.trendingSongs, new ItemClickListener() {
                                @Override
                                public void onDataChanged() {


                                }

                                @Override
                                public void onItemClick(int position) {

                                    if (mediaHelper.isNetworkAvailable()) {

                                        mediaHelper.handleClick(position,getString(R.string.songs));
                                    } else
                                        Toast.makeText(
                                                getActivity(),
                                                getResources().
                                                        getString(R.string.err_internet_not_conn),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                }
                            });
                            songList.setAdapter(trendingAdapter);

                            // Recent taps also require the network and pass the R.string.recent
                            // label, which selects the recent branch of onPlay.
                            recentAdapter=new RecentSongsAdapter(getActivity(),HomeFragment.this.recentSongs, new ItemClickListener() {
                                @Override
                                public void onDataChanged()
                                {

                                }
                                @Override
                                public void onItemClick(int position) {


                                    if (mediaHelper.isNetworkAvailable()) {

                                        mediaHelper.handleClick(position,getString(R.string.recent));
                                    } else
                                        Toast.makeText(
                                                getActivity(),
                                                getResources().
                                                        getString(R.string.err_internet_not_conn),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                }
                            });

                            recentList.setAdapter(recentAdapter);

                            albumAdapter=new AlbumAdapter2(getActivity(),HomeFragment.this.albums);
                            albumList.setAdapter(albumAdapter);
                            // The content is shown only on the success path. errorMessage is still
                            // updated here.
                            homeContainer.setVisibility(View.VISIBLE);
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {

                            errorMessage = getString(R.string.err_server);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        // The spinner is hidden on both success and failure, but only while the
                        // fragment is attached.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            },mediaHelper.buildRequest("home", 0, "", "", "", "", "","","","","","","","","","","",null)).execute();
        } else {
            // Offline: records the message and shows the retry panel. The spinner is hidden in
            // case it was visible.
            errorMessage = getString(R.string.err_internet_not_conn);
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_home, container, false);

        // Required so that onCreateOptionsMenu below is called and the search item appears.
        setHasOptionsMenu(true);
        // Dispatches on the label string compared with localized resources. Each label passed to
        // handleClick must match one of these strings exactly, or the tap does nothing here.
        mediaHelper=new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String argument) {

                if (argument.equals(getString(R.string.songs))){

                    // Trending rebuilds the queue only when the current queueType is not "trend".
                    // A repeated tap inside trending keeps the queue and just moves currentIndex.
                    // queueChanged tells the player the list was replaced before ACTION_PLAY
                    // starts the service.
                    PlayerState.isOnline = true;
                    sourceKey = "trend";
                    if (!PlayerState.queueType.equals(sourceKey)) {

                        PlayerState.queue.clear();
                        PlayerState.queue.addAll(trendingSongs);
                        PlayerState.queueType = sourceKey;
                        PlayerState.queueChanged=true;
                    }
                    PlayerState.currentIndex=position;
                    Intent intent=new Intent(getActivity(),PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                }else if (argument.equals(getString(R.string.recent))){

                    sourceKey = "recent";
                    PlayerState.isOnline = true;
                    // Recent also rebuilds when the tapped song is not at the same index in the
                    // queue. For example, with queue [A,B,C] and recent now [C,A,B], tapping
                    // position 0 finds C at index 2, so the queue is replaced with the new order.
                    if (!PlayerState.queueType.equals(sourceKey) || PlayerState.queue.indexOf(recentSongs.get(position)) != position) {
                        PlayerState.queue.clear();
                        PlayerState.queue.addAll(recentSongs);
                        PlayerState.queueType = sourceKey;
                        PlayerState.queueChanged=true;
                    }
                    PlayerState.currentIndex=position;
                    Intent intent=new Intent(getActivity(),PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                }else if (argument.equals(getString(R.string.artist))){

                    // Opens the artist's albums with the Artist serialized under "item". It hides
                    // the fragment whose index in the manager's list equals the back-stack depth;
                    // with an empty back stack, that is the first fragment.
                    ArtistAlbumsFragment fragment=new ArtistAlbumsFragment();
                    Bundle b=new Bundle();
                    b.putSerializable("item",artists.get(position));
                    fragment.setArguments(b);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    ft.add(R.id.fragment, fragment,getString(R.string.albums));
                    ft.addToBackStack(getString(R.string.albums));
                    ft.commit();
                    ((MainActivity)(getActivity())).getSupportActionBar().setTitle(getString(R.string.albums));
                }else if (argument.equals(getString(R.string.albums))){

                    // Album taps open SongByCatActivity with the album type label, id and name as
                    // extras.
                    Intent intent=new Intent(getActivity(),SongByCatActivity.class);
                    intent.putExtra("type",getString(R.string.albums));
                    intent.putExtra("id",albums.get(position).getId());
                    intent.putExtra("name",albums.get(position).getName());
                    startActivity(intent);
                }else if (argument.equals(getString(R.string.banner))) {

                    // Banner taps use the same activity, but also pass the banner's song list
                    // under "songs".
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });
        recentLoader=new PlaylistManager(getActivity());
        adContainer= (LinearLayout)view.findViewById(R.id.ll_adView);
        adContainer2= (LinearLayout)view.findViewById(R.id.ll_adView2);
        // Each container gets its own banner ad request.
        mediaHelper.showBannerAd(adContainer);
        mediaHelper.showBannerAd(adContainer2);
        // The lists must exist before loadHomeData runs, since the load callback appends to them
        // with addAll.
        recentSongs=new ArrayList<>();
        artists=new ArrayList<>();
        banners=new ArrayList<>();
        albums=new ArrayList<>();
        trendingSongs=new ArrayList<>();
        progressBar= (CircularProgressBar) view.findViewById(R.id.pb_home);
        emptyContainer= (FrameLayout) view.findViewById(R.id.fl_empty);
        // The offline/error layout is inflated into emptyContainer once. Its try button reruns the
        // whole load.
        LayoutInflater inflaterHeader = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View empty = inflaterHeader.inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(empty);
        empty.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadHomeData();
            }
        });
        bannerPager= (EnchantedViewPager) view.findViewById(R.id.viewPager_home);
        // Enables the pager's scale and fade effects on neighbouring pages.
        bannerPager.useScale();
        bannerPager.useAlpha();
        artistList= (RecyclerView) view.findViewById(R.id.rv_home_artist);
        // All four lists scroll horizontally and use a fixed size, so their item count changes
        // don't trigger a re-measure of the list itself.
        LinearLayoutManager artistLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        artistList.setLayoutManager(artistLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        albumList= (RecyclerView) view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager albumLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        albumList.setLayoutManager(albumLayoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        songList= (RecyclerView) view.findViewById(R.id.rv_home_songs);
        LinearLayoutManager songLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        songList.setLayoutManager(songLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        recentList= (RecyclerView) view.findViewById(R.id.rv_home_recent);
        LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        recentList.setLayoutManager(recentLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        homeContainer= (LinearLayout) view.findViewById(R.id.ll_home);
        trendingContainer= (LinearLayout) view.findViewById(R.id.ll_trending);
        artistContainer= (LinearLayout) view.findViewById(R.id.ll_artist);
        albumContainer= (LinearLayout) view.findViewById(R.id.ll_albums);
        recentContainer= (LinearLayout) view.findViewById(R.id.ll_recent);
        artistAllButton= (TextView) view.findViewById(R.id.tv_home_artist_all);
        songsAllButton= (TextView) view.findViewById(R.id.tv_home_songs_all);
        albumsAllButton= (TextView) view.findViewById(R.id.tv_home_albums_all);
        recentAllButton= (TextView) view.findViewById(R.id.tv_home_recent_all);
        // Called only after every view field is assigned, because both the load callback and the
        // offline path touch these views.
        loadHomeData();

        /**
         * Set on item click listener for the artist and album lists.
         *
         * **/


        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Artist and album taps are detected by a touch listener on the list rather than
                // through the adapter. They pass the artist or albums label to handleClick.
                mediaHelper.handleClick(position,getString(R.string.artist));
            }
        }));
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                mediaHelper.handleClick(position,getString(R.string.albums));
            }
        }));
        // Each "see all" button pushes its fragment with the same hide/add pattern as the artist
        // branch. The tag, back-stack name and action bar title all use one label string.
        artistAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArtistsFragment fragment=new ArtistsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment,getString(R.string.artist));
                ft.addToBackStack(getString(R.string.artist));
                ft.commit();
                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });
        albumsAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlbumsFragment fragment=new AlbumsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment,getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();
                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        songsAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SongByCategoryFragment fragment=new SongByCategoryFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment,getString(R.string.all_songs));
                ft.addToBackStack(getString(R.string.all_songs));
                ft.commit();
                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });
        recentAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                try {
                    // Switches the dashboard's bottom navigation to item 1. Any exception here is
                    // caught and printed, so the tap then does nothing.
                    DashboardFragment.navigationBar.changeCurrentItem(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
    SearchView.OnQueryTextListener queryListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            // Spaces are encoded before storing, so "hello world" becomes "hello%20world". The
            // search fragment reads the query from PlayerState, not from arguments.
            PlayerState.searchQuery =query.replace(" ", "%20");
            SearchFragment fragment=new SearchFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Unlike the other navigations, this hides the fragment found by the home tag rather
            // than by back-stack index.
            ft.hide(fm.findFragmentByTag(getString(R.string.home)));
            ft.add(R.id.fragment, fragment,getString(R.string.search));
            ft.addToBackStack(getString(R.string.search));
            ft.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to SearchView's default handling. Only submit
            // triggers a search.
            return false;
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the existing items first so the search item is not added twice when the menu is
        // rebuilt.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        // The listener is attached each time the menu is created, since the action view is new
        // with each inflate.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
