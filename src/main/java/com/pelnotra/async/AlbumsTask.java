/*
 * posts a prepared request to the API in the background, turns each entry of the ONLINE_MP3 array
 * into an Album and hands the status and list to the callback on the main thread.
 * callback.onPreExecute runs before the request, and callback.onPostExecute runs after it with "1"
 * on success or "0" on any failure.
 */
package com.pelnotra.async;

import android.os.AsyncTask;

import com.pelnotra.callback.SongListCallback;
import com.pelnotra.model.Album;
import com.pelnotra.utils.HttpHelper;
import com.pelnotra.utils.PlayerState;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumsTask extends AsyncTask<String, String, String> {
    private SongListCallback callback;
    private RequestBody request;
    private ArrayList<Album> albums = new ArrayList<Album>();

    public AlbumsTask(SongListCallback callback, RequestBody request) {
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
            // any network, JSON or missing-key error lands in the catch, so the callback gets "0"
            // along with whatever albums were parsed before the failure.
            result = HttpHelper.executePost(PlayerState.apiUrl, request);
            JSONObject objJson = new JSONObject(result);
            JSONArray arrJson = objJson.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < arrJson.length(); i++) {
                JSONObject temp = arrJson.getJSONObject(i);
                // aid, album_name, album_image and album_image_thumb are all required: a missing
                // key throws and fails the load. spaces in the image paths become %20 so they load
                // as URLs.
                String id = temp.getString("aid"),
                        name = temp.getString("album_name"),
                        image = temp.getString("album_image").replace(" ", "%20"),
                        imageThumb = temp.getString("album_image_thumb").replace(" ", "%20");
                Album album = new Album(id, name, image, imageThumb);
                albums.add(album);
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
        callback.onPostExecute(result, albums);
        super.onPostExecute(result);
    }
}
