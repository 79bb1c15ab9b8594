/*
 * Loads a list of songs from the API in the background and passes them, with a success flag, to a
 * callback. The reply's ONLINE_MP3 array is taken either as the song list itself or as a wrapper
 * whose first element holds a songs_list array, so one parser serves both reply shapes.
 * onPreExecute and onPostExecute run on the UI thread around the network work.
 */
package com.pelnotra.async;

import android.os.AsyncTask;

import com.pelnotra.callback.TrackListCallback;
import com.pelnotra.model.Song;
import com.pelnotra.utils.HttpHelper;
import com.pelnotra.utils.PlayerState;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongsTask extends AsyncTask<String, String, String> {
    private TrackListCallback callback;
    private RequestBody request;
    private ArrayList<Song> songs = new ArrayList<Song>();

    public SongsTask(TrackListCallback callback, RequestBody request) {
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
            // An empty array skips the unwrap check, since getJSONObject(0) would throw; the loop
            // then adds nothing and the flag is still "1".
            if (arrJson.length() > 0) {
                if (arrJson.getJSONObject(0).has("songs_list")) {
                    // Only the first element is checked. If it has songs_list, the rest of the
                    // outer array is ignored and the nested array is parsed instead.
                    arrJson = arrJson.getJSONObject(0).getJSONArray("songs_list");
                }
            }
            for (int i = 0; i < arrJson.length(); i++) {
                JSONObject temp = arrJson.getJSONObject(i);
                // Spaces in both thumbnail URLs are encoded as %20. Any missing key throws and
                // ends parsing with "0", while songs already added stay in the list.
                String id = temp.getString("id"),
                        catId = temp.getString("cat_id"),
                        categoryName = temp.getString("category_name"),
                        artist = temp.getString("mp3_artist"),
                        title = temp.getString("mp3_title"),
                        path = temp.getString("mp3_url"),
                        description = temp.getString("mp3_description"),
                        duration = temp.getString("mp3_duration"),
                        thumbBig = temp.getString("mp3_thumbnail_b").replace(" ", "%20"),
                        thumbSmall = temp.getString("mp3_thumbnail_s").replace(" ", "%20"),
                        totalRating = temp.getString("total_rate"),
                        avgRating = temp.getString("rate_avg"),
                        totalViews = temp.getString("total_views"),
                        totalDownloads = temp.getString("total_download");
                Song song = new Song(id, catId, categoryName, artist, path, thumbBig, thumbSmall, title, duration, description, totalRating, avgRating, totalViews, totalDownloads);
                songs.add(song);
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
        callback.onPostExecute(result, songs);
        super.onPostExecute(result);
    }
}
