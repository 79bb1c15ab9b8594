/*
 * Callback contract with a start hook, then a status string and a list of Artist results.
 */
package com.pelnotra.callback;

import com.pelnotra.model.Artist;

import java.util.ArrayList;

public interface AlbumListCallback {
    void onPostExecute(String status, ArrayList<Artist> artists);

    void onPreExecute();
}
