/*
 * Lists the user's saved playlists from PlaylistManager in a two-column grid, with a button that
 * opens a dialog to create a new one. The fragment owns one ArrayList, playlists, which the
 * adapter is built over. Every change refills that same list from the store, then calls
 * notifyDataSetChanged and updateEmptyView, so the adapter and the empty panel follow it. The list
 * is reloaded whenever the fragment becomes visible to the user and on each resume after the
 * first. Tapping a playlist opens SongByOFFPlaylistActivity with the adapter's playlist object as
 * the "item" extra.
 */
package com.pelnotra.fragments;

import android.app.Dialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.pelnotra.mp3download.SongByOFFPlaylistActivity;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlaylistManager;

import java.util.ArrayList;

public class PlaylistsFragment extends Fragment {

    MyPlaylistAdapter playlistAdapter;
    FrameLayout emptyView;
    SearchView searchView;
    RecyclerView playlistList;
    MediaHelper itemNavigator;
    PlaylistManager playlistStore;
    ArrayList<PlaylistEvent> playlists;
    Button addButton;
    /**
     * Marks that the first onResume has passed. That first resume follows onCreateView, which has
     * just filled the list, so the reload is skipped once.
     */
    Boolean loaded = false;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(s);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Builds a title-less dialog. The Add button ignores names that are empty after trimming.
     * Otherwise it stores the untrimmed text, so "  Road  " passes the check and is saved with its
     * spaces. The list is then replaced with whatever addPlaylist returns. The close icon only
     * dismisses the dialog.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText input = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button add = (Button) dialog.findViewById(R.id.button_addplay_add);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!input.getText().toString().trim().isEmpty()) {
                    // Clears and refills the same list object the adapter was given rather than
                    // assigning a new list, so notifyDataSetChanged works on the contents the
                    // adapter holds.
                    playlists.clear();
                    playlists.addAll(playlistStore.addPlaylist(input.getText().toString(), false));

                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    dialog.dismiss();
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The full-width layout is set after show(), so it applies to the window that is now
        // showing.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus and the soft keyboard are requested in a posted Runnable, so they run after the
        // dialog's window has been shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                inputMethodManager.showSoftInput(input, 0);
            }
        });
    }

    /**
     * The empty panel is emptied before each inflate so repeated calls leave one message, and its
     * retry button is hidden.
     */
    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);

            emptyView.removeAllViews();
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewErr = vi.inflate(R.layout.layout_err_nodata, null);
            ((TextView) viewErr.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            viewErr.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(viewErr);
        }
    }

    public static PlaylistsFragment newInstance(int position) {
        return new PlaylistsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View rootView = layoutInflater.inflate(R.layout.fragment_my_playlist, viewGroup, false);

        playlistStore = new PlaylistManager(getActivity());

        itemNavigator = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int pos, String action) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                intent.putExtra("item", playlistAdapter.getPlaylist(pos));
                startActivity(intent);
            }
        });

        // Filled before the adapter is created, so the first frame already shows the stored
        // playlists.
        playlists = new ArrayList<>();
        playlists.addAll(playlistStore.getPlaylists(false));

        addButton = (Button) rootView.findViewById(R.id.button_add_myplaylist);
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        playlistList = (RecyclerView) rootView.findViewById(R.id.rv_myplaylist);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistList.setLayoutManager(gridLayoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        playlistList.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        // The adapter calls onDataChanged after changing the list, so the empty panel is
        // rechecked. Item taps are passed to itemNavigator with an empty action.
        playlistAdapter = new MyPlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onDataChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemClick(int position) {
                itemNavigator.handleClick(position, "");
            }
        }, false);

        playlistList.setAdapter(playlistAdapter);
        updateEmptyView();

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // show the search item in the action bar with a collapsible view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The hint can arrive before onCreateView has run. The adapter check skips the reload then,
     * because playlists and playlistStore are created in that same method.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (playlistAdapter != null) {
                playlists.clear();
                playlists.addAll(playlistStore.getPlaylists(false));
                playlistAdapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // From the second resume on, the list is reloaded from the store, so playlists changed in
        // another screen show up on return.
        if (loaded && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            loaded = true;
        }
        super.onResume();
    }
}
