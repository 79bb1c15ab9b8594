/*
 * binds albums to square covers with bold titles in a RecyclerView, optionally followed by one
 * loading footer row when paged. the shown list (albums) starts as the same list object as
 * allAlbums, and the filter replaces it with a matching subset. positions past the shown list
 * belong to the footer, so the footer always follows whatever list is shown. the footer's bar is
 * kept in a static field, which lets refreshItems hide it without holding a view holder.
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
import com.pelnotra.model.Album;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.MediaHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Album> albums;
    /**
     * the full unfiltered list; it is the same object passed in, so albums added to it later show
     * in both while no filter is applied.
     */
    private ArrayList<Album> allAlbums;
    /**
     * side in pixels of each square cover, computed once in the constructor by MediaHelper.
     */
    private int imageSize = 0;
    // true: a paged list of the server's albums, shown with a loading footer
    private Boolean paged;
    private AlbumFilter filter;

    /**
     * album rows use type 1 and the footer type 0; onCreateViewHolder inflates the footer layout
     * for any type other than 1.
     */
    private final int itemViewType = 1;
    private final int progressViewType = 0;

    public AlbumAdapter(Context context, ArrayList<Album> albums, Boolean paged) {
        this.context = context;
        this.albums = albums;
        this.allAlbums = albums;
        this.paged = paged;
        imageSize = new MediaHelper(context).getColumnWidth(2, 5);
    }

    @Override
    public int getItemCount() {
        // a paged list has one extra row for the footer: 10 albums give 11 rows, and the 11th
        // (position 10) is the footer.
        return paged ? albums.size() + 1 : albums.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            // sets the cover to imageSize by imageSize so every cell is square whatever the
            // image's own size.
            albumHolder.cover.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
            albumHolder.title.setText(albums.get(position).getName());
            albumHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String image = albums.get(position).getImage();
            // a blank path becomes null, because Picasso rejects an empty path but accepts null
            // and just shows the placeholder.
            if (image == null || image.trim().isEmpty()) {
                image = null;
            }
            Picasso.get()
                    .load(image)
                    .placeholder(R.drawable.placeholder_song)
                    .into(albumHolder.cover);
            albumHolder.title.setTypeface(albumHolder.title.getTypeface(), Typeface.BOLD);
        } else {
            // with no albums the footer hides its bar, so an empty paged list shows no spinner.
            if (albums.size() == 0)
                ProgressHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isProgressItem(position) ? progressViewType : itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == itemViewType) {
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

    private static class ProgressHolder extends RecyclerView.ViewHolder {
        /**
         * static, so it holds the bar of whichever footer holder was created last, across every
         * AlbumAdapter; refreshItems reads it here.
         */
        private static ProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * shows the albums a load added and hides the loading footer
     */
    public void refreshItems() {
        // null until a footer row has been created.
        if (ProgressHolder.progressBar != null) {
            ProgressHolder.progressBar.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new AlbumFilter();
        }
        return filter;
    }

    private class AlbumFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // matching ignores case: the query and each name are lowercased, so "rock" matches
            // "Classic Rock".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // an empty query restores the full list instead of filtering.
            if (constraint.toString().length() > 0) {
                ArrayList<Album> filteredItems = new ArrayList<>();
                for (int i = 0, l = allAlbums.size(); i < l; i++) {
                    if (allAlbums.get(i).getName().toLowerCase().contains(constraint)) {
                        filteredItems.add(allAlbums.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = allAlbums;
                    result.count = allAlbums.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering runs off the main thread and this runs on it, so the shown list is
            // swapped only here; when paged, the footer then sits after the last match.
            albums = (ArrayList<Album>) results.values;
            notifyDataSetChanged();
        }
    }

    public Album getItem(int position) {
        return albums.get(position);
    }

    public boolean isProgressItem(int position) {
        // the footer is the position just past the last shown album, and exists only when paged.
        return paged && position == albums.size();
    }
}
