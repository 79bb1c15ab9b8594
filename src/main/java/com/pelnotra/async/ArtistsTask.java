/*
 * posts a prepared request to the API in the background, builds an Artist from each entry of the
 * ONLINE_MP3 array and passes the status and list to the callback on the main thread.
 * callback.onPreExecute runs before the request, and callback.onPostExecute runs after it with "1"
 * on success or "0" on any failure.
 */
package com.pelnotra.async;

import android.os.AsyncTask;

import com.pelnotra.callback.AlbumListCallback;
import com.pelnotra.model.Artist;
import com.pelnotra.utils.HttpHelper;
import com.pelnotra.utils.PlayerState;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistsTask extends AsyncTask<String, String, String> {
    private AlbumListCallback callback;
    private RequestBody request;
    private ArrayList<Artist> artists = new ArrayList<Artist>();

    public ArtistsTask(AlbumListCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String result;
        try {
            // a failed request, bad JSON or a missing key ends in the catch; the callback then
            // gets "0" plus the artists parsed so far.
            result = HttpHelper.executePost(PlayerState.apiUrl, request);
            JSONObject objJson = new JSONObject(result);
            JSONArray arrJson = objJson.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < arrJson.length(); i++) {
                JSONObject temp = arrJson.getJSONObject(i);
                // id, artist_name, artist_image and artist_image_thumb must all be present or the
                // whole load fails. spaces in both image paths are escaped as %20 for use in URLs.
                String id = temp.getString("id"),
                        name = temp.getString("artist_name"),
                        image = temp.getString("artist_image").replace(" ", "%20"),
                        imageThumb = temp.getString("artist_image_thumb").replace(" ", "%20");
                Artist artist = new Artist(id, name, image, imageThumb);
                artists.add(artist);
            }
            result = "1";
        } catch (Exception ex) {
            result = "0";
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onPostExecute(result, artists);
        super.onPostExecute(result);
    }
}
