/*
 * shows the device's albums in a two-column grid, read from the media store into the shared
 * PlayerState.albums list by a background task and filtered through the search action view.
 * onCreateView builds the views and starts loading only if the page is already visible. Otherwise
 * setUserVisibleHint starts the load the first time the page is shown, and the loaded flag stops
 * later visibility changes from starting it again. A tap goes through MediaHelper, whose play
 * callback opens SongByOfflineActivity for that album. The empty view follows the size of the
 * shared list, not the adapter.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.Album;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByOfflineActivity;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AlbumsFragment2 extends Fragment {
    RecyclerView recyclerView;
    AlbumAdapter adapter;

    GridLayoutManager layoutManager;

    CircularProgressBar progressBar;
    FrameLayout emptyContainer;

    SearchView searchView;

    /**
     * set in setupAdapter once an adapter exists and cleared for each new view; setUserVisibleHint
     * starts a load only while it is false
     */
    Boolean loaded = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // existing items are removed first, so only this page's search item is left in the menu
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        // collapsible action view, shown when there is room
        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);

        // kept in a field because the query listener checks whether it is expanded
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // returning false leaves the submit to the search view's default handling; filtering
            // already happens on every text change
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // filters only while the search view is expanded; text changes that arrive before the
            // adapter exists are ignored
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    MediaHelper mediaHelper;

    /**
     * the adapter is made once per view and wraps the shared PlayerState.albums list, so later
     * calls only refresh the empty view; it is called from onLoadFinished on the main thread
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new AlbumAdapter(getActivity(), PlayerState.albums, false);
            recyclerView.setAdapter(adapter);
            loaded = true;
        }
        updateEmptyView();
    }

    /**
     * filled in onCreateView, since getString needs the fragment to be attached
     */
    String emptyMessage = "";

    /**
     * returns a fragment with no arguments set
     */
    public static AlbumsFragment2 newInstance(int position) {
        return new AlbumsFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // the callback reads the tapped album from the adapter and opens its song list with the
        // album's id and name, using the albums label as the type
        mediaHelper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String action) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        // two columns per row
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // lets the grid skip re-measuring itself when its items change
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // MediaHelper was given the play callback above; the empty string is the action it
                // passes along
                mediaHelper.handleClick(position, "");
            }
        }));

        setHasOptionsMenu(true);

        // a new view gets its own adapter; a page already visible loads now
        adapter = null;
        loaded = false;
        if (getUserVisibleHint()) {
            new LoadAlbumsTask().execute();
        }

        return view;
    }

    /**
     * visibility follows PlayerState.albums, the list the adapter wraps. With no albums the
     * container is rebuilt each time, and removeAllViews keeps repeated calls from stacking error
     * views. The retry button is hidden.
     */
    public void updateEmptyView() {
        if (PlayerState.albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tv_empty_msg = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv_empty_msg.setText(emptyMessage);
            View btn_try = view.findViewById(R.id.btn_empty_try);
            btn_try.setVisibility(View.GONE);

            emptyContainer.addView(view);
        }
    }

    /**
     * queries the external albums table and appends one Album per row to PlayerState.albums. It
     * doesn't clear the list first, so it only runs when the list is empty, as
     * loadAlbumsInBackground checks. It runs on the task's background thread.
     */
    public void loadAlbums() {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] cursorCols = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        Cursor cursor = getActivity().getContentResolver().query(uri, cursorCols, null, null, null);
        // a null cursor or one with no rows adds nothing, and the empty view appears later
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String _id = String.valueOf(cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Albums._ID)));
                String name = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String albumArtUrl = "file://"
                        + cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String artistName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                // the same art URI is passed for both image arguments of the Album
                PlayerState.albums.add(new Album(_id, name, albumArtUrl, albumArtUrl, artistName));

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            // the cursor is closed whether or not it had rows
            cursor.close();
        }
    }

    /**
     * onPreExecute swaps the list and empty view for the spinner, doInBackground runs the query
     * off the main thread, and onPostExecute builds the adapter back on the main thread; the
     * String result is null and is only passed through
     */
    class LoadAlbumsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return loadAlbumsInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }


        protected String loadAlbumsInBackground(String... params) {
            // the shared list outlives the view, so a new view reuses albums that are already
            // loaded instead of querying again
            if (PlayerState.albums.size() == 0) {
                loadAlbums();
            }
            return null;
        }

        protected void onLoadFinished(String result) {
            // the fragment may have been detached while the query ran; in that case the views are
            // left alone
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // albums are loaded the first time the page becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // recyclerView is null until onCreateView runs, and onCreateView starts the load
            // itself if the page is visible by then
            if (recyclerView != null && !loaded) {
                new LoadAlbumsTask().execute();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);

    }
}
