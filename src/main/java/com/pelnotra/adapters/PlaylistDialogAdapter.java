/*
 * Shows playlist names as single text rows and reports a tapped row's adapter position to the
 * ItemClickListener, displaying the list passed to the constructor as given.
 */
package com.pelnotra.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.PlaylistManager;

import java.util.ArrayList;

public class PlaylistDialogAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<PlaylistEvent> playlists;
    private ArrayList<PlaylistEvent> allPlaylists;
    private PlaylistManager playlistManager;
    private ItemClickListener listener;

    public PlaylistDialogAdapter(Context ctx, ArrayList<PlaylistEvent> playlists, ItemClickListener listener) {
        this.playlists = playlists;
        this.allPlaylists = this.playlists;
        context = ctx;
        this.listener = listener;
        playlistManager = new PlaylistManager(ctx);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift if the list changes.
        return position;
    }

    public PlaylistDialogViewHolder inflateItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_playlist_dialog, parent, false);
        return new PlaylistDialogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PlaylistDialogViewHolder) holder, position);
    }

    /**
     * Only the name text is clickable, and the position is read at click time so it matches the
     * row's current place rather than the one at bind time.
     */
    public void bindItem(final PlaylistDialogViewHolder holder, final int position) {

        holder.nameText.setText(playlists.get(position).getName());

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    // Inner class to initialize the views of rows
    class PlaylistDialogViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        PlaylistDialogViewHolder(View itemView) {
            super(itemView);
            // The holder keeps just this text view, looked up once when the row is inflated.
            nameText = (TextView) itemView.findViewById(R.id.textView_playlist_dialog);

        }
    }
}
