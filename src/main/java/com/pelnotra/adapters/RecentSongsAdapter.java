/*
 * Lists recently played songs with cover, title and category. A tap on the cover reports the row's
 * current adapter position to the ItemClickListener, and the more button opens a popup of actions
 * on that song. Which actions appear depends on the global PlayerState flags; queueing writes to
 * the shared PlayerState.queue and posts a bus event, while playlist, download and share go
 * through MediaHelper. There is one row type, so createHolder and bindHolder do all view work for
 * the RecyclerView callbacks.
 */
package com.pelnotra.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.model.Song;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.BusProvider;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.PlayerState;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecentSongsAdapter extends RecyclerView.Adapter {

    private ArrayList<Song> songs;
    private Context context;
    private ItemClickListener listener;
    private MediaHelper utils;

    public RecentSongsAdapter(Context context,ArrayList<Song> songs,ItemClickListener listener){
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        utils = new MediaHelper(context);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row uses the same layout, so viewType plays no part.
     */
    public RecentHolder createHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent, parent, false);
        return new RecentHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((RecentHolder) viewHolder,position);
    }

    /**
     * Click handlers read getAdapterPosition() when clicked rather than the bound position, so
     * they follow rows that moved after binding.
     */
    public void bindHolder(final RecentHolder holder, final int position) {
            holder.title.setText(songs.get(position).getTitle());
            holder.category.setText(songs.get(position).getCategoryName());
            Picasso.get()
                    .load(songs.get(position).getImage())
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(holder.moreButton,holder.getAdapterPosition());
            }
        });
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    private void showPopupMenu(ImageView view,final int position) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater().inflate(R.menu.popup_song, popup.getMenu());
        // Offline hides add-to-queue and a disabled download flag hides download; the flags are
        // read each time the menu opens.
        if(!PlayerState.isOnline)
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        if(!PlayerState.isDownloadEnabled)
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);



        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_add_queue:
                        // Appends to the global queue, then posts a PlaylistEvent with empty
                        // strings and null so bus subscribers can react to the queue change.
                        PlayerState.queue.add(songs.get(position));
                        BusProvider.getBus().post(new PlaylistEvent("","",null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.popup_add_song:
                        utils.addToPlaylist(songs.get(position),true);
                        break;
                    case R.id.popup_download:
                        utils.download(songs.get(position));
                        // Every branch ends up returning true: those that break fall through to
                        // the final return below.
                        return true;
                    case R.id.popup_share:
                        utils.share(songs.get(position),true);
                        return true;
                    case R.id.popup_youtube:
                        try {
                            // A search intent limited to the YouTube app's package; if that app is
                            // missing, startActivity throws ActivityNotFoundException and a toast
                            // is shown. FLAG_ACTIVITY_NEW_TASK lets the start work from a context
                            // that is not an activity.
                            Intent i = new Intent(Intent.ACTION_SEARCH);
                            i.setPackage("com.google.android.youtube");
                            i.putExtra("query", songs.get(position).getTitle());
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }  catch (ActivityNotFoundException e) {
                            Toast.makeText(context, context.getString(R.string.youtube_not_installed),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return true;
                }
                // Reached by the break branches and by unlisted items; the click always counts as
                // handled.
                return true;
            }
        });
        popup.show();

    }

    /**
     * Caches the four row views once per holder so binding avoids repeated lookups.
     */
    class RecentHolder extends RecyclerView.ViewHolder {
        RoundedImageView cover;
        TextView title;
        TextView category;
        ImageView moreButton;

        RecentHolder(View view) {
            super(view);
            cover = (RoundedImageView) view.findViewById(R.id.iv_recent);
            moreButton = (ImageView) view.findViewById(R.id.iv_recent_more);
            title = (TextView) view.findViewById(R.id.tv_recent_song);
            category = (TextView) view.findViewById(R.id.tv_recent_cat);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
