/*
 * lists the user's saved playlists from PlaylistManager in a two-column grid, with a button that
 * opens a dialog to create a new one. The fragment keeps one playlists list that the adapter
 * wraps. After an add, that list's contents are replaced with what addPlaylist returns and the
 * adapter is notified, and the adapter's onDataChanged callback re-runs the empty-view check.
 * Tapping a playlist goes through MediaHelper to SongByMyPlaylistActivity, carrying the adapter's
 * playlist object. The search action view filters the adapter while it is expanded.
 */
package com.pelnotra.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.adapters.MyPlaylistAdapter;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByMyPlaylistActivity;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlaylistManager;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {
    RecyclerView recyclerView;
    MyPlaylistAdapter adapter;

    PlaylistManager playlistManager;
    /**
     * the same instance is given to the adapter, so it is cleared and refilled, never reassigned,
     * and the adapter sees every change
     */
    ArrayList<PlaylistEvent> playlists;

    Button addButton;
    FrameLayout emptyContainer;
    MediaHelper mediaHelper;
    SearchView searchView;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // filters only while the search view is expanded
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };


    /**
     * builds a borderless dialog with a name field, an add button and a close button, then opens
     * the keyboard on the field
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText editText = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.iv_addplay_close);

        Button addButton = (Button) dialog.findViewById(R.id.button_addplay_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a blank or whitespace-only name does nothing and the dialog stays open; the
                // untrimmed text is what gets stored
                if (!editText.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // the returned collection replaces the contents of playlists, so the grid
                    // shows whatever addPlaylist gives back
                    playlists.addAll(playlistManager.addPlaylist(editText.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    // after the first playlist is added, this switches from the empty view to the
                    // grid
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // makes the dialog full width and as tall as its content
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // open the keyboard once the dialog is on screen
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // the field is focused first so the soft keyboard has a target
                editText.requestFocus();
                inputManager.showSoftInput(editText, 0);
            }
        });
    }

    /**
     * with no playlists the container is rebuilt each time; removeAllViews keeps repeated calls
     * from stacking views, and the retry button is hidden
     */
    private void updateEmptyView() {

        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tv_empty_msg = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv_empty_msg.setText(getString(R.string.err_no_playlist_found));
            View btn_try = view.findViewById(R.id.btn_empty_try);
            btn_try.setVisibility(View.GONE);

            emptyContainer.addView(view);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistManager = new PlaylistManager(getActivity());


        mediaHelper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position, String action) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                // getPlaylist resolves the tapped position, and the playlist object is passed
                // whole as the "item" extra
                intent.putExtra("item", adapter.getPlaylist(position));
                startActivity(intent);
            }
        });


        playlists = new ArrayList<>();
        // playlists are read on the main thread each time the view is created
        playlists.addAll(playlistManager.getPlaylists(true));

        addButton = (Button) view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_myplaylist);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        adapter = new MyPlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onDataChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemClick(int position) {
                mediaHelper.handleClick(position, "");
            }
        }, true);
        recyclerView.setAdapter(adapter);


        // checked once after the adapter is attached, for the initial contents
        updateEmptyView();
        setHasOptionsMenu(true);

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // existing items are removed first, so only this page's search item is left in the menu
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        // collapsible action view, shown when there is room
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
