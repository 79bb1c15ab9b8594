/*
 * Shows albums in a RecyclerView followed by one extra trailing row that holds a progress bar, and
 * narrows the albums by name through a Filter. The albums field is the list currently on screen,
 * and originalAlbums keeps the full list that every search starts from. AlbumFilter builds a new
 * list off the main thread and then swaps it into albums before redrawing. The progress bar lives
 * in a static field of ProgressHolder, so hideProgress and the bind step both act on the bar of
 * the most recently created progress row.
 */
package com.pelnotra.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelnotra.model.Album2;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.MediaHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter {


    private Context context;
    private ArrayList<Album2> albums;
    /**
     * Starts as the same list object as albums; filtering always reads from here, so each query
     * runs against the full set and not the previous result.
     */
    private ArrayList<Album2> originalAlbums;
    private int imageSize = 0;
    private AlbumFilter filter;

    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;

    public AlbumsAdapter(Context context, ArrayList<Album2> albums) {
        this.context = context;
        this.albums = albums;
        this.originalAlbums = albums;
        // Computed once; every album cover is sized to this width as a square in onBindViewHolder.
        imageSize = new MediaHelper(context).getColumnWidth(2,5);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the progress row: with 3 albums the count is 4, and position 3 is the
        // progress row.
        return albums.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            albumHolder.cover.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
            albumHolder.title.setText(albums.get(position).getName());
            albumHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get()
                    .load(albums.get(position).getImageUrl())
                    .placeholder(R.drawable.placeholder_song)
                    .into(albumHolder.cover);
            albumHolder.title.setTypeface(albumHolder.title.getTypeface(), Typeface.BOLD);
        } else {
            // A count of 1 means albums is empty, so only the progress row is shown and its bar is
            // hidden instead of spinning over an empty list.
            if (getItemCount() == 1)
                ProgressHolder.progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Only the position equal to albums.size(), one past the last album, gets the progress
        // type; every other position is an album.
        return !isLastPosition(position) ? viewTypeItem : viewTypeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == viewTypeItem) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
            return new AlbumHolder(v);
        }
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
        return new ProgressHolder(v);
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        TextView title;
        RoundedImageView cover;


        AlbumHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_album_name);
            cover = (RoundedImageView) view.findViewById(R.id.iv_albums);

        }
    }

    public void hideProgress(){
        // Acts on the static bar, so it reaches whichever progress row was created last.
        ProgressHolder.progressBar.setVisibility(View.GONE);
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so each new ProgressHolder overwrites it and all holders share one reference.
         */
        private static ProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    public Filter getFilter() {
        // Created lazily and then reused, so repeated calls return the same filter.
        if (filter == null) {
            filter = new AlbumsAdapter.AlbumFilter();
        }
        return filter;
    }



    private class AlbumFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercased once so the match against lowercased names ignores case: "Rock" matches
            // "Classic ROCK".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty query takes the else branch and restores the full original list.
            if (constraint.toString().length() > 0) {
                ArrayList<Album2> filteredItems = new ArrayList<>();

                for (int i = 0, l = originalAlbums.size(); i < l; i++) {
                    String name = originalAlbums.get(i).getName();
                    if (name.toLowerCase().contains(constraint)) {
                        filteredItems.add(originalAlbums.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = originalAlbums;
                    result.count = originalAlbums.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the shown list wholesale, so positions and the progress row index now
            // follow the filtered list.
            albums = (ArrayList<Album2>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Positions map straight to albums; the last adapter position equals albums.size() and is the
     * progress row, not an album.
     */
    public Album2 getAlbum(int position){
        return albums.get(position);
    }

    public boolean isLastPosition(int position) {
        return position == albums.size();
    }
}
