/*
 * Sends a prepared POST body to the API on a background thread and reports whether the reply
 * parsed, along with the status and message it carried. The callback's onStart runs on the UI
 * thread before the request, and onEnd receives the outcome afterwards, also on the UI thread.
 */
package com.pelnotra.async;

import android.os.AsyncTask;

import com.pelnotra.callback.TripleStringCallback;
import com.pelnotra.utils.HttpHelper;
import com.pelnotra.utils.PlayerState;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionStatusTask extends AsyncTask<String, String, String> {
    private TripleStringCallback callback;
    private RequestBody request;
    /**
     * These defaults reach the callback unchanged when the reply's array is empty or parsing fails
     * before any element is read.
     */
    private String status = "0", message = "";

    public ActionStatusTask(TripleStringCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String result;
        try {
            result = HttpHelper.executePost(PlayerState.apiUrl, request);
            JSONObject objJson = new JSONObject(result);
            JSONArray arrJson = objJson.getJSONArray("ONLINE_MP3");
            // Each element overwrites both fields, so with several elements only the last one's
            // values are reported.
            for (int i = 0; i < arrJson.length(); i++) {
                JSONObject temp = arrJson.getJSONObject(i);
                status = temp.getString("success");
                message = temp.getString("msg");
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
        callback.onEnd(result, status, message);
        super.onPostExecute(result);
    }
}
