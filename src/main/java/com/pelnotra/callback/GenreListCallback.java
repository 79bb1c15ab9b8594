/*
 * Callback contract with a start hook, then a status string and a list of Album2 results.
 */
package com.pelnotra.callback;

import com.pelnotra.model.Album2;

import java.util.ArrayList;

public interface GenreListCallback {
    void onPostExecute(String status, ArrayList<Album2> playlists);

    void onPreExecute();
}
