/*
 * posts a prepared request to the API off the main thread, builds an Artist2 from each entry of
 * the ONLINE_MP3 array and returns the status and list to the callback. callback.onPreExecute runs
 * first, and callback.onPostExecute runs last with "1" on success or "0" on any failure.
 */
package com.pelnotra.async;

import android.os.AsyncTask;

import com.pelnotra.callback.ArtistListCallback;
import com.pelnotra.model.Artist2;
import com.pelnotra.utils.HttpHelper;
import com.pelnotra.utils.PlayerState;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesTask extends AsyncTask<String, String, String> {
    private ArtistListCallback callback;
    private RequestBody request;
    private ArrayList<Artist2> categories = new ArrayList<Artist2>();

    public CategoriesTask(ArtistListCallback callback, RequestBody request) {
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
            // any failure in the request or the parsing is caught, so the callback gets "0" with
            // the categories read before it.
            result = HttpHelper.executePost(PlayerState.apiUrl, request);
            JSONObject objJson = new JSONObject(result);
            JSONArray arrJson = objJson.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < arrJson.length(); i++) {
                JSONObject temp = arrJson.getJSONObject(i);
                // cid, category_name and category_image are required and, unlike albums and
                // artists, no thumbnail is read. spaces in the image path become %20.
                String id = temp.getString("cid"),
                        name = temp.getString("category_name"),
                        image = temp.getString("category_image").replace(" ", "%20");
                Artist2 category = new Artist2(id, name, image);
                categories.add(category);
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
        callback.onPostExecute(result, categories);
        super.onPostExecute(result);
    }
}
