/*
 * plays one song at a time from the shared PlayerState queue through a single ExoPlayer, driven by
 * start intents. action.ACTION_PLAY plays the entry at PlayerState.currentIndex, so callers set
 * the queue and index before sending it; action.ACTION_TOGGLE pauses or resumes. once a song
 * actually starts, it goes into the recent list unless it is a download. its info is then posted
 * as a sticky event and pushed to the current BaseActivity. a static instance lets other code
 * check the player without binding.
 */
package com.pelnotra.mp3download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.pelnotra.model.Album;
import com.pelnotra.model.Song;
import com.pelnotra.utils.BusProvider;
import com.pelnotra.utils.EncryptedFileDataSource;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.PlaylistManager;

import java.io.File;

public class PlayerService extends Service {
    /**
     * set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
     */
    private static PlayerService instance;
    private SimpleExoPlayer player;
    private Song song;
    private boolean started;
    private PlaylistManager playlistManager;

    public static PlayerService getInstance() {
        return instance;
    }

    /**
     * true only when play is requested and the player is ready; a paused player or one still
     * buffering counts as not playing.
     */
    public static boolean isPlaying() {
        return instance != null && instance.player != null && instance.player.getPlayWhenReady()
                && instance.player.getPlaybackState() == Player.STATE_READY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        playlistManager = new PlaylistManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a null intent or an unknown action does nothing.
        String action = intent == null ? null : intent.getAction();
        if ("action.ACTION_PLAY".equals(action)) {
            play();
        } else if ("action.ACTION_TOGGLE".equals(action)) {
            // toggling before anything has played starts the current queue entry instead.
            if (player == null) {
                play();
            } else {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                showSong();
            }
        }
        return START_NOT_STICKY;
    }

    // plays PlayerState.queue at PlayerState.currentIndex: a URL over HTTP, a download decrypted, else a device file
    private void play() {
        // an index outside the queue, for example after the queue was emptied, is ignored and the
        // current song keeps playing or paused as it was.
        if (PlayerState.currentIndex < 0 || PlayerState.currentIndex >= PlayerState.queue.size()) {
            return;
        }
        song = PlayerState.queue.get(PlayerState.currentIndex);
        final String path = song.getPath();
        // the player and its listener are created once and reused for every song, so the listener
        // is added only once.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(this);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // started is reset for each song, so onSongStarted runs once per song, the
                    // first time it is ready with play requested, and not again after a pause and
                    // resume or a rebuffer.
                    if (playbackState == Player.STATE_READY && playWhenReady && !started) {
                        started = true;
                        onSongStarted();
                    }
                }
            });
        }
        started = false;
        // stopping first drops the previous source before the new one is prepared.
        player.stop();

        Uri uri;
        DataSource.Factory factory;
        // startsWith("http") also matches https URLs.
        if (path.startsWith("http")) {
            uri = Uri.parse(path);
            factory = new DefaultHttpDataSourceFactory("mp3download");
        } else if (PlayerState.playingDownloads) {
            uri = Uri.fromFile(new File(path));
            factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new EncryptedFileDataSource(path);
                }
            };
        } else {
            uri = Uri.fromFile(new File(path));
            factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new FileDataSource();
                }
            };
        }
        // play is requested before prepare, so playback begins as soon as the source is ready, and
        // that is what fires the listener above.
        player.setPlayWhenReady(true);
        player.prepare(new ExtractorMediaSource.Factory(factory).createMediaSource(uri));
    }

    private void onSongStarted() {
        // online songs and device songs (PlaylistManager tells them apart), not the downloads
        if (PlayerState.isOnline || !PlayerState.playingDownloads) {
            playlistManager.addRecent(song);
        }
        showSong();
    }

    // the lists refresh their equalizer (onEquilizerChange(Album)) and the now-playing bar shows the song
    private void showSong() {
        // posted sticky so that a list registering later still gets the current song;
        // SearchSongsFragment removes it after handling it.
        BusProvider.getBus().postSticky(new Album(song.getId(), song.getTitle(), song.getImage(), song.getImageSmall()));
        if (BaseActivity.getCurrent() != null) {
            BaseActivity.getCurrent().setSongInfo(song, PlayerState.queueType);
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
