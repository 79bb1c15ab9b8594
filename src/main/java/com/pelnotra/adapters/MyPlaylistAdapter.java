/*
 * Shows a list of playlists as rows, each with a name and a four-image thumbnail grid. The list
 * behind it can be swapped for a filtered copy by a text filter. playlists is what is displayed
 * and allPlaylists is the full set. Both start as the same list object, and the filter either
 * replaces playlists with a new list or hands back allPlaylists itself, so comparing the two
 * references tells whether a filter is active. Row taps go to the ItemClickListener. The overflow
 * menu removes a playlist through PlaylistManager and from both lists, and tells the listener once
 * no rows are left.
 */
package com.pelnotra.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlaylistManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyPlaylistAdapter extends RecyclerView.Adapter {

    private Context context;
    private ItemClickListener listener;
    /**
     * Rows currently shown; after a non-empty filter this is a separate list holding a subset of
     * allPlaylists.
     */
    private ArrayList<PlaylistEvent> playlists;
    /**
     * Unfiltered list that the filter always searches, so every removal must reach it too or a
     * removed playlist comes back when the filter text changes.
     */
    private ArrayList<PlaylistEvent> allPlaylists;
    /**
     * Row height in pixels, computed once in the constructor and applied to every row's container
     * in bindItem.
     */
    private int itemHeight = 0;
    private MediaHelper mediaHelper;
    /**
     * Chooses how thumbnail entries are read: as image addresses when true, otherwise as integer
     * album ids turned into album-art URIs; the same flag is passed along when removing a
     * playlist.
     */
    private Boolean useUrls;
    private PlaylistManager playlistManager;
    private PlaylistFilter filter;

    public MyPlaylistAdapter(Context ctx, ArrayList<PlaylistEvent> playlists, ItemClickListener listener, Boolean useUrls) {
        this.playlists = playlists;
        this.allPlaylists = this.playlists;
        context = ctx;
        this.useUrls = useUrls;
        this.listener = listener;
        playlistManager = new PlaylistManager(ctx);
        mediaHelper = new MediaHelper(ctx);
        itemHeight = mediaHelper.getItemHeight(2,5);
    }

    /**
     * Builds the per-row overflow menu; position is captured when the menu opens, so it refers to
     * the row's place at that moment.
     */
    private void showPopupMenu(ImageView view, int position) {
        PopupMenu popup = new PopupMenu(context, view);

        // Inflate the menu from xml
        popup.getMenuInflater().inflate(R.menu.popup_playlist, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // handle menu item here
                switch (item.getItemId()) {
                    // Deletes from storage first, then from allPlaylists while
                    // playlists.get(position) still returns this playlist, and only then from
                    // playlists; reversing the last two steps would remove the wrong object from
                    // allPlaylists.
                    case R.id.popup_option_playlist:
                        playlistManager.removePlaylist(
                                playlists.get(position).getId(), useUrls
                        );
                        // under a filter, the whole list loses it too
                        if (playlists != allPlaylists) allPlaylists.remove(playlists.get(position));
                        playlists.remove(position);
                        notifyItemRemoved(position);
                        Toast.makeText(context, context.getString(R.string.remove_playlist), Toast.LENGTH_SHORT).show();
                        // When the last visible row is gone the listener is told, so the host can
                        // react to an empty list.
                        if (playlists.size() == 0) {
                            listener.onDataChanged();
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }


    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when rows are removed or filtered.
        return position;
    }

    public MyPlaylistViewHolder inflateItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_my_playlist, parent, false);
        return new MyPlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MyPlaylistViewHolder) holder, position);
    }

    public void bindItem(final MyPlaylistViewHolder holder, final int position) {

        holder.nameText.setText(playlists.get(position).getName());

        // Each playlist needs at least four thumbnail entries, and they fill the grid in reverse:
        // entry 3 goes to thumbnail1 and entry 0 to thumbnail4.
        if (useUrls) {
            Picasso.get()
                    .load(playlists.get(position).getThumbnails().get(3))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thumbnail1);
            Picasso.get()
                    .load(playlists.get(position).getThumbnails().get(2))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thumbnail2);
            Picasso.get()
                    .load(playlists.get(position).getThumbnails().get(1))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thumbnail3);
            Picasso.get()
                    .load(playlists.get(position).getThumbnails().get(0))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thumbnail4);
        } else {
            // Here each entry must parse as an integer album id, since Integer.parseInt throws
            // NumberFormatException otherwise.
            Picasso.get()
                    .load(mediaHelper.getAlbumArtUri(Integer.parseInt(playlists.get(position).getThumbnails().get(3))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thumbnail1);
            Picasso.get()
                    .load(mediaHelper.getAlbumArtUri(Integer.parseInt(playlists.get(position).getThumbnails().get(2))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thumbnail2);
            Picasso.get()
                    .load(mediaHelper.getAlbumArtUri(Integer.parseInt(playlists.get(position).getThumbnails().get(1))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thumbnail3);
            Picasso.get()
                    .load(mediaHelper.getAlbumArtUri(Integer.parseInt(playlists.get(position).getThumbnails().get(0))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thumbnail4);

        }

        // Every bind overwrites the container's layout params with full width and the fixed
        // itemHeight.
        holder.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));

        /*
		 * Here we are setting click listener to the individual items of the recycler view. In onClick method,
		 * you receive the parameter (view), which points out the individual views of your recycler view items.
		 */
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound position, so the click
                // matches the row's current place after earlier removals.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(holder.moreButton, holder.getAdapterPosition());
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    // Inner class to initialize the views of rows
    class MyPlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView thumbnail1;
        ImageView thumbnail2;
        ImageView thumbnail3;
        ImageView thumbnail4;
        ImageView moreButton;
        RelativeLayout container;
        MyPlaylistViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_myplaylist);
            nameText = (TextView) itemView.findViewById(R.id.tv_myplaylist);
            moreButton = (ImageView) itemView.findViewById(R.id.iv_more_myplaylist);
            thumbnail1 = (ImageView) itemView.findViewById(R.id.iv_myplaylist1);
            thumbnail2 = (ImageView) itemView.findViewById(R.id.iv_myplaylist2);
            thumbnail3 = (ImageView) itemView.findViewById(R.id.iv_myplaylist3);
            thumbnail4 = (ImageView) itemView.findViewById(R.id.iv_myplaylist4);
        }
    }

    /**
     * Creates the filter on first call and reuses the same instance on later calls.
     */
    public Filter getFilter() {
        if(filter == null) {
            filter = new PlaylistFilter();
        }
        return filter;
    }

    public PlaylistEvent getPlaylist(int position) {
        return playlists.get(position);
    }

    private class PlaylistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final CharSequence lowerCaseConstraint = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if(lowerCaseConstraint.toString().length() > 0) {
                final ArrayList<PlaylistEvent> filteredItems = new ArrayList<PlaylistEvent>();
                final int count = allPlaylists.size();
                for(int i = 0; i < count; i++) {
                    if(allPlaylists.get(i).getName().toLowerCase().contains(lowerCaseConstraint)) {
                        filteredItems.add(allPlaylists.get(i));
                    }
                }

                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    results.values = allPlaylists;
                    results.count = allPlaylists.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread, replaces the displayed list reference with the result, then
            // redraws all rows.
            playlists = (ArrayList<PlaylistEvent>) results.values;
            notifyDataSetChanged();
        }
    }
}
