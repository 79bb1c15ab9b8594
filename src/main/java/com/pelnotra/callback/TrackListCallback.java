package com.pelnotra.callback;

import com.pelnotra.model.Song;

import java.util.ArrayList;

public interface TrackListCallback {
    void onSuccess(String status, ArrayList<Song> tracks);

    void onFailure();
}
