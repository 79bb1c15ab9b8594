/*
 * Callback contract with a start hook, then a status string and a list of Artist2 results.
 */
package com.pelnotra.callback;

import com.pelnotra.model.Artist2;

import java.util.ArrayList;

public interface ArtistListCallback {
    void onPostExecute(String status, ArrayList<Artist2> categories);

    void onPreExecute();
}
