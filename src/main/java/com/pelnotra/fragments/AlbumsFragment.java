/*
 * Shows the server's albums as a two-column grid that loads further pages on scroll, and opens a
 * song list for a tapped album. loadAlbums starts an AlbumsTask for the current page. Its callback
 * appends the results, advances page, and either builds or refreshes the adapter through
 * showAlbums. Shared flags keep one request in flight, stop paging after an empty page, and tell
 * showAlbums whether to replace or refresh the adapter. updateEmptyState shows an error layout
 * with a retry button whenever the list is empty, and a submitted search opens AlbumsFragment3.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class AlbumsFragment extends Fragment {
    RecyclerView recyclerView;
    AlbumAdapter adapter;
    CircularProgressBar progressBar;
    MediaHelper itemActionHelper;
    FrameLayout emptyView;
    String errorMessage;
    SearchView searchView;
    ArrayList<Album> albums;
    GridLayoutManager layoutManager;
    /**
     * Holds the next page to request. It grows by one only after a non-empty page arrives, so a
     * failed load requests the same page again.
     */
    int page = 1;
    /**
     * reachedEnd stops paging after an empty page, loading blocks overlapping requests, and
     * refreshing tells showAlbums to update the existing adapter instead of creating a new one.
     */
    Boolean reachedEnd = false, refreshing = false, loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // Album taps are routed through this helper. onPlay opens the album's songs, passing the
        // item's id and name, with the albums label as the type.
        itemActionHelper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int index, String type) {
                Intent intentSong = new Intent(getActivity(), SongByCatActivity.class);
                intentSong.putExtra("type", AlbumsFragment.this.getString(R.string.albums));
                intentSong.putExtra("id", adapter.getItem(index).getId());
                intentSong.putExtra("name", adapter.getItem(index).getName());
                AlbumsFragment.this.startActivity(intentSong);
            }
        });
        albums = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Progress rows take the full width (2 of 2 spans), while album cards take one
                // span each.
                return adapter.isProgressItem(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                itemActionHelper.handleClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page count is not used; loadAlbums reads the page field
                // instead. loading is set before posting, so further scroll events during the wait
                // do not queue a second request.
                if (!reachedEnd && !loading) {
                    loading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks later loads as appends, so showAlbums calls
                            // notifyDataSetChanged on the existing adapter.
                            refreshing = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        loadAlbums();
        setHasOptionsMenu(true);
        return view;
    }


    private void loadAlbums() {
        if (itemActionHelper.isNetworkAvailable()) {
            // The request body is built now with the current page, so the page++ in the callback
            // only affects the next request.
            AlbumsTask albumsTask = new AlbumsTask(new SongListCallback() {
                @Override
                public void onPreExecute() {
                    // The full-screen spinner appears only for the first page; later pages load
                    // while the grid stays visible.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String result, ArrayList<Album> alAlbums) {
                    // The callback may arrive after the fragment is detached, when getActivity()
                    // is null and getString would fail, so all UI work is skipped in that case.
                    if (getActivity() != null) {
                        if (result.equals("1")) {
                            if (alAlbums.size() != 0) {
                                page++;
                                albums.addAll(alAlbums);
                                showAlbums();
                            } else {
                                errorMessage = AlbumsFragment.this.getString(R.string.err_no_albums_found);
                                // An empty page is taken as the end of the list. If albums are
                                // already shown, updateEmptyState simply keeps the grid visible.
                                reachedEnd = true;
                                updateEmptyState();
                            }
                        } else {
                            errorMessage = AlbumsFragment.this.getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Cleared on success, empty page and error alike, so the next scroll can
                        // start another request.
                        loading = false;
                    }
                }
            }, itemActionHelper.buildRequest("album_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            albumsTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            // Reset here as well, because no task runs whose callback would clear it.
            loading = false;
        }
    }

    private void showAlbums() {
        // refreshing is false for the first load and for retries from the empty view, and both
        // build a fresh adapter over the same albums list.
        if (!refreshing) {
            adapter = new AlbumAdapter(getActivity(), albums, true);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else
            adapter.notifyDataSetChanged();
    }

    android.support.v7.widget.SearchView.OnQueryTextListener queryListener = new android.support.v7.widget.SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is stored in shared PlayerState with spaces as %20, so "old songs" becomes
            // "old%20songs".
            PlayerState.searchQuery = query.replace(" ", "%20");
            AlbumsFragment3 searchFragment = new AlbumsFragment3();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // fragment open transition
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index in the manager's list equals the back-stack depth, so
            // with nothing stacked that is the first fragment. The back-stack entry lets Back undo
            // both the hide and the add.
            ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            ft.add(R.id.fragment, searchFragment, AlbumsFragment.this.getString(R.string.search_albums));
            ft.addToBackStack(AlbumsFragment.this.getString(R.string.search_albums));
            ft.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling; only a submit
            // opens the search.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops menu items added earlier, so only the search item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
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
            // Old error views are removed so that repeated calls show a single layout.
            emptyView.removeAllViews();
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewEmpty = null;
            // errorMessage must already hold one of these three messages, because the layout is
            // chosen by matching against them.
            if (errorMessage.equals(getString(R.string.err_no_albums_found)))
                viewEmpty = vi.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                viewEmpty = vi.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                viewEmpty = vi.inflate(R.layout.layout_err_server, null);
            ((TextView) viewEmpty.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry calls loadAlbums again with the unchanged page, so a failed first load is
            // requested again.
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
