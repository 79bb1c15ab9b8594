/*
 * Callback contract with a start hook, then a status string and a list of Album results.
 */
package com.pelnotra.callback;

import com.pelnotra.model.Album;

import java.util.ArrayList;

public interface SongListCallback {
    void onPostExecute(String status, ArrayList<Album> albums);

    void onPreExecute();
}
