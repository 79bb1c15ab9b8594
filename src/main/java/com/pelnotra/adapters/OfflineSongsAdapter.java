/*
 * Lists local songs with title, artist, duration and cover art. A per-row menu lets the user
 * delete the file, set it as ringtone, notification or alarm sound, add it to or remove it from a
 * playlist, share it, queue it, or search for it on YouTube. listType, given at construction,
 * drives behaviour: "downloads" reads art from a file path, hides several menu entries and updates
 * the downloads record on delete, while the playlist string resource turns the add entry into a
 * remove. songs is the displayed list and allSongs the full one; they start as the same object and
 * the filter swaps songs for a subset. A row tap sets PlayerState.playingDownloads and then
 * reports the song's index in allSongs, not its visible position.
 */
package com.pelnotra.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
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

import java.io.File;
import java.util.ArrayList;

public class OfflineSongsAdapter extends RecyclerView.Adapter {

    private Context context;
    private ItemClickListener listener;
    /**
     * Rows shown now; a non-empty filter replaces this with a new list holding a subset of
     * allSongs.
     */
    private ArrayList<Song> songs;
    /**
     * Full list that the filter searches and that row taps index into through indexOfSong.
     */
    private ArrayList<Song> allSongs;
    private MediaHelper mediaHelper;
    private PlaylistManager playlistManager;
    /**
     * Compared with "downloads" and with the playlist string resource; any other value gets the
     * default menu and album-id cover art.
     */
    private String listType;
    private SongFilter filter;


    public OfflineSongsAdapter(Context ctx, ArrayList<Song> songs, ItemClickListener listener, String type) {
        this.songs = songs;
        this.allSongs = this.songs;
        context = ctx;
        this.listType = type;
        this.listener = listener;
        mediaHelper = new MediaHelper(context);
        playlistManager = new PlaylistManager(context);
    }


