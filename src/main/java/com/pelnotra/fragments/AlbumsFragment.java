package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.aj;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotra.adapters.AlbumAdapter;
import com.pelnotra.async.AlbumsTask;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.callback.SongListCallback;
import com.pelnotra.model.Album;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByCatActivity;
import com.pelnotra.utils.EndlessScrollListener;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends android.support.v4.app.i {
    RecyclerView recyclerView;
    AlbumAdapter adapter;
    CircularProgressBar progressBar;
    MediaHelper itemActionHelper;
    FrameLayout emptyView;
    String errorMessage;
    SearchView searchView;
    ArrayList<Album> albums;
    GridLayoutManager layoutManager;
    int page = 1;
    Boolean reachedEnd = false, refreshing = false, loading = false;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        itemActionHelper = new MediaHelper(m(), new PlayCallback() {
            @Override
            public void a(int index, String type) {
                Intent intentSong = new Intent(m(), SongByCatActivity.class);
                intentSong.putExtra("type", AlbumsFragment.this.a(R.string.albums));
                intentSong.putExtra("id", adapter.f(index).a());
                intentSong.putExtra("name", adapter.f(index).b());
                AlbumsFragment.this.a(intentSong);
            }
        });
        albums = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(m(), 2);
        layoutManager.a(new GridLayoutManager.c() {
            @Override
            public int a(int position) {
                return adapter.g(position) ? layoutManager.b() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new aj());
        recyclerView.setHasFixedSize(true);

        recyclerView.a(new RecyclerItemClickListener(m(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void a(View view, int position) {
                itemActionHelper.a(position, "");
            }
        }));

        recyclerView.a(new EndlessScrollListener(layoutManager) {
            @Override
            public void a(int page, int totalItemsCount) {
                if (!reachedEnd && !loading) {
                    loading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        loadAlbums();
        d(true);
        return view;
    }


    private void loadAlbums() {
        if (itemActionHelper.a()) {
            AlbumsTask albumsTask = new AlbumsTask(new SongListCallback() {
                @Override
                public void a() {
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void a(String result, ArrayList<Album> alAlbums) {
                    if (m() != null) {
                        if (result.equals("1")) {
                            if (alAlbums.size() != 0) {
                                page++;
                                albums.addAll(alAlbums);
                                showAlbums();
                            } else {
                                errorMessage = AlbumsFragment.this.a(R.string.err_no_albums_found);
                                reachedEnd = true;
                                updateEmptyState();
                            }
                        } else {
                            errorMessage = AlbumsFragment.this.a(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, itemActionHelper.a("album_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            albumsTask.execute(String.valueOf(page));
        } else {
            errorMessage = a(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void showAlbums() {
        if (!refreshing) {
            adapter = new AlbumAdapter(m(), albums, true);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else
            adapter.e();
    }

    android.support.v7.widget.SearchView.c queryListener = new android.support.v7.widget.SearchView.c() {
        @Override
        public boolean a(String query) {
            PlayerState.I = query.replace(" ", "%20");
            AlbumsFragment3 searchFragment = new AlbumsFragment3();
            android.support.v4.app.t ft = o().a();
            // fragment open transition
            ft.a(4097);
            ft.b(o().e().get(o().d()));
            ft.a(R.id.fragment, searchFragment, AlbumsFragment.this.a(R.string.search_albums));
            ft.a(AlbumsFragment.this.a(R.string.search_albums));
            ft.c();
            return true;
        }

        @Override
        public boolean b(String newText) {
            return false;
        }
    };

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        android.support.v4.view.g.a(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    public void updateEmptyState() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater vi = (LayoutInflater) k().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewEmpty = null;
            if (errorMessage.equals(a(R.string.err_no_albums_found)))
                viewEmpty = vi.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(a(R.string.err_internet_not_conn)))
                viewEmpty = vi.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(a(R.string.err_server)))
                viewEmpty = vi.inflate(R.layout.layout_err_server, null);
            ((TextView) viewEmpty.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            viewEmpty.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyView.addView(viewEmpty);
        }
    }
}
