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

import com.pelnotra.adapter.AdapterAlbum;
import com.pelnotra.adapter.AdapterArtist;
import com.pelnotra.adapter.AdapterBanner;
import com.pelnotra.adapter.AdapterSongs;
import com.pelnotra.asyncTask.LoadHome;
import com.pelnotra.interfaces.ClickListener;
import com.pelnotra.interfaces.HomeListener;
import com.pelnotra.interfaces.SongClickListener;
import com.pelnotra.item.ItemAlbum;
import com.pelnotra.item.ItemArtist;
import com.pelnotra.item.ItemHomeBanner;
import com.pelnotra.item.ItemSong;
import com.pelnotra.mp3download.BaseActivity;
import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.PlayerService;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByCatActivity;
import com.pelnotra.utils.Constant;
import com.pelnotra.utils.DBHelper;
import com.pelnotra.utils.Methods;
import com.pelnotra.utils.RecyclerItemClickListener;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Declare variables
     * **/


    SearchView searchView;
    LinearLayout adContainer,adContainer2;
    FrameLayout emptyContainer;
    Methods player;
    DBHelper recentLoader;
    ArrayList<ItemSong> trendingSongs,recentSongs;
    ArrayList<ItemHomeBanner> banners;
    ArrayList<ItemArtist> artists;
    ArrayList<ItemAlbum> albums;
    LinearLayout homeContainer,artistContainer,albumContainer,trendingContainer,recentContainer;
    AdapterSongs trendingAdapter,recentAdapter;
    AdapterBanner bannerAdapter;
    AdapterArtist artistAdapter;
    AdapterAlbum albumAdapter;
    RecyclerView songList,recentList,artistList,albumList;
    EnchantedViewPager bannerPager;
    TextView songsAllButton,albumsAllButton,artistAllButton,recentAllButton;
    CircularProgressBar progressBar;
    String errorMessage,sourceKey="";


    /**
     * Hides the sections that have nothing to show.
     * The recent section needs at least three songs.
     * **/


    private void updateSectionVisibility() {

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

        if (player.isNetworkAvailable()) {

            new LoadHome(new HomeListener()
            {
                @Override
                public void onStart() {

                    emptyContainer.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String responseStatus,
                              ArrayList<ItemHomeBanner> banners,
                              ArrayList<ItemAlbum> albums,
                              ArrayList<ItemArtist> artists,
                              ArrayList<ItemSong> songsTrending) {
                    if (m()!=null) {

                        if (responseStatus.equals("1")) {
                            HomeFragment.this.banners.addAll(banners);
                            HomeFragment.this.albums.addAll(albums);
                            HomeFragment.this.artists.addAll(artists);
                            trendingSongs.addAll(songsTrending);
                            recentSongs.addAll(recentLoader.getRecentSongs(true, "15"));
                            /**
                             *
                             * Just for first time if user is playing from HOME_SCREEN than player should have songs to play
                             *
                             * **/
                            if (Constant.playList.size() == 0&&songsTrending.size()>0) {
                                Constant.playList.addAll(songsTrending);
                                ((BaseActivity) m()).setSongInfo(Constant.playList.get(0), "home");
                            }

                            updateSectionVisibility();
                            bannerAdapter =
                                    new AdapterBanner(m(), HomeFragment.this.banners);
                            bannerPager.setAdapter(bannerAdapter);

                            if (bannerAdapter.getCount() > 2)
                                bannerPager.setCurrentItem(1);

                            artistAdapter=new AdapterArtist(m(),HomeFragment.this.artists);
                            artistList.setAdapter(artistAdapter);

                            trendingAdapter=new AdapterSongs(m(),HomeFragment.this.trendingSongs, new SongClickListener() {
                                @Override
                                public void onClick() {


                                }

                                @Override
                                public void onItemClick(int position) {

                                    if (player.isNetworkAvailable()) {

                                        player.handleClick(position,getString(R.string.songs));
                                    } else
                                        Toast.makeText(
                                                m(),
                                                getResources().
                                                        getString(R.string.err_internet_not_conn),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                }
                            });
                            songList.setAdapter(trendingAdapter);

                            recentAdapter=new AdapterSongs(m(),HomeFragment.this.recentSongs, new SongClickListener() {
                                @Override
                                public void onClick()
                                {

                                }
                                @Override
                                public void onItemClick(int position) {


                                    if (player.isNetworkAvailable()) {

                                        player.handleClick(position,getString(R.string.recent));
                                    } else
                                        Toast.makeText(
                                                m(),
                                                getResources().
                                                        getString(R.string.err_internet_not_conn),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                }
                            });

                            recentList.setAdapter(recentAdapter);

                            albumAdapter=new AdapterAlbum(m(),HomeFragment.this.albums);
                            albumList.setAdapter(albumAdapter);
                            homeContainer.setVisibility(View.VISIBLE);
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {

                            errorMessage = getString(R.string.err_server);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
            },player.getRequestBody("home", 0, "", "", "", "", "","","","","","","","","","","","",null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_home, container, false);

        d(true);
        player=new Methods(m(), new ClickListener() {
            @Override
            public void onClick(int position, String argument) {

                if (argument.equals(getString(R.string.songs))){

                    Constant.isOnline = true;
                    sourceKey = "trend";
                    if (!Constant.addedFrom.equals(sourceKey)) {

                        Constant.playList.clear();
                        Constant.playList.addAll(trendingSongs);
                        Constant.addedFrom = sourceKey;
                        Constant.isNewAdded=true;
                    }
                    Constant.playPos=position;
                    Intent intent=new Intent(m(),PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    m().startService(intent);
                }else if (argument.equals(getString(R.string.recent))){

                    sourceKey = "recent";
                    Constant.isOnline = true;
                    if (!Constant.addedFrom.equals(sourceKey)) {
                        Constant.playList.clear();
                        Constant.playList.addAll(recentSongs);
                        Constant.addedFrom = sourceKey;
                        Constant.isNewAdded=true;
                    }
                    Constant.playPos=position;
                    Intent intent=new Intent(m(),PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    m().startService(intent);
                }else if (argument.equals(getString(R.string.artist))){

                    ArtistAlbumsFragment fragment=new ArtistAlbumsFragment();
                    Bundle b=new Bundle();
                    b.putSerializable("item",artists.get(position));
                    fragment.g(b);
                    FragmentTransaction ft = o().a();
                    ft.a(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.b(o().getFragments().get(o().getBackStackEntryCount()));
                    ft.a(R.id.fragment, fragment,getString(R.string.albums));
                    ft.addToBackStack(getString(R.string.albums));
                    ft.c();
                    ((MainActivity)(m())).g().a(getString(R.string.albums));
                }else if (argument.equals(getString(R.string.albums))){

                    Intent intent=new Intent(m(),SongByCatActivity.class);
                    intent.putExtra("type",getString(R.string.albums));
                    intent.putExtra("id",albums.get(position).getId());
                    intent.putExtra("name",albums.get(position).getName());
                    startActivity(intent);
                }else if (argument.equals(getString(R.string.banner))) {

                    Intent intent = new Intent(m(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });
        recentLoader=new DBHelper(m());
        adContainer= (LinearLayout)view.findViewById(R.id.ll_adView);
        adContainer2= (LinearLayout)view.findViewById(R.id.ll_adView2);
        player.showBannerAd(adContainer);
        player.showBannerAd(adContainer2);
        recentSongs=new ArrayList<>();
        artists=new ArrayList<>();
        banners=new ArrayList<>();
        albums=new ArrayList<>();
        trendingSongs=new ArrayList<>();
        progressBar= (CircularProgressBar) view.findViewById(R.id.pb_home);
        emptyContainer= (FrameLayout) view.findViewById(R.id.fl_empty);
        LayoutInflater inflaterHeader = (LayoutInflater) k().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View empty = inflaterHeader.inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(empty);
        empty.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadHomeData();
            }
        });
        bannerPager= (EnchantedViewPager) view.findViewById(R.id.viewPager_home);
        bannerPager.g();
        bannerPager.f();
        artistList= (RecyclerView) view.findViewById(R.id.rv_home_artist);
        LinearLayoutManager artists = new LinearLayoutManager(m(),LinearLayoutManager.HORIZONTAL,false);
        artistList.setLayoutManager(artists);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        albumList= (RecyclerView) view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager albums = new LinearLayoutManager(m(),LinearLayoutManager.HORIZONTAL,false);
        albumList.setLayoutManager(albums);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        songList= (RecyclerView) view.findViewById(R.id.rv_home_songs);
        LinearLayoutManager songs = new LinearLayoutManager(m(),LinearLayoutManager.HORIZONTAL,false);
        songList.setLayoutManager(songs);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        recentList= (RecyclerView) view.findViewById(R.id.rv_home_recent);
        LinearLayoutManager recent = new LinearLayoutManager(m(),LinearLayoutManager.HORIZONTAL,false);
        recentList.setLayoutManager(recent);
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
        loadHomeData();

        /**
         * Set on item click listener for the artist and album lists.
         *
         * **/


        artistList.a(new RecyclerItemClickListener(m(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                player.handleClick(position,getString(R.string.artist));
            }
        }));
        albumList.a(new RecyclerItemClickListener(m(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                player.handleClick(position,getString(R.string.albums));
            }
        }));
        artistAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArtistsFragment fragment=new ArtistsFragment();
                FragmentTransaction ft = o().a();
                ft.a(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.b(o().getFragments().get(o().getBackStackEntryCount()));
                ft.a(R.id.fragment, fragment,getString(R.string.artist));
                ft.addToBackStack(getString(R.string.artist));
                ft.c();
                ((MainActivity)m()).g().a(getString(R.string.artist));
            }
        });
        albumsAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlbumsFragment fragment=new AlbumsFragment();
                FragmentTransaction ft = o().a();
                ft.a(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.b(o().getFragments().get(o().getBackStackEntryCount()));
                ft.a(R.id.fragment, fragment,getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.c();
                ((MainActivity)m()).g().a(getString(R.string.albums));
            }
        });
        songsAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SongByCategoryFragment fragment=new SongByCategoryFragment();
                FragmentTransaction ft = o().a();
                ft.a(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.b(o().getFragments().get(o().getBackStackEntryCount()));
                ft.a(R.id.fragment, fragment,getString(R.string.all_songs));
                ft.addToBackStack(getString(R.string.all_songs));
                ft.c();
                ((MainActivity)m()).g().a(getString(R.string.all_songs));
            }
        });
        recentAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                try {
                    MainFragment.tabs.select(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
    SearchView.OnQueryTextListener queryListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean a(String query) {

            Constant.searchText =query.replace(" ", "%20");
            SearchFragment fragment=new SearchFragment();
            FragmentManager fm = o();
            FragmentTransaction ft = fm.a();
            ft.a(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.b(fm.findFragmentByTag(getString(R.string.home)));
            ft.a(R.id.fragment, fragment,getString(R.string.search));
            ft.addToBackStack(getString(R.string.search));
            ft.c();
            return true;
        }

        @Override
        public boolean b(String newText) {
            return false;
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.a(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
