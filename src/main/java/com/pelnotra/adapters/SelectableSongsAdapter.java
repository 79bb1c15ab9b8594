/*
 * Shows device songs with a checkbox per row and tracks which are picked. Picks are stored as song
 * ids in selectedSongs, with selectedCount updated alongside on every toggle and in selectAll.
 * After each toggle the listener is called with 0 so the caller can react, for example by reading
 * getSelectedCount. getSelectedSongs maps the stored ids back to Song objects from the current
 * list.
 */
package com.pelnotra.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.model.Song;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.MediaHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectableSongsAdapter extends RecyclerView.Adapter {

    private ArrayList<Song> songs;
    private Context context;
    private ItemClickListener listener;
    /**
     * Holds ids, not positions, so a pick stays with its song; each bind rebuilds the checkbox
     * state from this list.
     */
    private ArrayList<String> selectedSongs = new ArrayList<>();
    /**
     * Kept in step with selectedSongs by hand: every add or remove there adjusts this count by
     * one.
     */
    private int selectedCount = 0;
    private MediaHelper utils;

    public SelectableSongsAdapter(Context context,ArrayList<Song> songs,ItemClickListener listener,String category){
        this.songs = songs;
        this.context = context;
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

    public SelectableHolder createHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_selectable_songs, parent, false);
        return new SelectableHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
       bindHolder((SelectableHolder) viewHolder,position);
    }

    public void bindHolder(final SelectableHolder holder,final int position) {

            holder.title.setText(songs.get(position).getTitle());
            holder.duration.setText(songs.get(position).getDuration());
            // The album id string is parsed as an int to build the cover art URI, so a non-numeric
            // id throws NumberFormatException during bind.
            Picasso.get()
                    .load(utils
                            .getAlbumArtUri(Integer.parseInt(songs.get(position).getAlbumId())))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover);
            holder.category.setText(songs.get(position).getArtist());
            // Set on every bind because holders are recycled and would otherwise show the previous
            // song's check state.
            holder.checkBox.setChecked(selectedSongs.contains(songs.get(holder.getAdapterPosition()).getId()));
            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the pick: a present id is removed and the count goes down, an absent
                    // one is added and the count goes up.
                    if(selectedSongs.contains(songs.get(holder.getAdapterPosition()).getId())){
                        selectedCount--;
                        selectedSongs.remove(songs.get(holder.getAdapterPosition()).getId());
                    } else {
                        selectedCount++;
                        selectedSongs.add(songs.get(holder.getAdapterPosition()).getId());
                    }
                    // A row tap does not toggle the checkbox by itself, so the row is redrawn to
                    // show the new state.
                    notifyItemChanged(holder.getAdapterPosition());
                    // The position passed is always 0; the call only signals that the selection
                    // changed.
                    listener.onItemClick(0);
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedSongs.contains(songs.get(holder.getAdapterPosition()).getId())){
                        selectedCount--;
                        selectedSongs.remove(songs.get(holder.getAdapterPosition()).getId());
                    } else {
                        selectedCount++;
                        selectedSongs.add(songs.get(holder.getAdapterPosition()).getId());
                    }
                    // No redraw here, since tapping the checkbox has already flipped its own
                    // visual state.
                    listener.onItemClick(0);
                }
            });
    }

    public void selectAll(Boolean select){
        if(select){
            // With 10 songs the count becomes 10, and the list is cleared then refilled with those
            // 10 ids.
            selectedCount = songs.size();
            // drop earlier picks so no song is listed twice
            selectedSongs.clear();
            for(int i=0;i<songs.size();i++){
                selectedSongs.add(songs.get(i).getId());
            }
        } else {
            selectedCount = 0;
            selectedSongs.clear();
        }
        // Rebinds every row so all checkboxes reflect the new selection.
        notifyDataSetChanged();
    }

    public int getSelectedCount(){
        return selectedCount;
    }

    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> selected = new ArrayList<>();
        // Results follow the order songs were picked, not list order; a song is added once per
        // matching id, so songs sharing an id are each included.
        for (int i = 0; i < selectedSongs.size(); i++) {
            for (int j = 0; j < songs.size(); j++) {
                if (selectedSongs.get(i).equals(songs.get(j).getId())) {
                    selected.add(songs.get(j));
                }
            }
        }
        return selected;
    }

    class SelectableHolder extends RecyclerView.ViewHolder {
        RelativeLayout selectLayout;
        TextView title;
        TextView duration;
        TextView category;
        CheckBox checkBox;
        ImageView cover;

        SelectableHolder(View view) {
            super(view);
            selectLayout = (RelativeLayout) view.findViewById(R.id.ll_select);
            title = (TextView) view.findViewById(R.id.tv_songlist_name);
            duration = (TextView) view.findViewById(R.id.tv_songlist_duration);
            category = (TextView) view.findViewById(R.id.tv_songlist_cat);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            cover = (ImageView) view.findViewById(R.id.iv_songlist);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
