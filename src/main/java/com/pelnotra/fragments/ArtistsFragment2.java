/*
 * Shows the device's music artists in a three-column grid, loading them from the MediaStore
 * artists table into the shared PlayerState.artistList the first time the fragment becomes visible
 * to the user. setUserVisibleHint starts LoadArtistsTask once the views exist and no adapter has
 * been built. The task queries on a worker thread only if the shared list is still empty. It then
 * builds the adapter on the main thread and swaps the spinner for the grid or an empty message.
 * Tapping a cell opens SongByOfflineActivity with that artist's id and name, and the search box
 * filters the adapter as the text changes.
 */
package com.pelnotra.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.Artist;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByOfflineActivity;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistsFragment2 extends Fragment {

    CategoryAdapter artistAdapter;
    FrameLayout emptyView;
    SearchView searchView;
    RecyclerView artistList;
    CircularProgressBar loadingBar;
    MediaHelper itemNavigator;
    /**
     * Becomes true only inside initAdapter, after the task's post-execute step, not when a task is
     * started.
     */
    Boolean loaded = false;
    String emptyMessage = "";

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering runs only once the adapter exists and while the search view is expanded.
            // Returning true reports the change as handled either way.
            if (artistAdapter != null && !searchView.isIconified()) {
                artistAdapter.getFilter().filter(s);
                artistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Builds the adapter on the first call only, over PlayerState.artistList. Any later call just
     * rechecks whether the grid or the empty panel should show.
     */
    private void initAdapter() {
        if (artistAdapter == null) {
            artistAdapter = new CategoryAdapter(getActivity(), PlayerState.artistList, false);
            artistList.setAdapter(artistAdapter);
            loaded = true;
        }
        updateEmptyView();
    }

    /**
     * The position argument is ignored, and each call returns a new fragment with no arguments.
     */
    public static ArtistsFragment2 newInstance(int position) {
        return new ArtistsFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View rootView = layoutInflater.inflate(R.layout.fragment_categories, viewGroup, false);

        // The artist is looked up in the adapter by the tapped position. Cells exist only after
        // initAdapter has set the adapter, so it is in place by the time a tap arrives.
        itemNavigator = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int pos, String action) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(pos).getId());
                intent.putExtra("name", artistAdapter.getItem(pos).getName());
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);
        loadingBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        artistList = (RecyclerView) rootView.findViewById(R.id.rv_cat);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(gridLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                itemNavigator.handleClick(position, "");
            }
        }));

        // Without this, onCreateOptionsMenu is never called for this fragment, so the search box
        // and its listener are never set up.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops every item already in the menu, so only this fragment's search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // show the search item in the action bar with a collapsible view
        android.support.v4.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Chooses between the grid and the empty panel by the size of the shared list. The panel is
     * emptied before each inflate so repeated calls don't stack copies of the message, and its
     * retry button is hidden.
     */
    public void updateEmptyView() {
        if (PlayerState.artistList.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            emptyView.removeAllViews();
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewErr = vi.inflate(R.layout.layout_err_nodata, null);
            ((TextView) viewErr.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            viewErr.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(viewErr);
        }
    }

    /**
     * Appends one Artist per cursor row to PlayerState.artistList, with the _ID column turned into
     * a decimal string and the ARTIST column as the name. The last two Artist fields get the
     * literal text "null". It never clears the list, so the task calls it only when the list is
     * empty. Any exception is printed and swallowed, leaving whatever rows were already added.
     */
    public void loadArtists() {
        try {
            ContentResolver musicResolver = getActivity().getContentResolver();
            Uri musicUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST};

            // Null selection, arguments and sort order return every artist in the provider's
            // default order.
            Cursor cursor = musicResolver.query(musicUri, projection,
                    null,
                    null,
                    null);

            // moveToFirst returns false on an empty result, so the do-while body never runs for
            // zero rows.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = String.valueOf(cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Artists._ID)));
                    String name = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                    PlayerState.artistList.add(new Artist(id, name, "null", "null"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute runs on the main thread and shows only the spinner. doInBackground runs the
     * query on a worker thread, and onPostExecute returns to the main thread to build the adapter.
     */
    class LoadArtistsTask extends AsyncTask<String, Integer, String> {

        protected String loadInBackground(String... params) {
            if (PlayerState.artistList.size() == 0) {
                loadArtists();
            }
            return null;
        }

        protected void publishResult(String result) {
            // The fragment may have been detached while the query ran. In that case the views are
            // left alone.
            if (getActivity() != null) {
                initAdapter();
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            publishResult(result);
        }

        @Override
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // artistList is null until onCreateView has run, so a visibility hint that arrives
            // earlier starts no load.
            if (artistList != null && !loaded) {
                new LoadArtistsTask().execute();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
