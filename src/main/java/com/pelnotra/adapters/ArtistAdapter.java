/*
 * Shows a list of Artist entries in a RecyclerView, one row per artist with its name and an image
 * loaded by Picasso. The RecyclerView calls onCreateViewHolder and onBindViewHolder, which pass
 * straight to createArtistViewHolder and bindViewHolder; every row uses the same layout, so the
 * view type is ignored.
 */
package com.pelnotra.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelnotra.model.Artist;
import com.pelnotra.mp3download.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ArtistAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Artist> artists;

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot rather than the artist when the
        // list changes.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return createArtistViewHolder(parent, viewType);
    }

    public ArtistViewHolder createArtistViewHolder(android.view.ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView itself adds the row to the parent later.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_artist, parent, false);
        return new ArtistViewHolder(v);

    }

    public void bindViewHolder(ArtistViewHolder holder, int pos) {
        holder.nameText.setText(artists.get(pos).getName());
        // The placeholder shows while the image loads, covering the picture left behind by a
        // recycled row.
        Picasso.get()
                .load(artists.get(pos).getImage())
                .placeholder(R.drawable.placeholder_artist)
                .into(holder.image);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever makes ArtistViewHolder rows.
        bindViewHolder((ArtistViewHolder) holder, position);
    }

    /**
     * Each View Holder is a java obect which reefers to an item (artist) ,
     * it provides capability for recycler view to bind and modify them
     */
    class ArtistViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RoundedImageView image;

        ArtistViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_home_artist);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_home_artist);
        }
    }
}
