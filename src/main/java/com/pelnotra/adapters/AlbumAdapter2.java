/*
 * Shows a list of Album objects as RecyclerView rows, each with the album name and an image loaded
 * by Picasso. onCreateViewHolder inflates one row layout into an AlbumViewHolder, which looks its
 * two views up once, and onBindViewHolder fills them for a position from the shared list.
 */
package com.pelnotra.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelnotra.model.Album;
import com.pelnotra.mp3download.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumAdapter2 extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, not copied, so after changing it the caller must notify the adapter.
     */
    private ArrayList<Album> albums;

    public AlbumAdapter2(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so it moves with the row when items are inserted or
        // removed.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params without adding it
        // to the parent, which RecyclerView does itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_album, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an AlbumViewHolder.
        AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
        holder.nameText.setText(albums.get(position).getName());
        String image = albums.get(position).getImage();
        // A blank or whitespace-only URL becomes null: Picasso shows the placeholder for a null
        // path but throws on an empty one.
        if (image == null || image.trim().isEmpty()) {
            image = null;
        }
        Picasso.get()
                .load(image)
                .placeholder(R.drawable.placeholder_song)
                .into(holder.image);
    }

    /**
     * Each View Holder is a java obect which reefers to an item (album) ,
     * it provides capability for recycler view to bind and modify them
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RoundedImageView image;

        AlbumViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_home_album);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_home_album);
        }
    }
}
