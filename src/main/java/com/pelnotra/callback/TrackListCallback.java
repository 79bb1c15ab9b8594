/*
 * Callback contract with a start hook, then a status and a list of Song results;
 * SongByCategoryFragment implements it for each page it fetches.
 */
package com.pelnotra.callback;

import com.pelnotra.model.Song;

import java.util.ArrayList;

public interface TrackListCallback {
    void onPostExecute(String status, ArrayList<Song> tracks);

    void onPreExecute();
}
