/*
 * A base screen that keeps a now-playing bar in step with PlayerService. A static field tracks the
 * last resumed instance so the service can reach it, and onResume redraws the last song shown.
 * setSongInfo fills the bar, binds its play button to a toggle intent, and binds its star to
 * favourite state held by PlaylistManager.
 */
package com.pelnotra.mp3download;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.model.Song;
import com.pelnotra.utils.PlaylistManager;

public class BaseActivity extends AppCompatActivity {
    private static BaseActivity current;
    /**
     * The song last shown in the bar, kept so onResume can redraw it and rebind the buttons after
     * the screen returns.
     */
    Song currentSong;
    PlaylistManager playlistManager;

    // the BaseActivity last resumed and not yet destroyed (PlayerService shows the playing song in it)
    public static BaseActivity getCurrent() {
        return current;
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        if (currentSong != null) {
            setSongInfo(currentSong, "");
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only when this instance is still current, so a later activity that has already
        // resumed keeps its place.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    // shows the current song in the now-playing bar
    public void setSongInfo(final Song song, String from) {
        View bar = findViewById(R.id.ll_now_playing);
        // On screens whose layout has no bar, or with a null song, nothing changes, not even
        // currentSong.
        if (bar == null || song == null) {
            return;
        }
        currentSong = song;
        bar.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_now_playing_title)).setText(song.getTitle());
        ((TextView) findViewById(R.id.tv_now_playing_artist)).setText(song.getArtist());

        final ImageView playButton = (ImageView) findViewById(R.id.iv_now_playing_play);
        // The icon shows the service's state at the time of this call; a tap only sends the toggle
        // and does not change the icon here.
        playButton.setImageResource(PlayerService.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_TOGGLE");
                startService(intent);
            }
        });

        if (playlistManager == null) {
            playlistManager = new PlaylistManager(this);
        }
        final ImageView favButton = (ImageView) findViewById(R.id.iv_now_playing_fav);
        favButton.setImageResource(playlistManager.isFavourite(song.getId()) ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time, so the star follows any favourite change made
                // since the bar was drawn.
                if (playlistManager.isFavourite(song.getId())) {
                    playlistManager.removeFavourite(song.getId());
                    favButton.setImageResource(android.R.drawable.btn_star_big_off);
                } else {
                    playlistManager.addFavourite(song);
                    favButton.setImageResource(android.R.drawable.btn_star_big_on);
                }
            }
        });
    }
}
