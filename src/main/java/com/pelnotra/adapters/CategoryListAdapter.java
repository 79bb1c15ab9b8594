/*
 * Builds round-image rows with titles for Artist2 entries, where a null entry marks a loading row
 * drawn as a progress bar. getItemViewType chooses the layout for each entry, onBindViewHolder
 * fills the item rows, and hideProgressBar, or a bind of a list holding only the loading row,
 * hides the bar through a static field. categories is the shown list and allCategories the full
 * one, shared as one object until the filter publishes a new list. refreshItems removes a trailing
 * loading row and redraws.
 */
package com.pelnotra.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelnotra.model.Artist2;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.MediaHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter {

    /**
     * Side of every square image, computed once from MediaHelper.getColumnWidth(3, 20).
     */
    private int imageSize = 0;
    private final int itemViewType = 1;
    private final int progressViewType = 0;

    private ArrayList<Artist2> categories;
    private ArrayList<Artist2> allCategories;
    private Context context;

    private CategoryListFilter filter;

    public CategoryListAdapter(Context context, ArrayList<Artist2> categories) {
        this.context = context;
        this.categories = categories;
        // Same list object as categories, so removals by refreshItems reach the full list while no
        // filter result is shown.
        this.allCategories = categories;
        imageSize = new MediaHelper(context).getColumnWidth(3, 20);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int possition) {
        if (viewHolder instanceof CategoryListViewHolder) {
            final CategoryListViewHolder holder = (CategoryListViewHolder) viewHolder;

            holder.divider.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));

            holder.image.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));

            holder.card.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            // A radius of half the side makes the card circular; a side of 240 gives 120, and an
            // odd side rounds down.
            holder.card.setRadius(imageSize / 2);

            holder.image.setCornerRadius(imageSize / 2);

            holder.nameText.setText(categories.get(possition).getName());

            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Picasso.get()
                    .load(categories.get(possition).getImage())
                    .placeholder(R.drawable.placeholder_artist)
                    .into(holder.image);

        } else { // the progress item is the only entry in the list
            // A count of 1 means the loading row has no items around it, so its bar is hidden; the
            // static field reaches the bar of the most recently created loading row.
            if (getItemCount() == 1) {
                ProgressViewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null means the loading row (type 0); any artist gets type 1.
        return categories.get(position) != null ? itemViewType : progressViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == itemViewType) {
            View sView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_cat, viewGroup, false);
            return new CategoryListViewHolder(sView);
        } else {
            View pView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressViewHolder(pView);
        }
    }

    /**
     * Hides the bar without changing the list, so the null entry keeps its slot until refreshItems
     * removes it.
     */
    public void hideProgressBar() {
        if (ProgressViewHolder.progressBar != null) // no loading row was made yet
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    public void refreshItems() {
        // Only a null in the last slot is removed, e.g. [a, null] becomes [a];
        // notifyDataSetChanged then redraws all rows whether or not anything was removed.
        if (categories.size() > 0 && categories.get(categories.size() - 1) == null) {
            categories.remove(categories.size() - 1);
        }
        notifyDataSetChanged();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new CategoryListFilter();
        }
        return filter;
    }

    /**
     * True for the null loading row; a position outside the shown list throws, as ArrayList.get
     * does.
     */
    public boolean isProgressItem(int possition) {
        return categories.get(possition) == null;
    }

    public Artist2 getItem(int possition) {
        return categories.get(possition);
    }

    class CategoryListViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RoundedImageView image;
        CardView card;
        LinearLayout layout;
        View divider;

        CategoryListViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_cat);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_cat);

            card = (CardView) itemView.findViewById(R.id.cv_cat);
            layout = (LinearLayout) itemView.findViewById(R.id.ll);
            divider = itemView.findViewById(R.id.view_cat);
        }
    }

    /**
     * filter the category list
     */
    private class CategoryListFilter extends Filter {

        /**
         * performs filtering based on given data
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Called on a worker thread by Filter; names are compared in lower case as substrings,
            // so "pop" matches "K-Pop".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Artist2> temp = new ArrayList<>();
                for (int i = 0, allCategorySize = allCategories.size(); i < allCategorySize; i++) {
                    if (allCategories.get(i) == null) continue; // the loading row
                    if (allCategories.get(i).getName().toLowerCase().contains(constraint)) {
                        temp.add(allCategories.get(i));
                    }
                }

                result.count = temp.size();

                result.values = temp;
            } else {
                // The empty query returns allCategories itself, so publishing it makes the two
                // fields share one list again.
                synchronized (this) {
                    result.values = allCategories;
                    result.count = allCategories.size();
                }
            }
            return result;
        }

        /**
         * publish filtered data
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the main thread after filtering; replaces the shown list and redraws it.
            categories = (ArrayList<Artist2>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Each View Holder is a java obect which reefers to an item (progress bar) ,
     * it provides capability for recycler view to bind and modify them
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so one bar reference is shared by every loading row and the adapter; each new
         * holder overwrites it.
         */
        private static ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
