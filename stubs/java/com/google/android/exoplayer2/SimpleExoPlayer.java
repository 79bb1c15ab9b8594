// Stands in for com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer 2): prepares by reading the media through, no decoding or sound.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;

public class SimpleExoPlayer implements Player {
    private final ArrayList<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady = false;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer(Context context) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        setState(STATE_BUFFERING);
        try {
            // Prepares before returning and reports a failed read only as idle; ExoPlayer prepares
            // in the background and calls onPlayerError on failure.
            mediaSource.prepareSource();
            setState(STATE_READY);
        } catch (IOException e) {
            e.printStackTrace();
            setState(STATE_IDLE);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyListeners();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void stop() {
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