    /**
     * Linear search of the full list by id; returns 0 when nothing matches, which looks the same
     * as a match on the first song.
     */
    private int indexOfSong(String id) {
        int position = 0;
        for (int i = 0; i < allSongs.size(); i++) {

            if (id.equals(allSongs.get(i).getId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * From API level M, writing system settings needs a separate user grant. Without it this only
     * opens the system settings screen and no tone is set, so the user must pick the option again
     * after granting.
     */
    private void setAsTone(int position, String tone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                context.startActivity(intent);
            } else {
                setAsSoundType(position, tone);
            }
        } else {
            setAsSoundType(position, tone);
        }
    }


    /**
     * position is fixed when the menu opens, and every menu action below uses it against the
     * current songs list.
     */
    private void showPopupMenu(ImageView view, final int position) {
        // Create a PopupMenu, giving it the clicked view for an anchor
        PopupMenu popup = new PopupMenu(context, view);

        // Inflate the menu from xml
        popup.getMenuInflater().inflate(R.menu.popup_song_off, popup.getMenu());
        // Downloaded songs cannot be set as a tone, added to a playlist or queued from this menu.
        if (listType.equals("downloads")) {
            popup.getMenu().findItem(R.id.popup_off_setas).setVisible(false);
            popup.getMenu().findItem(R.id.popup_off_add_song).setVisible(false);
            popup.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }
        // In a playlist view the same menu item removes instead of adds, which the click switch
        // below handles.
        if (listType.equals(context.getString(R.string.playlist))) {
            popup.getMenu().findItem(R.id.popup_off_add_song).setTitle(context.getString(R.string.remove));
        }

        // Queueing is hidden while online playback or the downloads list is playing.
        if (PlayerState.isOnline || PlayerState.playingDownloads) {
            popup.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }

        if (!mediaHelper.isYoutubeInstalled()) {
            popup.getMenu().findItem(R.id.popup_off_youtube).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_off_delete:
                        confirmDelete(position);
                        break;
                    case R.id.popup_off_setas:
                        showSetAsSheet(position);
                        break;
                    case R.id.popup_off_add_song:

                        // Removes from the stored playlist, then from allSongs while
                        // songs.get(position) still yields this song, and only then from songs;
                        // swapping the last two would drop the wrong entry from allSongs.
                        if (listType.equals(context.getString(R.string.playlist))) {
                            playlistManager.removeFromPlaylist(
                                    songs.get(position).getId(), false
                            );
                            // under a filter, the whole list loses it too
                            if (songs != allSongs) allSongs.remove(songs.get(position));
                            songs.remove(position);
                            notifyItemRemoved(position);
                            Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                            if (songs.size() == 0) {
                                listener.onDataChanged();
                            }
                        } else {
                            mediaHelper.addToPlaylist(songs.get(position), false);
                        }
                        break;
                    case R.id.popup_off_share:
                        mediaHelper.share(songs.get(position), false);
                        break;
                    case R.id.popup_off_add_queue:
                        // Appends to the shared play queue, then posts a PlaylistEvent with empty
                        // fields and no list on the bus.
                        PlayerState.queue.add(songs.get(position));
                        BusProvider.getBus().post(new PlaylistEvent("", "", null));
                        break;
                    case R.id.popup_off_youtube:
                        // Targets the YouTube app package with the song title as the search query;
                        // the item is only shown when mediaHelper reports the app as installed,
                        // and the NEW_TASK flag lets the start run from a non-activity context.
                        Intent ytIntent = new Intent(Intent.ACTION_SEARCH);
                        ytIntent.setPackage("com.google.android.youtube");
                        ytIntent.putExtra("query", songs.get(position).getTitle());
                        ytIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(ytIntent);
                        break;


                }
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    /**
     * Registers the file in MediaStore with all tone and music flags set, then makes that entry
     * the default ringtone; setAsAlarm and setAsNotification follow the same steps with a
     * different tone type.
     */
    private void setAsRingtone(Song song) {
        String path = song.getPath();
        File filePath = new File(path);
        File file = new File(filePath.getAbsolutePath());

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // setDataSource throws IllegalArgumentException if the path cannot be opened; duration and
        // artist come back null when the file lacks them.
        mmr.setDataSource(file.getAbsolutePath());

        String title = file.getName();
        String songDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, songDuration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        //Inserting the new audio into database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

        // Deletes any existing row for the same path before inserting, so repeated use does not
        // leave several MediaStore entries for one file.
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);

        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(context, context.getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the sheet's keys "ring", "noti" and "alarm" to the matching setter; any other string
     * does nothing.
     */
    private void setAsSoundType(final int position, String type) {
        switch (type) {
            case "ring":
                setAsRingtone(songs.get(position));
                break;
            case "noti":
                setAsNotification(songs.get(position));
                break;
            case "alarm":
                setAsAlarm(songs.get(position));
                break;
            default:
                break;
        }


    }


    private void setAsAlarm(Song song) {
        String path = song.getPath();
        File filePath = new File(path);

        File file = new File(filePath.getAbsolutePath());

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(file.getAbsolutePath());

        String title = file.getName();
        String songDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // Duration is stored as an integer here, and left out when the file reports none, since
        // Integer.parseInt would throw on null.
        if (songDuration != null) { // a file may carry no duration
            values.put(MediaStore.Audio.Media.DURATION, Integer.parseInt(songDuration));
        }
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        //Inserting the new audio into database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);

        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
        Toast.makeText(context, context.getString(R.string.alarm_set), Toast.LENGTH_SHORT).show();
    }

    private void setAsNotification(Song song) {
        String path = song.getPath();
        File filePath = new File(path);
        File file = new File(filePath.getAbsolutePath());

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(file.getAbsolutePath());

        String title = file.getName();
        String songDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // Here duration is stored as the retriever's string, null included.
        values.put(MediaStore.Audio.Media.DURATION, songDuration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        //Inserting the new audio into database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);

        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
        Toast.makeText(context, context.getString(R.string.noti_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * file is the song's audio path and image is a File built from the album id string; both are
     * captured before the dialog, so the click handler uses the values from when delete was
     * chosen.
     */
    private void confirmDelete(final int position) {
        final File file = new File(songs.get(position).getPath());
        final File image = new File(songs.get(position).getAlbumId());
        android.support.v7.app.AlertDialog.Builder dialogBuilder;
        // On Lollipop and later the dialog uses R.style.ThemeDialog; older releases get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.ThemeDialog);
        } else {
            dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        }
        dialogBuilder.setTitle(context.getString(R.string.delete));
        dialogBuilder.setMessage(context.getString(R.string.sure_delete));
        dialogBuilder.setPositiveButton(context.getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Nothing is removed and no toast appears when the audio file no longer
                        // exists on disk.
                        if (file.exists()) {
                            if (listType.equals("downloads")) {
                                playlistManager.removeFromDownloads(songs.get(position).getId());
                                //remove song from downloads playlist
                            }
                            // Removing the row below does not depend on what these two delete
                            // calls return.
                            file.delete();
                            image.delete();
                            // under a filter, the whole list loses it too
                            if (songs != allSongs) allSongs.remove(songs.get(position));
                            songs.remove(position);
                            notifyItemRemoved(position);
                            Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
        dialogBuilder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        dialogBuilder.show();
    }


    /**
     * Bottom sheet with three choices, each routed through setAsTone, so the write-settings check
     * runs before any tone is set.
     */
    private void showSetAsSheet(final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View view = inflater.inflate(R.layout.layout_audio_setas, null);
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);
        // Makes the sheet container transparent so the inflated layout's own background shows.
        mBottomSheetDialog.getWindow()
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);

        mBottomSheetDialog.show();

        LinearLayout ringLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_ring);
        LinearLayout notiLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_noti);
        LinearLayout alarmLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_alarm);

        ringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAsTone(position, "ring");
            }
        });

        notiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAsTone(position, "noti");
            }
        });

        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAsTone(position, "alarm");
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public OfflineSongViewHolder inflateItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_offline_songs, parent, false);
        return new OfflineSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OfflineSongViewHolder) holder, position);
    }

    public void bindItem(final OfflineSongViewHolder holder, final int position) {

        holder.titleText.setText(songs.get(position).getTitle());
        // Duration is shown as the stored string, with no formatting here.
        holder.durationText.setText(songs.get(position).getDuration());

        Uri artUri;
        // Downloads carry a small-image file path; other lists carry an album id that must parse
        // as an integer to build the album-art URI.
        if (listType.equals("downloads")) {
            artUri = Uri.fromFile(new File(songs.get(holder.getAdapterPosition()).getImageSmall()));
        } else {
            artUri = mediaHelper.getAlbumArtUri(Integer.parseInt(songs.get(holder.getAdapterPosition()).getAlbumId()));
        }

        Picasso.get()
                .load(artUri)
                .placeholder(R.drawable.placeholder_song)
                .into(holder.thumbnail);


        // The short-circuit skips the queue lookup unless playback is active. When it runs, the
        // current queue entry's id is compared with this row's id, and a match swaps the cover for
        // an animated equalizer.
        if (PlayerService.isPlaying() && PlayerState.queue.get(PlayerState.currentIndex).getId().equals(songs.get(position).getId())) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.equalizer.animateBars();
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.equalizer.setVisibility(View.GONE);
            holder.equalizer.stopBars();
        }


        holder.artistText.setText(songs.get(position).getArtist());

        /*
		 * Here we are setting click listener to the individual items of the recycler view. In onClick method,
		 * you receive the parameter (view), which points out the individual views of your recycler view items.
		 */
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: if the filter shows only the third song of allSongs, a tap at visible
                // position 0 reports index 2, because indexOfSong looks the id up in the full
                // list.
                PlayerState.playingDownloads = listType.equals("downloads");
                listener.onItemClick(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
            }
        });

        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu gets the row's position at click time, which stays correct after
                // earlier removals shift rows.
                showPopupMenu(holder.optionButton, holder.getAdapterPosition());
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    // Inner class to initialize the views of rows
    class OfflineSongViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView titleText;
        TextView artistText;
        ImageView optionButton;
        ImageView thumbnail;
        TextView durationText;
        EqualizerView equalizer;


        OfflineSongViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.ll_off_songlist);
            titleText = (TextView) itemView.findViewById(R.id.tv_off_songlist_name);
            durationText = (TextView) itemView.findViewById(R.id.tv_off_songlist_duration);
            equalizer = (EqualizerView) itemView.findViewById(
                    R.id.equalizer_view_off);
            artistText = (TextView) itemView.findViewById(R.id.tv_off_songlist_art);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_off_songlist);
            optionButton = (ImageView) itemView.findViewById(R.id.iv_off_songlist_option);
        }
    }

    /**
     * Created on first call and reused afterwards.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final CharSequence lowerCaseConstraint = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (lowerCaseConstraint.toString().length() > 0) {
                final ArrayList<Song> filteredItems = new ArrayList<Song>();
                final int count = allSongs.size();
                for (int i = 0; i < count; i++) {
                    if (allSongs.get(i).getTitle().toLowerCase().contains(lowerCaseConstraint)) {
                        filteredItems.add(allSongs.get(i));
                    }
                }

                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    results.values = allSongs;
                    results.count = allSongs.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps the displayed list on the main thread and redraws every row.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }
}
