/*
 * Fetches a list of playlists from the API in the background and hands them to a callback as
 * Album2 models. onPreExecute notifies the callback before the request starts. doInBackground
 * posts the body, walks the ONLINE_MP3 array and fills the playlists list. onPostExecute then
 * delivers the result flag and the list on the UI thread.
 */
package com.pelnotra.async;

import android.os.AsyncTask;

import com.pelnotra.callback.GenreListCallback;
import com.pelnotra.model.Album2;
import com.pelnotra.utils.HttpHelper;
import com.pelnotra.utils.PlayerState;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistTask extends AsyncTask<String, String, String> {
    private GenreListCallback callback;
    private RequestBody request;
    /**
     * Filled only by doInBackground and read only in onPostExecute, which AsyncTask runs strictly
     * after it.
     */
    private ArrayList<Album2> playlists = new ArrayList<Album2>();

    public PlaylistTask(GenreListCallback callback, RequestBody request) {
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
            result = HttpHelper.executePost(PlayerState.apiUrl, request);
            JSONObject objJson = new JSONObject(result);
            JSONArray arrJson = objJson.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < arrJson.length(); i++) {
                JSONObject temp = arrJson.getJSONObject(i);
                String id = temp.getString("pid"),
                        name = temp.getString("playlist_name"),
                        image = temp.getString("playlist_image"),
                        imageThumb = temp.getString("playlist_image_thumb");
                Album2 playlist = new Album2(id, name, image, imageThumb);
                playlists.add(playlist);
            }
            // Any exception, such as a missing key, skips this line and yields "0"; playlists
            // added before the failure are still passed on.
            result = "1";
        } catch (Exception ex) {
            result = "0";
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onPostExecute(result, playlists);
        super.onPostExecute(result);
    }
}
