/*
 * Lists Song entries with cover, counts, rating and category, plus a null entry shown as a loading
 * row, and reacts to row taps and a per-row options menu. onBindViewHolder fills each song row and
 * wires its clicks: a tap reports the song's index in the full list to the ItemClickListener, and
 * the option button opens showPopupMenu, whose actions depend on source and on the PlayerState
 * flags. songs is the shown list and allSongs the full one, the same object until SongFilter
 * publishes a title match. Shared player state from PlayerState and PlayerService decides which
 * row shows the equalizer.
 */
package com.pelnotra.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.model.Song;
import com.pelnotra.mp3download.PlayerService;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.BusProvider;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.PlaylistManager;
import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter {

    private final int itemViewType = 1;
    private final int progressViewType = 0;

    private ArrayList<Song> songs;
    private ArrayList<Song> allSongs;

    private Context context;
    /**
     * Where the list comes from; the value "playlist" turns the add action into removal from the
     * playlist.
     */
    private String source;
    private MediaHelper medialHelper;
    /**
     * Playlist store used when a song is removed from a playlist.
     */
    private PlaylistManager database;
    private SongFilter filter;
    private ItemClickListener listener;

    public SongListAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String source) {
        this.songs = songs;
        this.allSongs = songs;
        this.context = context;
        this.source = source;
        this.listener = listener;
        this.medialHelper = new MediaHelper(context);
        this.database = new PlaylistManager(context);
    }

    /**
     * to show pop up menu in order to add the song to or remove it from a playlist, add it to the queue,
     * download it, share it or search it on YouTube
     */
    private void showPopupMenu(ImageView view, final int possition) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song, popupMenu.getMenu());
        // In a playlist the same menu entry removes rather than adds, so only its title changes;
        // the click handler reads source again to pick the action.
        if (source.equals("playlist")) {
            MenuItem item = popupMenu.getMenu().findItem(R.id.popup_add_song);
            item.setTitle(context.getString(R.string.remove));
        }
        // Queue, YouTube and download entries are hidden when their condition fails, so a click on
        // them can only arrive when it holds.
        if (!PlayerState.isOnline) {
            popupMenu.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        }
        if (!medialHelper.isYoutubeInstalled()) {
            popupMenu.getMenu().findItem(R.id.popup_youtube).setVisible(false);
        }
        if (!PlayerState.isDownloadEnabled) {
            popupMenu.getMenu().findItem(R.id.popup_download).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_add_song:
                        switch (source) {
                            case "playlist":
                                // The song is looked up by the position captured when the menu
                                // opened; removal from the store comes before the lists change so
                                // the id can still be read.
                                database.removeFromPlaylist(songs.get(possition).getId(), true);
                                // under a filter, the whole list loses it too
                                if (songs != allSongs) allSongs.remove(songs.get(possition));
                                // Removing by index from songs also removes from allSongs when no
                                // filter is shown, since both are one list; the reference check
                                // above keeps that case from removing twice.
                                songs.remove(possition);
                                // notifyItemRemoved animates just this row; later rows shift up by
                                // one.
                                notifyItemRemoved(possition);
                                Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                                // An empty playlist is reported through onDataChanged; removals
                                // that leave songs behind are not.
                                if (songs.size() == 0) {
                                    listener.onDataChanged();
                                }
                                break;
                            default:
                                medialHelper.addToPlaylist(songs.get(possition), true);
                                break;
                        }
                        break;
                    case R.id.popup_download:
                        medialHelper.download(songs.get(possition));
                        break;
                    case R.id.popup_add_queue:
                        // Appends to the shared player queue, then posts a PlaylistEvent with
                        // empty values on the bus to signal a change to it.
                        PlayerState.queue.add(songs.get(possition));
                        BusProvider.getBus().post(new PlaylistEvent("", "", null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.popup_youtube:
                        // A search intent limited to the YouTube app with the song title as query;
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not
                        // an Activity.
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.setPackage("com.google.android.youtube");
                        intent.putExtra("query", songs.get(possition).getTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case R.id.popup_share:
                        medialHelper.share(songs.get(possition), true);
                        break;
                }
                // Returning true marks every click as handled, including ids not listed.
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * get size of song list
     */
    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * get id of selected item (equals to its possition)
     */
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when a row above is removed or the filter changes.
        return position;
    }

    /**
     * called by recyclerView to display the the item (song) in its possition
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int possition) {
        if (viewHolder instanceof SongViewHolder) {
            final SongViewHolder holder = (SongViewHolder) viewHolder;
            // Views and downloads arrive as strings and are parsed to double before formatNumber,
            // so a non-numeric value throws NumberFormatException.
            holder.viewsText.setText(medialHelper.formatNumber(Double.parseDouble(songs.get(possition).getViews())));

            holder.downloadsText.setText(medialHelper.formatNumber(Double.parseDouble(songs.get(possition).getDownloads())));

            holder.nameText.setText(songs.get(possition).getTitle());

            holder.durationText.setText(songs.get(possition).getDuration());

            Picasso.get()
                    .load(songs.get(possition).getImage())
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover);

            holder.rateText.setTypeface(holder.rateText.getTypeface(), Typeface.BOLD);

            holder.rateText.setText(songs.get(possition).getAverageRating());

            // The rating string drives both the text and the bar and must parse as a float, e.g.
            // "4.5" sets a rating of 4.5.
            holder.ratingBar.setRating(Float.parseFloat(songs.get(possition).getAverageRating()));

            // The equalizer replaces the cover only on the row whose id matches the queue entry at
            // currentIndex while the player is playing; every other row gets the cover back and
            // its bars stopped, which a recycled row needs.
            if (PlayerService.isPlaying() && PlayerState.queue.get(PlayerState.currentIndex).getId().equals(songs.get(possition).getId())) {
                holder.cover.setVisibility(View.GONE);
                holder.equalizer.setVisibility(View.VISIBLE);
                holder.equalizer.animateBars();
            } else {
                holder.cover.setVisibility(View.VISIBLE);
                holder.equalizer.setVisibility(View.GONE);
                holder.equalizer.stopBars();
            }

            holder.categoryText.setText(songs.get(possition).getCategoryName());

            // Listeners are set on each bind and read the holder's current adapter position on
            // click, so they follow the row after insertions or removals instead of the bound
            // position.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is passed on only while the position is below the shown list's size.
                    if (songs.size() > holder.getAdapterPosition()) {
                        listener.onItemClick(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
                    }
                }
            });

            holder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(holder.optionButton, holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Linear search of the full list by id, so a row in a filtered list reports its place in
     * allSongs: a song at row 0 of the filter but index 5 overall gives 5. An id not found returns
     * 0.
     */
    private int indexOfSong(String songId) {
        int index = 0;
        for (int i = 0; i < allSongs.size(); i++) {
            if (songId.equals(allSongs.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * return view type: a song item when the entry is not null, a progress item when it is null
     */
    @Override
    public int getItemViewType(int position) {
        // Null entries become the loading row, type 0; songs are type 1.
        return songs.get(position) != null ? itemViewType : progressViewType;
    }

    /**
     * called by recyclerView to create view holders (create new rows)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == itemViewType) {
            View sView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_recent_songs, viewGroup, false);
            return new SongViewHolder(sView);
        } else {
            View pView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressViewHolder(pView);
        }
    }

    /**
     * get instance of filter to filter the songs based on the in put word from search
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    /**
     * filter the song list
     */
    private class SongFilter extends Filter {
        /**
         * performs filtering based on given data
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on Filter's worker thread; titles are matched in lower case as substrings, so
            // "love" matches "Lovely Day".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Song> temp = new ArrayList<>();
                for (int i = 0, allSong = allSongs.size(); i < allSong; i++) {
                    if (allSongs.get(i) == null) continue; // the loading row
                    if (allSongs.get(i).getTitle().toLowerCase().contains(constraint)) {
                        temp.add(allSongs.get(i));
                    }
                }
                result.count = temp.size();
                result.values = temp;
            } else {
                // An empty query hands back allSongs itself, so after publishing, songs and
                // allSongs are one list again.
                synchronized (this) {
                    result.values = allSongs;
                    result.count = allSongs.size();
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
            // Runs on the main thread; swaps the shown list and redraws all rows, leaving allSongs
            // unchanged.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Each View Holder is a java obect which reefers to an item (song) ,
     * it provides capability for recycler view to bind and modify them
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        ImageView cover, optionButton, downloadIcon;
        TextView nameText, categoryText, durationText, rateText, viewsText, downloadsText;
        RatingBar ratingBar;
        RelativeLayout layout;
        EqualizerView equalizer;

        SongViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.ll_songlist);
            viewsText = (TextView) itemView.findViewById(R.id.tv_songlist_views);
            downloadsText = (TextView) itemView.findViewById(R.id.tv_songlist_downloads);
            nameText = (TextView) itemView.findViewById(R.id.tv_songlist_name);
            durationText = (TextView) itemView.findViewById(R.id.tv_songlist_duration);
            rateText = (TextView) itemView.findViewById(R.id.tv_songlist_avg_rate);
            equalizer = (EqualizerView) itemView.findViewById(R.id.equalizer_view);

            categoryText = (TextView) itemView.findViewById(R.id.tv_songlist_cat);

            cover = (ImageView) itemView.findViewById(R.id.iv_songlist);
            optionButton = (ImageView) itemView.findViewById(R.id.iv_songlist_option);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rb_songlist);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_downlaod_icon);

            // Download count and icon are hidden once, at creation, so a later change of the flag
            // does not reach rows already made.
            if (!PlayerState.isDownloadEnabled) {
                downloadsText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each View Holder is a java obect which reefers to an item (progress bar) ,
     * it provides capability for recycler view to bind and modify them
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so it keeps the bar of the newest loading row across all holders.
         */
        private static ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
